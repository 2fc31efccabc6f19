/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud.ui.RecognizerDialog). There is no
 * recognition engine: on show() the dialog says it heard nothing and reports that to the listener
 * (onError with ERROR_NO_SPEECH), as the SDK's dialog does when no speech comes.
 */
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.cloud.speech.SpeechError;

public class RecognizerDialog extends Dialog {

	private final TextView message;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context) {
		super(context);
		message = new TextView(context);
		int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
		message.setPadding(pad, pad, pad, pad);
		setContentView(message);
		setCanceledOnTouchOutside(true);
	}

	/** No engine to configure: the parameters have no effect. */
	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		SpeechError error = new SpeechError(SpeechError.ERROR_NO_SPEECH, "您好像没有说话哦");
		message.setText(error.getPlainDescription(true));
		super.show();
		if (listener != null) {
			listener.onError(error);
		}
	}
}
