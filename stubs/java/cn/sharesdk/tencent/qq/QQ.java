// Stand-in for cn.sharesdk.tencent.qq.QQ: only the platform name used with ShareSDK.getPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
