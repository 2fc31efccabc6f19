/*
 * The async path builds a ResultHandler tied to a Looper. The handler starts a request thread and
 * turns the message that thread posts back into a single RequestCallback call, resending once on a
 * first timeout when allowed. Before starting, sendRequest checks the app-wide network flag and
 * shows the loading dialog; every overload funnels into the eight-argument form. A separate
 * blocking POST path reads and returns the response body directly.
 */
package talteza.android.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;

import talteza.android.library.base.BasicApplication;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.AbsNetThread;
import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.NetParam;
import talteza.android.library.net.http.param.impl.GetParam;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.net.http.request.GetRequest;
import talteza.android.library.net.http.request.PostRequest;

/**
 * 异步Http请求：GetParam走GetRequest，PostParam走PostRequest；
 * 结果按HttpConnection的消息码回调RequestCallback，回调在发起请求线程的Looper上执行（没有Looper时在主线程）。
 */
public final class HttpRequestUtil {

	/** 未指定ConnectionConfig时，超时后是否自动重发一次 */
	public static boolean timeoutReconnection = true;

	/**
	 * Passed as both ConnectionConfig arguments when no config is given, and used by every
	 * synchronous request.
	 */
	private static final int DEFAULT_TIMEOUT = 8000;

	private HttpRequestUtil() {
	}

	/** 不关心结果的请求 */
	public static void sendRequest(Context c, NetParam<?> p) {
		// Request code 0, no config, no loading dialog, cancelable and not silent; each other
		// overload fills the same defaults for whatever it omits.
		sendRequest(c, 0, p, null, null, null, true, false);
	}

	public static void sendRequest(Context c, NetParam<?> p, RequestCallback cb) {
		sendRequest(c, 0, p, null, null, cb, true, false);
	}

	public static void sendRequest(Context c, int requestCode, NetParam<?> p, RequestCallback cb) {
		sendRequest(c, requestCode, p, null, null, cb, true, false);
	}

	public static void sendRequest(Context c, int requestCode, NetParam<?> p, RequestCallback cb, boolean cancelable) {
		sendRequest(c, requestCode, p, null, null, cb, cancelable, false);
	}

	public static void sendRequest(Context c, int requestCode, NetParam<?> p, ILoadingDialog loading, RequestCallback cb) {
		sendRequest(c, requestCode, p, null, loading, cb, true, false);
	}

	public static void sendRequest(Context c, int requestCode, NetParam<?> p, ILoadingDialog loading,
			RequestCallback cb, boolean cancelable) {
		sendRequest(c, requestCode, p, null, loading, cb, cancelable, false);
	}

	public static void sendRequest(Context c, int requestCode, NetParam<?> p, ConnectionConfig cfg,
			ILoadingDialog loading, RequestCallback cb, boolean cancelable) {
		sendRequest(c, requestCode, p, cfg, loading, cb, cancelable, false);
	}

