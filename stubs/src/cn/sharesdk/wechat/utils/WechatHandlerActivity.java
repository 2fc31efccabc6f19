/*
 * Stand-in for ShareSDK's WeChat utils (cn.sharesdk.wechat.utils.WechatHandlerActivity): the entry
 * activity WeChat calls back. Without the WeChat SDK no request ever arrives, so it closes at once.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

	/** Called for a "get message" request from WeChat. */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** Called for a "show message" request from WeChat. */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
