/*
 * Measures its first child to the padded size and places it at the padding. Touch handling takes
 * over a gesture only while the child is scrolled to the top. Moving the finger down translates
 * the child by half the pull distance, and passing triggerDistance starts a refresh. The
 * refreshing flag and refreshStart are shared between setRefreshing and dispatchDraw. While
 * refreshing, the draw pass cycles through the colors and schedules its own next frame. Otherwise
 * it draws a bar that grows from the center as the pull grows.
 */
package talteza.android.library.view.swiperefresh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新布局：内容（唯一的子View）滚到顶部后下拉超过一定距离即刷新；刷新中在顶部显示四色循环的进度条
 */
public class SwipeRefreshLayout extends ViewGroup {
	/** 刷新结束时发出的广播 */
	public static final String ACTION_REFRESH_STOP = "action.swipe.refresh.stop";
	/**
	 * Each color is shown for 500 ms, so one full cycle through the four colors takes 2 s.
	 */
	private static final long COLOR_CYCLE_MS = 500;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener listener;
	private boolean refreshing;
	private long refreshStart;
	/**
	 * Four default ARGB values. setColorSchemeResources overwrites them in place, and the length
	 * always stays 4.
	 */
	private final int[] colors = {0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444};
	private final Paint paint = new Paint();
	private final int barHeight;
	private final int triggerDistance;
	private final int touchSlop;
	private float downY;
	private float pull;
	private boolean beingDragged;

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Converts dp to pixels. At density 2 the bar is 8 px high and a refresh needs a pull of
		// 240 px.
		barHeight = (int) (4 * density);
		triggerDistance = (int) (120 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setColorSchemeResources(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		int[] res = {colorRes1, colorRes2, colorRes3, colorRes4};
		for (int i = 0; i < res.length; i++) {
			colors[i] = getResources().getColor(res[i]);
		}
		invalidate();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * 只改变进度条的显示状态，不回调onRefresh
	 */
	public void setRefreshing(boolean refreshing) {
		if (this.refreshing != refreshing) {
			this.refreshing = refreshing;
			// The timer restarts only when the state actually changes. Calling setRefreshing(true)
			// a second time does not restart the color cycle from colors[0].
			refreshStart = System.currentTimeMillis();
			invalidate();
		}
	}

	/**
	 * 显示进度条并执行刷新回调
	 */
	public void startRefresh() {
		setRefreshing(true);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	/**
	 * 执行一次刷新（首次加载、重试）
	 */
	public void execOnRefresh() {
		startRefresh();
	}

	/**
	 * 结束刷新并发出刷新结束广播
	 */
	public void stopRefreshProgress() {
		setRefreshing(false);
		// setPackage limits the broadcast to this app's receivers. It is sent even when the layout
		// was not refreshing.
		getContext().sendBroadcast(new Intent(ACTION_REFRESH_STOP).setPackage(getContext().getPackageName()));
	}

	private View getTarget() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View target = getTarget();
		if (target != null) {
			// Forces the child to exactly the padded size of this layout, whatever its own layout
			// params say.
			target.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View target = getTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(),
					getPaddingTop() + target.getMeasuredHeight());
		}
	}

	private boolean canStartPull() {
		View target = getTarget();
		// canScrollVertically(-1) is false when the child is at its top. No pull can begin during
		// a refresh or while the layout is disabled.
		return isEnabled() && !refreshing && target != null && !target.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canStartPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				beingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward move larger than touchSlop takes the gesture. An upward move
				// never does.
				if (ev.getY() - downY > touchSlop) {
					beingDragged = true;
				}
				break;
			default:
				// UP, CANCEL and other actions end any drag, so the next gesture has to pass the
				// slop check again.
				beingDragged = false;
				break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// Returning true on DOWN keeps the MOVE events of this gesture coming to this
				// view.
				return canStartPull();
			case MotionEvent.ACTION_MOVE:
				if (!canStartPull()) {
					return false;
				}
				// Clamped at 0, so moving above the starting point yields no pull.
				pull = Math.max(0, ev.getY() - downY);
				if (pull > triggerDistance) {
					// Resets the pull before starting, so the child snaps back. Because refreshing
					// is now true, canStartPull rejects the rest of the gesture.
					resetPull();
					startRefresh();
				} else {
					// The child moves at half the finger's speed. A pull of 100 px shifts it by 50
					// px.
					getTarget().setTranslationY(pull / 2);
					invalidate();
				}
				return true;
			default:
				resetPull();
				return false;
		}
	}

	private void resetPull() {
		pull = 0;
		beingDragged = false;
		View target = getTarget();
		if (target != null) {
			target.setTranslationY(0);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int w = getWidth();
		if (refreshing) {
			long elapsed = System.currentTimeMillis() - refreshStart;
			// With elapsed = 1250 ms, 1250/500 = 2, so i = 2. The next color's half-width is w/2 *
			// 250/500 = w/4.
			int i = (int) (elapsed / COLOR_CYCLE_MS % colors.length);
			paint.setColor(colors[i]);
			canvas.drawRect(0, 0, w, barHeight, paint);
			// 下一种颜色从中间向两边展开
			float half = w / 2f * (elapsed % COLOR_CYCLE_MS) / COLOR_CYCLE_MS;
			paint.setColor(colors[(i + 1) % colors.length]);
			canvas.drawRect(w / 2f - half, 0, w / 2f + half, barHeight, paint);
			// Redraws about every 16 ms for as long as refreshing is true. The loop ends once
			// setRefreshing(false) runs.
			postInvalidateDelayed(16);
		} else if (pull > 0) {
			// A pull of 60 px against a trigger of 240 px gives a ratio of 0.25. half is then w/8,
			// so the bar spans a quarter of the width.
			float half = w / 2f * Math.min(1f, pull / triggerDistance);
			paint.setColor(colors[0]);
			canvas.drawRect(w / 2f - half, 0, w / 2f + half, barHeight, paint);
		}
	}
}
