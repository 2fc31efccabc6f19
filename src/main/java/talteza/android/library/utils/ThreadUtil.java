/*
 * Runs a computation off the main thread and hands its result to a callback on the main thread.
 * syncRun wraps a SyncInterface in an AbsTemplateThread, which the caller must start.
 * longTimeOperate runs the work, and handleResult posts the result to the main looper.
 */
package talteza.android.library.utils;

import android.os.Handler;
import android.os.Looper;

import talteza.android.library.base.thread.BaseThread;
import talteza.android.library.base.thread.template.AbsTemplateThread;

/**
 * 工作线程执行耗时操作，结果回到主线程处理
 */
public final class ThreadUtil {

	private ThreadUtil() {
	}

	public interface SyncInterface<T> {
		/** 在工作线程执行 */
		T runInWorkThread();

		/** 在主线程执行，参数为runInWorkThread的返回值 */
		void workThreadIsDone(T result);
	}

	/**
	 * @return 未启动的线程，调用方需startThread()
	 */
	public static <T> BaseThread syncRun(final SyncInterface<T> work) {
		// The handler is bound to the main looper explicitly, so the result reaches the main
		// thread even when syncRun is called from another thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		return new AbsTemplateThread<T>() {
			@Override
			protected T longTimeOperate() {
				return work.runInWorkThread();
			}

			@Override
			protected void handleResult(final T result) {
				// Posting keeps workThreadIsDone on the main thread, whichever thread calls
				// handleResult.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						work.workThreadIsDone(result);
					}
				});
			}
		};
	}
}
