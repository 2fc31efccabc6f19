/*
 * Handles WeChat callbacks passed in by the ShareSDK handler activity: a content request opens the
 * app's launcher screen, and a show-message request carrying an app-extend object shows its
 * extInfo in a short toast.
 */
package com.talteza.android.videoconference.base.wxapi;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage message) {
    	startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }
    
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage message) {
		if (message != null && message.mediaObject != null
				&& (message.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) message.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
