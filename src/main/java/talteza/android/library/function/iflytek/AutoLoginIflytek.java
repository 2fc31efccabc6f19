/*
 * Logs the app into the iFlytek speech service through one lazily created shared instance. login
 * stores the activity and starts SpeechUser login with the app id as an "appid=" parameter string.
 * The inner listener then clears the stored activity and logs success or failure when login
 * completes.
 */
package talteza.android.library.function.iflytek;

import android.app.Activity;
import android.os.Bundle;

import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechUser;

import talteza.android.library.utils.LogUtil;

public final class AutoLoginIflytek {
	static final String APPID = "YOUR_IFLYTEK_APPID";
	Activity activity;

	private AutoLoginIflytek() {
	}

	static AutoLoginIflytek tek;

	/**
	 * tek is checked once without the lock and again inside it, so threads racing on the first
	 * call all end up with one shared instance.
	 */
	public static AutoLoginIflytek getInstance() {
		if (tek == null)
			synchronized (AutoLoginIflytek.class) {
				if (tek == null)
					tek = new AutoLoginIflytek();
			}
		return tek;
	}

	public void login(Activity activity) {
		// Each call replaces the stored activity; it is released once login completes.
		this.activity = activity;
		SpeechUser.getUser().login(activity, null, null, "appid=" + APPID,
				new IflytekSpeechListener());
	}

	final class IflytekSpeechListener implements SpeechListener {
		@Override
		public void onCompleted(SpeechError error) {
			AutoLoginIflytek.this.activity = null;
			if (error == null) {
				LogUtil.i("语音登录成功");
			} else {
				LogUtil.e("语音登录失败");
			}
		}

		@Override
		public void onEvent(int eventType, Bundle params) {
		}

		@Override
		public void onData(byte[] buffer) {
		}
	}
}
