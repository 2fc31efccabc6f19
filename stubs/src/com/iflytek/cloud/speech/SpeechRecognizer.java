/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechRecognizer). There is no
 * recognition engine, so a listening session ends the way the SDK ends one that hears nothing:
 * onError with ERROR_NO_SPEECH on the main thread.
 */
package com.iflytek.cloud.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechRecognizer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean listening;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context) {
		return new SpeechRecognizer();
	}

	/** No engine to configure: the parameters have no effect. */
	public void setParameter(String key, String value) {
	}

	public void startListening(final RecognizerListener listener) {
		listening = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listening) {
					listening = false;
					listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "您好像没有说话哦"));
				}
			}
		});
	}

	public boolean isListening() {
		return listening;
	}

	public void stopListening() {
		listening = false;
	}
}
