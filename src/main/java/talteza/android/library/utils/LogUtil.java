/*
 * Wraps android.util.Log at three levels and hands every entry to the registered listeners.
 * Listeners are kept in a list guarded by its own lock. Each delivery copies that list and then
 * runs on the main thread.
 */
package talteza.android.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志工具：包装android.util.Log，并把每条日志转给已注册的LogListener
 */
public final class LogUtil {
	/** 日志级别：1为错误（非开发模式下唯一显示的级别） */
	public static final int LEVEL_ERROR = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_DEBUG = 3;

	/**
	 * Tag used by every method that takes none.
	 */
	private static final String DEFAULT_TAG = "talteza";

	private static final List<LogListener> listeners = new ArrayList<LogListener>();

	private LogUtil() {
	}

	public interface LogListener {
		void handleLog(int level, String tag, String content);
	}

	public static void addLogListener(LogListener l) {
		synchronized (listeners) {
			// Null and already registered listeners are ignored, so each listener receives every
			// entry once.
			if (l != null && !listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public static String getLevelString(int level) {
		// Any other level, including LEVEL_DEBUG, prints as "D".
		switch (level) {
		case LEVEL_ERROR:
			return "E";
		case LEVEL_INFO:
			return "I";
		default:
			return "D";
		}
	}

	public static void d(String msg) {
		d(msg, DEFAULT_TAG);
	}

	public static void d(String msg, String tag) {
		// String.valueOf turns a null message into "null" for Log, while listeners still receive
		// the original value.
		Log.d(tag, String.valueOf(msg));
		notifyListeners(LEVEL_DEBUG, tag, msg);
	}

	public static void d(String msg, Throwable e) {
		Log.d(DEFAULT_TAG, String.valueOf(msg), e);
		// Listeners get the message with the exception's toString appended directly, with no
		// separator; only Log gets the stack trace.
		notifyListeners(LEVEL_DEBUG, DEFAULT_TAG, msg + (e == null ? "" : e.toString()));
	}

	public static void i(String msg) {
		Log.i(DEFAULT_TAG, String.valueOf(msg));
		notifyListeners(LEVEL_INFO, DEFAULT_TAG, msg);
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
		notifyListeners(LEVEL_ERROR, DEFAULT_TAG, msg);
	}

	/** 监听者可能操作界面（如LogView），所以总是在主线程回调 */
	private static void notifyListeners(final int level, final String tag, final String content) {
		final LogListener[] ls;
		synchronized (listeners) {
			// Returns early, allocating nothing, when nobody listens.
			if (listeners.isEmpty()) return;
			// The copy is taken under the lock so the loop below runs outside it and ignores
			// listeners added later.
			ls = listeners.toArray(new LogListener[listeners.size()]);
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				for (LogListener l : ls) {
					l.handleLog(level, tag, content);
				}
			}
		};
		// On the main thread listeners run before the log call returns; from other threads they
		// run later, in posting order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
