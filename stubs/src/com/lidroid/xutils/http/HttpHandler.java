/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): one file download over HTTP on a
 * worker thread, with pause/cancel and a state. Callbacks run on the main looper.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	/** Stops the download; a later download with autoResume continues the file. */
	public void pause() {
		cancel();
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public State getState() {
		return state;
	}

	@Override
	public void run() {
		state = State.STARTED;
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			File file = new File(target);
			long done = autoResume && file.exists() ? file.length() : 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			if (code == 416 && done > 0) {
				finish(file); // the file is already complete
				return;
			}
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			if (code != 206) {
				done = 0;
			}
			int length = conn.getContentLength();
			final long total = length < 0 ? -1 : done + length;
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			state = State.LOADING;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file, done > 0);
			try {
				byte[] buf = new byte[8192];
				long lastPost = 0;
				int n;
				while (!cancelled && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					long now = System.currentTimeMillis();
					// This stub paces progress callbacks at a fixed 300 ms, whereas xUtils 2 paces
					// them by the callback's rate, 1000 ms by default.
					if (now - lastPost >= 300) {
						lastPost = now;
						postLoading(total, done);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (cancelled) {
				state = State.CANCELLED;
				post(new Runnable() {
					public void run() {
						callBack.onCancelled();
					}
				});
				return;
			}
			postLoading(total, done);
			if (autoRename) {
				// This stub takes the new name from the URL path, whereas xUtils 2 takes it from
				// the response's Content-Disposition header.
				String name = new File(new URL(url).getPath()).getName();
				File renamed = new File(file.getParentFile(), name);
				if (name.length() > 0 && file.renameTo(renamed)) {
					file = renamed;
				}
			}
			finish(file);
		} catch (final Exception e) {
			state = State.FAILURE;
			post(new Runnable() {
				public void run() {
					callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void finish(File file) {
		state = State.SUCCESS;
		final ResponseInfo<T> info = new ResponseInfo<T>((T) file);
		post(new Runnable() {
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void postLoading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void post(Runnable r) {
		if (callBack != null) {
			mainHandler.post(r);
		}
	}
}
