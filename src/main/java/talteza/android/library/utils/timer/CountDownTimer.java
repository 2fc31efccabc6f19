/*
 * Counts whole seconds on a java.util.Timer thread and reports each elapsed second, and then the
 * end, through CountDownCallback. start and stop replace and cancel the Timer under the object's
 * lock. Each scheduled task checks that its Timer is still current, so a task from a stopped or
 * replaced Timer does nothing. Callbacks run outside the lock, on the timer thread.
 */
package talteza.android.library.utils.timer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 按秒倒计时，回调在计时线程中执行（非UI线程）
 */
public class CountDownTimer {
	private final int seconds;
	private CountDownCallback callback;
	/**
	 * The Timer for the current run; null when stopped. Tasks compare against it to tell whether
	 * they are stale.
	 */
	private Timer timer;
	private int elapsed;

	public interface CountDownCallback {
		/** @param eclipse 已经过的秒数 */
		void onTimerRunning(int eclipse);

		void onTimerEnd();
	}

	/** @param seconds 倒计时总秒数 */
	public CountDownTimer(int seconds) {
		this.seconds = seconds;
	}

	public void setTimerListener(CountDownCallback cb) {
		this.callback = cb;
	}

	public synchronized void start() {
		// Calling start while running cancels the old Timer and begins again from zero.
		stop();
		elapsed = 0;
		final Timer t = new Timer("CountDownTimer");
		timer = t;
		// The first tick comes after one second, then one every second. With seconds = 3, the
		// callback gets onTimerRunning(1), onTimerRunning(2), then onTimerEnd. With seconds of 0
		// or less, the first tick ends the countdown.
		t.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				CountDownCallback cb;
				boolean end;
				int e;
				synchronized (CountDownTimer.this) {
					// A task already running when stop or a new start swapped the Timer sees a
					// different reference and exits without counting.
					if (timer != t) return; // 已被stop
					e = ++elapsed;
					end = elapsed >= seconds;
					if (end) stop();
					cb = callback;
				}
				// The callback is read under the lock but called after it is released, so a
				// callback may call start or stop without blocking.
				if (cb == null) return;
				if (end) {
					cb.onTimerEnd();
				} else {
					cb.onTimerRunning(e);
				}
			}
		}, 1000, 1000);
	}

	public synchronized void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
