/*
 * Starts a new dialog-mode dictation on each click and strips line breaks, spaces and full stops
 * from the result. It then sends the text to the Handler as a Message whose what is fixed at
 * construction and whose obj is the string.
 */
package talteza.android.library.function.iflytek;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.regex.Pattern;

public final class SpeekClickListener implements View.OnClickListener {
	Activity activity;
	Handler handler;
	int what = 0;

	/**
	 * 
	 * @param activity
	 *            显示识别对话框的Activity
	 * @param handler
	 *            接收识别结果的Handler
	 * @param what
	 *            结果消息的what
	 */
	public SpeekClickListener(Activity activity, Handler handler, int what) {
		this.activity = activity;
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void onClick(View v) {
		RecognizeDialog dialog = new RecognizeDialog(activity);
		dialog.setIsShowDialog(true);
		dialog.setRecognize(new RecognizeDialog.IRecognize() {

			@Override
			public void getResult(String result) {
				// 去掉换行、空格、点号和句号
				result = Pattern.compile("[\n-\r . 。]").matcher(result)
						.replaceAll("");
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
		dialog.init();
	}
}
