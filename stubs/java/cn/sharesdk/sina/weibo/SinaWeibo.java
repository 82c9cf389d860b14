// Stand-in for cn.sharesdk.sina.weibo.SinaWeibo: only the platform name used with ShareSDK.getPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
