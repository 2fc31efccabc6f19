/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechListener): the result of SpeechUser.login. */
package com.iflytek.cloud.speech;

import android.os.Bundle;

public interface SpeechListener {

	/** error is null on success. */
	void onCompleted(SpeechError error);

	void onEvent(int eventType, Bundle params);

	void onData(byte[] buffer);
}
