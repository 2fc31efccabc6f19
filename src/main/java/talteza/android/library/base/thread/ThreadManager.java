/*
 * Eagerly created singleton that holds registered threads under its own lock. stopAll copies and
 * clears the list inside the lock, then calls stopThread on the copy. Each stopThread calls
 * remove, and iterating the copy means those removals never change the list being walked.
 */
package talteza.android.library.base.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记运行中的BaseThread，可一次全部停止
 */
public class ThreadManager {
	private static final ThreadManager instance = new ThreadManager();
	private final List<BaseThread> threads = new ArrayList<BaseThread>();

	public static ThreadManager getInstance() {
		return instance;
	}

	synchronized void add(BaseThread t) {
		threads.add(t);
	}

	synchronized void remove(BaseThread t) {
		threads.remove(t);
	}

	/**
	 * 停止所有登记的线程
	 */
	public void stopAll() {
		List<BaseThread> copy;
		synchronized (this) {
			copy = new ArrayList<BaseThread>(threads);
			threads.clear();
		}
		for (BaseThread t : copy) {
			t.stopThread();
		}
	}
}
