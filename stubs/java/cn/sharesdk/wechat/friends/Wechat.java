// Stand-in for cn.sharesdk.wechat.friends.Wechat: only the platform name used with ShareSDK.getPlatform.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
