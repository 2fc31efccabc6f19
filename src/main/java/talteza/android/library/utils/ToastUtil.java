/*
 * Shows a Toast from any thread. On the main thread it shows at once; otherwise it is posted to
 * the main looper using the application context.
 */
package talteza.android.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示，可在任意线程调用
 */
public final class ToastUtil {

	private ToastUtil() {
	}

	public static void showToast(Context c, String msg) {
		showToast(c, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(final Context c, final String msg, final int duration) {
		// A null context or message is ignored silently.
		if (c == null || msg == null) return;
		// A thread with no looper also differs from the main looper, so it takes the posting
		// branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(c, msg, duration).show();
		} else {
			// The posted Runnable holds the application context instead of the caller's Context,
			// which may be an Activity.
			final Context app = c.getApplicationContext();
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(app, msg, duration).show();
				}
			});
		}
	}
}
