/*
 * Builds the WX entry activity directly and calls its two message callbacks. A get-message request
 * must start LoginActivity, and a show-message request whose media object is an app-extend object
 * must toast that object's extInfo text unchanged.
 */
package com.talteza.android.videoconference.base.wxapi;

import android.content.Intent;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import static org.junit.Assert.assertEquals;

public class WeChatJobTest extends AppTestBase {

	@Test
	public void weChatRequestOpensAppAndShowsExtInfo() {
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		entry.onGetMessageFromWXReq(new WXMediaMessage());
		// getNextStartedActivity returns null when nothing was started, so a missing launch shows
		// up as a NullPointerException on the next line rather than as an assertion failure.
		Intent launch = Shadows.shadowOf(entry).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

		WXMediaMessage shown = new WXMediaMessage();
		WXAppExtendObject ext = new WXAppExtendObject();
		ext.extInfo = "meeting=301";
		shown.mediaObject = ext;
		entry.onShowMessageFromWXReq(shown);
		assertEquals("meeting=301", ShadowToast.getTextOfLatestToast());
	}
}
