package talteza.android.library.function.iflytek;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.talteza.android.videoconference.base.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Speech input when the speech service hears nothing: the error reaches the user, no text reaches the caller. */
public class RecognizeDialogJobTest extends AppTestBase {

	@Test
	public void nothingHeardShowsTheErrorAndSendsNoText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> texts = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				texts.add(msg.obj);
			}
		};
		// a speech button: the dialog opens and says it heard nothing
		new SpeekClickListener(activity, handler, 1).onClick(new View(activity));
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RecognizerDialog && dialog.isShowing());
		TextView said = (TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("您好像没有说话哦(错误码:10118)", said.getText().toString());

		// without the dialog: the error comes as a toast; a second start while listening stops recording instead
		RecognizeDialog silent = new RecognizeDialog(activity);
		silent.setIsShowDialog(false);
		silent.setRecognize(new RecognizeDialog.IRecognize() {
			public void getResult(String result) {
				texts.add(result);
			}
		});
		silent.init();
		ShadowLooper.idleMainLooper();
		assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());
		silent.init();
		silent.init();
		ShadowLooper.idleMainLooper();
		assertEquals("停止录音", ShadowToast.getTextOfLatestToast());
		assertTrue(texts.isEmpty());
	}
}
