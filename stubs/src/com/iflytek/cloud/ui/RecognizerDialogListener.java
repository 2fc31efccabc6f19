/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui.RecognizerDialogListener): results of RecognizerDialog. */
package com.iflytek.cloud.ui;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

public interface RecognizerDialogListener {

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);
}
