/*
 * Runs iFlytek speech dictation in one of two modes, chosen with setIsShowDialog before init: the
 * SDK's RecognizerDialog, or a SpeechRecognizer with no UI that reports progress through toasts.
 * Both paths read the engine domain and sample rate from the activity's private SharedPreferences,
 * which are named after the package. init loads those preferences, so it must run before either
 * show method. Parsed text is passed to the IRecognize callback, which must be set before any
 * result arrives, or the listeners throw NullPointerException.
 */
package talteza.android.library.function.iflytek;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.talteza.android.library.R;

public class RecognizeDialog {

	Activity activity;
	SharedPreferences mSharedPreferences;
	boolean isShowDialog = true;// 是否showdialog，还是布局不可见
	IRecognize recognize;
	View view;
	RecognizerDialogListener listener = null;
	RecognizerDialog dialog = null;
	Button sure, cancel;
	TextView noteInfo;
	// 使用SpeechRecognizer对象，可根据回调消息自定义界面；

	SpeechRecognizer iatRecognizer;

	public void setIsShowDialog(boolean isShowDialog) {
		this.isShowDialog = isShowDialog;
	}

	public void setRecognize(IRecognize recognize) {
		this.recognize = recognize;
	}

	public RecognizeDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * isShowDialog为true时显示识别对话框，为false时使用无UI识别，再次调用则停止录音
	 * ***/

	public void init() {

		// Loaded on every init because both show methods read the engine and rate from this field,
		// which stays null until init runs.
		mSharedPreferences = activity.getSharedPreferences(
				activity.getPackageName(), Activity.MODE_PRIVATE);
		if (isShowDialog) {
			showIatDialog(activity);
		} else {
			// 初始化识别无UI识别对象

			if (iatRecognizer == null)
				iatRecognizer = SpeechRecognizer.createRecognizer(activity);
			// In no-UI mode init works as a toggle: a call while recording stops it and shows a
			// tip, and a call while idle starts a new session.
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
				showTip("停止录音");
			} else {
				showIatInvisble();
			}

		}

	}

	private void showTip(final String str) {

		if (!TextUtils.isEmpty(str)) {
			Toast toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
			toast.setText(str);
			toast.show();
		}
	}

	/**
	 * 使用UI
	 * **/
	void showIatDialog(Activity activity) {

		// 初始化听写Dialog
		if (dialog == null)
			dialog = new RecognizerDialog(activity);
		// The engine preference becomes the domain parameter; the string resource default applies
		// when the key is unset.
		String engine = mSharedPreferences.getString(
				activity.getString(R.string.preference_key_iat_engine),
				activity.getString(R.string.preference_default_iat_engine));

		String mEngineType = engine;
		dialog.setParameter("cloud_grammar", null);
		dialog.setParameter("domain", mEngineType);

		// 设置采样率
		String rate = mSharedPreferences.getString(
				activity.getString(R.string.preference_key_iat_rate),
				activity.getString(R.string.preference_default_iat_rate));

		// Only the exact value rate8k selects 8000 Hz; any other stored value falls through to
		// 16000 Hz.
		if (rate.equals("rate8k")) {
			dialog.setParameter("sample_rate", "8000");
		} else {
			dialog.setParameter("sample_rate", "16000");
		}
		// The dialog object is created once and reused, but a fresh listener is attached on every
		// show.
		dialog.setListener(new IflyRecognizerDialogListener(dialog));

		dialog.show();
	}

	/** 使用无UI识别 ***/

	void showIatInvisble() {

		// 初始化识别无UI识别对象
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；

		if (iatRecognizer == null)
			iatRecognizer = SpeechRecognizer.createRecognizer(activity);

		// 设置参数
		String engine = mSharedPreferences.getString(
				activity.getString(R.string.preference_key_iat_engine),
				activity.getString(R.string.preference_default_iat_engine));
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", engine);

		// 设置采样率
		String rate = mSharedPreferences.getString(
				activity.getString(R.string.preference_key_iat_rate),
				activity.getString(R.string.preference_default_iat_rate));
		if (rate.equals("rate8k")) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}

		// Results arrive asynchronously through IflyRecognizerListener, and nothing here waits for
		// them.
		iatRecognizer.startListening(new IflyRecognizerListener());
	}

	/**
	 * Receives each parsed dictation string; it is set with setRecognize and read by both
	 * listeners.
	 */
	public interface IRecognize {
		public void getResult(String result);
	}

	final class IflyRecognizerListener implements RecognizerListener {
		@Override
		public void onVolumeChanged(int v) {

		}

		@Override
		public void onBeginOfSpeech() {

			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError e) {

			// Errors reach the user only as a toast of the SDK's plain description, and recognize
			// is not told about them.
			showTip(e.getPlainDescription(true));
		}

		@Override
		public void onEndOfSpeech() {

			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// The callback check comes before the null-text check, so a missing callback throws
			// even when the parse yields nothing to deliver.
			if (recognize == null)
				throw new NullPointerException("IRecognize 为初始化");
			if (text != null)
				recognize.getResult(text);
			// Recording stops after the first result callback if it is still listening; isLast is
			// not consulted.
			if (iatRecognizer.isListening())
				iatRecognizer.stopListening();

		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {

		}
	}

	/**
	 * Dialog-mode counterpart; its onError is empty, so errors in dialog mode reach neither a
	 * toast nor the callback.
	 */
	final class IflyRecognizerDialogListener implements RecognizerDialogListener {
		public IflyRecognizerDialogListener(RecognizerDialog dialog2) {

		}

		/**
		 * 听写结果回调，交给IRecognize后关闭对话框
		 * **/
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());

			if (recognize == null)
				throw new NullPointerException("IRecognize 为初始化");
			if (text != null)
				recognize.getResult(text);
			// The dialog is dismissed on the first result callback, which likewise ignores isLast.
			if (dialog.isShowing())
				dialog.dismiss();

		}

		/** 识别回调错误. */
		@Override
		public void onError(SpeechError error) {

		}
	}
}
