/* Stand-in for the iFlytek speech SDK (com.iflytek.cloud.speech.SpeechError): an error code with its description. */
package com.iflytek.cloud.speech;

public class SpeechError extends Exception {

	private static final long serialVersionUID = 1L;

	/** The SDK's code for "no speech heard". */
	public static final int ERROR_NO_SPEECH = 10118;
	/** The stand-in's code for "speech service not available". */
	public static final int ERROR_NO_SERVICE = -1;

	private final int errorCode;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? getMessage() + "(错误码:" + errorCode + ")" : getMessage();
	}
}