	/**
	 * @param cfg        超时设置，null时用默认8秒和timeoutReconnection
	 * @param loading    请求前显示，请求失败或取消时关闭；成功时由回调调用HttpResult.stopLoading()关闭
	 * @param cancelable 是否可被ThreadManager.stopAll()（如加载框的返回键）取消，取消后回调onCancel
	 * @param silent     不打印本类的请求日志（如定时轮询）
	 */
	public static void sendRequest(Context c, int requestCode, NetParam<?> p, ConnectionConfig cfg,
			final ILoadingDialog loading, RequestCallback cb, boolean cancelable, boolean silent) {
		if (cfg == null) {
			// The default config reads timeoutReconnection at call time, so changing the static
			// flag affects only later requests.
			cfg = new ConnectionConfig(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
			cfg.setTimeoutReconnection(timeoutReconnection);
		}
		// A worker thread without a Looper gets its callbacks on the main thread instead.
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		ResultHandler handler = new ResultHandler(looper, c, requestCode, p, cfg, loading, cb, cancelable, silent);
		// With the network flag down, no thread starts and the dialog is never shown.
		// REQUEST_NET_ERROR is still delivered through the handler, so onException runs after this
		// method returns. A null application instance skips the check entirely.
		if (BasicApplication.getInstance() != null && !BasicApplication.netAvailable) {
			handler.sendEmptyMessage(HttpConnection.REQUEST_NET_ERROR);
			return;
		}
		// Shown before the thread starts, so it covers the whole request, including any timeout
		// retry.
		if (loading != null) {
			loading.startLoadingDialog();
		}
		handler.send();
	}

	/**
	 * 同步POST请求，需在工作线程调用
	 *
	 * @return 响应内容，失败时为null
	 */
	public static String sendRequestSync(PostParam p) {
		// Always uses the default timeouts, with no retry, loading dialog or cancellation.
		ConnectionConfig cfg = new ConnectionConfig(DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
		InputStream is = null;
		try {
			LogUtil.d("同步请求->" + p.getURL() + " " + p.getParam());
			is = HttpConnection.httpPost(p, cfg);
			// Reads the whole stream into a string; the finally block closes the stream whether or
			// not reading succeeded.
			String result = HttpConnection.readData(is);
			LogUtil.d("同步请求结果->" + result);
			return result;
		} catch (Exception e) {
			LogUtil.d("同步请求失败->" + p.getURL(), e);
			// Any exception is logged and turned into null, so callers cannot tell a network
			// failure from a parse or other error.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/** 是否为请求失败的结果码（异常、错误、超时、网络错误） */
	public static boolean isFailed(int code) {
		// REQUEST_SUCCESS and REQUEST_HAS_BEEN_CANCELLED return false, as does any code not
		// listed.
		return code == HttpConnection.REQUEST_EXCEPTION || code == HttpConnection.REQUEST_ERROR
				|| code == HttpConnection.REQUEST_TIMEOUT || code == HttpConnection.REQUEST_NET_ERROR;
	}

	/**
	 * 启动请求线程并把线程发来的消息转为RequestCallback回调
	 */
	private static class ResultHandler extends Handler {
		private final Context context;
		private final int requestCode;
		private final NetParam<?> param;
		private final ConnectionConfig cfg;
		private final ILoadingDialog loading;
		private final RequestCallback cb;
		private final boolean cancelable;
		private final boolean silent;
		/**
		 * Set on the first timeout resend, so each handler resends at most once.
		 */
		private boolean retried;

		ResultHandler(Looper looper, Context context, int requestCode, NetParam<?> param, ConnectionConfig cfg,
				ILoadingDialog loading, RequestCallback cb, boolean cancelable, boolean silent) {
			super(looper);
			this.context = context;
			this.requestCode = requestCode;
			this.param = param;
			this.cfg = cfg;
			this.loading = loading;
			this.cb = cb;
			this.cancelable = cancelable;
			this.silent = silent;
		}

		/**
		 * Called for the first attempt and again on a retry; each call builds a fresh request
		 * thread that posts its result to this handler.
		 */
		void send() {
			if (!silent) {
				LogUtil.d("Http请求->" + param.getURL(), "HttpRequestUtil");
			}
			AbsNetThread thread;
			// Precondition: param is a GetParam or a PostParam, because anything else is cast to
			// PostParam and throws ClassCastException.
			if (param instanceof GetParam) {
				thread = new GetRequest(context, (GetParam) param, this, cfg) {
					@Override
					public void stopThread() {
						// A non-cancelable request ignores stopThread, so a global stop leaves it
						// running to completion.
						if (cancelable) super.stopThread();
					}
				};
			} else {
				thread = new PostRequest(context, (PostParam) param, this, cfg) {
					@Override
					public void stopThread() {
						if (cancelable) super.stopThread();
					}
				};
			}
			thread.startThread();
		}

		@Override
		public void handleMessage(Message msg) {
			// Resends only on a timeout not caused by stopping the thread (arg2 == 0), when the
			// config allows it, and only once. The dialog stays open and no callback runs for that
			// first timeout. Example: timeout, resend, second timeout gives onException with
			// REQUEST_TIMEOUT.
			if (msg.what == HttpConnection.REQUEST_TIMEOUT && msg.arg2 == 0 && cfg.isTimeoutReconnection() && !retried) {
				retried = true;
				LogUtil.d("请求超时，重新请求->" + param.getURL(), "HttpRequestUtil");
				send();
				return;
			}
			// Fresh result per delivery, carrying the caller's request code and dialog.
			HttpResult result = new HttpResult(requestCode, loading);
			result.resultCode = msg.what;
			if (msg.what == HttpConnection.REQUEST_SUCCESS) {
				// On success the thread puts the response text in msg.obj; with a null cb the
				// result is dropped and the dialog stays open.
				result.jsonResult = (String) msg.obj;
				if (cb != null) cb.onSuccess(result);
				return;
			}
			// Every non-success path closes the dialog before its callback.
			result.stopLoading();
			// arg2 == 1: 线程是被主动停止的（AbsNetThread），按取消处理
			if (msg.what == HttpConnection.REQUEST_HAS_BEEN_CANCELLED || msg.arg2 == 1) {
				// The code is normalised, so a stopped thread always reaches onCancel with this
				// single code, whatever msg.what it sent.
				result.resultCode = HttpConnection.REQUEST_HAS_BEEN_CANCELLED;
				if (cb != null) cb.onCancel(result);
				return;
			}
			// Exception details are attached only when the thread put one in msg.obj.
			if (msg.obj instanceof Exception) {
				result.requestException = (Exception) msg.obj;
			}
			if (!silent) {
				LogUtil.d("Http请求失败(" + msg.what + ")->" + param.getURL(), "HttpRequestUtil");
			}
			// Timeouts past the retry, errors, exceptions and network errors all end here with
			// their own resultCode.
			if (cb != null) cb.onException(result);
		}
	}
}
