// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.http.RequestParams):
// the parameters of a request. Query-string parameters go into the URL; body parameters are the
// body of a POST, an url-encoded form, or multipart/form-data when one of them is a file.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[] {name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[] {name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[] {name, file});
    }

    List<String[]> getQueryParams() {
        return queryParams;
    }

    /** Each entry is {name, value} where value is a String or a File. */
    List<Object[]> getBodyParams() {
        return bodyParams;
    }
}
