/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.RecognizerResult): the recognised text as the SDK's JSON. */
package com.iflytek.cloud.speech;

public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
