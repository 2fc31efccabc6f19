/*
 * run wraps threadRun so that, however it exits, isRun becomes false and the thread leaves
 * ThreadManager's list. startThread registers the thread before starting it. stopThread only
 * clears the flags and deregisters, so a subclass stops only when it checks isRun.
 */
package talteza.android.library.base.thread;

import java.util.concurrent.CountDownLatch;

import talteza.android.library.utils.LogUtil;

/**
 * 线程基类：startThread时登记到ThreadManager，结束或stopThread后移除
 */
public abstract class BaseThread extends Thread {
	/** 运行中；stopThread后为false */
	protected volatile boolean isRun = false;
	/** 是否由调用者主动停止 */
	protected volatile boolean initiativeStop = false;
	/** 需要等待本线程结束时使用，运行结束时countDown */
	protected CountDownLatch signal;

	protected abstract void threadRun();

	@Override
	public final void run() {
		try {
			threadRun();
		} finally {
			isRun = false;
			removeThreadInList();
		}
	}

	public void startThread() {
		// Set before start so that a threadRun loop testing isRun does not exit on its first
		// check.
		isRun = true;
		ThreadManager.getInstance().add(this);
		start();
	}

	public void stopThread() {
		initiativeStop = true;
		// Cooperative stop: nothing here interrupts the thread or waits for it to finish.
		isRun = false;
		removeThreadInList();
	}

	protected void removeThreadInList() {
		ThreadManager.getInstance().remove(this);
	}

	protected void log(String msg) {
		LogUtil.d("[" + getName() + "]" + msg);
	}

	protected void log(String msg, Throwable e) {
		LogUtil.d("[" + getName() + "]" + msg, e);
	}
}
