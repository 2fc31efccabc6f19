/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechUser). The iFlytek cloud is
 * not part of this build, so login reports "service not available" to the listener (main thread).
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechUser {

	private static final SpeechUser USER = new SpeechUser();

	public static SpeechUser getUser() {
		return USER;
	}

	public void login(Context context, String userName, String password, String params, final SpeechListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCompleted(new SpeechError(SpeechError.ERROR_NO_SERVICE, "语音服务不可用"));
			}
		});
	}
}
