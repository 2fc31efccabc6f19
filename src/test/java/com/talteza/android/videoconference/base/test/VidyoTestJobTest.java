package com.talteza.android.videoconference.base.test;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.net.webservice.WSRequestUtil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Developer tools → Vidyo test: log the SDK in to the portal typed in, read the account, join a room by its id. */
public class VidyoTestJobTest extends AppTestBase {

	@Test
	public void loginReadAccountAndJoin() throws Exception {
		MyApplication.getInstance().openDevMode(); // what the hidden password switch does
		// one process has one application: its web-service config is the one in use (tests before this one made others)
		WSRequestUtil.setDefaultConfig(MyApplication.getInstance().defaultWSConfig);
		Intent shortcut = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("TaltezaTest".equals(i.getStringExtra(Intent.EXTRA_SHORTCUT_NAME)))
				shortcut = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		TestMainActivity tools = open(TestMainActivity.class, shortcut);
		shadowOf((ListView) view(tools, R.id.lv)).performItemClick(1);
		final VidyoTestActivity vt = open(VidyoTestActivity.class, shadowOf(tools).getNextStartedActivity());

		((EditText) view(vt, R.id.et_portal)).setText(server.host());
		((EditText) view(vt, R.id.et_acct)).setText("v101");
		((EditText) view(vt, R.id.et_pwd)).setText("wrong");
		view(vt, R.id.btn_login).performClick();
		await(() -> "账号密码错误".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) view(vt, R.id.et_pwd)).setText("vp-101-alice");
		view(vt, R.id.btn_login).performClick();
		await(() -> ((TextView) view(vt, R.id.tv_show)).getText().toString().contains("5101"));
		assertTrue(view(vt, R.id.layout_join).getVisibility() == View.VISIBLE);

		((EditText) view(vt, R.id.et_video_id)).setText("6401");
		BasicApplication.netAvailable = false; // offline, the join fails
		view(vt, R.id.btn_join).performClick();
		await(() -> "加入失败".equals(ShadowToast.getTextOfLatestToast()));
		BasicApplication.netAvailable = true;
		view(vt, R.id.btn_join).performClick();
		await(() -> view(vt, R.id.video_container).getVisibility() == View.VISIBLE);
		vt.onBackPressed();
		await(() -> "已退出视频".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(vt.isFinishing());
	}
}
