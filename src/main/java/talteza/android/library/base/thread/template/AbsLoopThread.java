/*
 * Repeats longTimeOperate and then handleResult, sleeping sleepTime ms between rounds, until isRun
 * is cleared or the sleep is interrupted.
 */
package talteza.android.library.base.thread.template;

import talteza.android.library.base.thread.BaseThread;

/**
 * 每隔sleepTime毫秒执行一次耗时操作并处理其结果，直到stopThread
 */
public abstract class AbsLoopThread<T> extends BaseThread {
	/**
	 * Defaults to one second. The time handleResult takes adds to the wait, so rounds start more
	 * than sleepTime apart.
	 */
	private int sleepTime = 1000;
	private boolean debug;
	private int loopCount;
	private long startTime;

	@Override
	protected void threadRun() {
		startTime = System.currentTimeMillis();
		while (isRun) {
			// Counts rounds that were started, including one cut short by a stop.
			loopCount++;
			T result = longTimeOperate();
			// Checks again after the slow call, so a result that arrives after stopThread is
			// dropped instead of handled.
			if (!isRun) {
				break;
			}
			handleResult(result);
			try {
				sleep(sleepTime);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	protected abstract T longTimeOperate();

	protected abstract void handleResult(T result);

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** 同时打断等待，使循环立即结束 */
	@Override
	public void stopThread() {
		super.stopThread();
		interrupt();
	}

	public boolean isRun() {
		return isRun;
	}

	public int getLoopCount() {
		return loopCount;
	}

	/** 从开始循环到现在的毫秒数 */
	public long getRunningTime() {
		// Before threadRun starts, startTime is 0, and the result is then the raw current time in
		// milliseconds.
		return System.currentTimeMillis() - startTime;
	}

	@Override
	protected void log(String msg) {
		if (debug) {
			super.log(msg);
		}
	}
}
