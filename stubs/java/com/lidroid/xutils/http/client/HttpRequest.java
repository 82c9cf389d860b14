// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.http.client.HttpRequest):
// only its nested HttpMethod, the methods HttpUtils.send knows.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
