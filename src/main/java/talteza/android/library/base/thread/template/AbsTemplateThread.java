/*
 * One-shot thread: threadRun passes longTimeOperate's result, null included, straight to
 * handleResult on the same worker thread.
 */
package talteza.android.library.base.thread.template;

import talteza.android.library.base.thread.BaseThread;

/**
 * 先执行耗时操作，再处理其结果（都在本线程中）
 */
public abstract class AbsTemplateThread<T> extends BaseThread {

	@Override
	protected void threadRun() {
		handleResult(longTimeOperate());
	}

	protected abstract T longTimeOperate();

	protected abstract void handleResult(T result);
}
