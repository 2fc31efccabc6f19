/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.RecognizerListener): events of SpeechRecognizer. */
package com.iflytek.cloud.speech;

public interface RecognizerListener {

	void onVolumeChanged(int volume);

	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, String msg);
}
