/*
 * Shows the time elapsed since startTime as HH:mm:ss, refreshed by a Runnable that reposts itself
 * on the view every second until stopTime removes it.
 */
package talteza.android.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 显示从startTime开始经过的时间（HH:mm:ss），每秒刷新
 */
public class TimerTextView extends TextView {
	private long startMillis;
	private boolean running;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Elapsed time is recomputed from the wall clock on every tick, so a late tick does
			// not add up error. For example, s = 3725 shows 01:02:05.
			long s = (System.currentTimeMillis() - startMillis) / 1000;
			setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
			// Reposting makes the tick repeat; stopTime ends the loop by removing the pending
			// post.
			postDelayed(this, 1000);
		}
	};

	public TimerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 从00:00:00开始计时（已在计时时不重新开始）
	 */
	public void startTime() {
		// The running flag stops a second start from resetting the clock or adding a second tick
		// loop.
		if (running) {
			return;
		}
		running = true;
		startMillis = System.currentTimeMillis();
		post(tick);
	}

	public void stopTime() {
		// After stopping, the next startTime begins again from 00:00:00.
		running = false;
		removeCallbacks(tick);
	}
}
