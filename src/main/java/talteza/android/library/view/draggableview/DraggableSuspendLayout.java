/*
 * Adds this layout to the WindowManager as an overlay above other apps. Touches on it or on its
 * children move the overlay window, and a tap without a drag counts as a click. show, showAtCenter
 * and dismiss add and remove the window, and isShowing guards each of them against repeats. The
 * setters change the shared wmParams and push the change to the window only while it is showing.
 */
package talteza.android.library.view.draggableview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import talteza.android.library.utils.LogUtil;

/**
 * 显示在所有界面之上（WindowManager悬浮窗）、可用手指拖动的布局
 */
public class DraggableSuspendLayout extends FrameLayout {
	private final WindowManager wm;
	private final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
	private boolean isShowing = false;
	private boolean canDrag = true;
	private OnDragLayoutDismissListener onDismissListener;

	private final int touchSlop;
	private float downRawX, downRawY;
	/**
	 * Window position recorded at ACTION_DOWN; each move is applied as an offset from it.
	 */
	private int startX, startY;
	private boolean dragging;

	public DraggableSuspendLayout(Context context) {
		super(context);
		// The WindowManager comes from the application context, so the overlay does not depend on
		// the Activity that created it.
		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// API 26 and above use the application overlay type; older versions use the phone window
		// type.
		wmParams.type = Build.VERSION.SDK_INT >= 26
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// 背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// 不抢焦点，悬浮窗以外的界面照常操作
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public void show() {
		if (isShowing) {
			LogUtil.e("悬浮布局已经显示，不必再次调用show()");
			return;
		}
		wm.addView(this, wmParams);
		isShowing = true;
	}

	/**
	 * 显示在屏幕中央
	 */
	public void showAtCenter() {
		int sw = getResources().getDisplayMetrics().widthPixels;
		int sh = getResources().getDisplayMetrics().heightPixels;
		// The layout is measured against the screen size: exactly when the window is MATCH_PARENT,
		// at most the screen size otherwise.
		measure(MeasureSpec.makeMeasureSpec(sw, wmParams.width == WindowManager.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(sh, wmParams.height == WindowManager.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		// For a 1080 px wide screen and a 400 px wide layout, x = 340. A layout wider than the
		// screen is placed at 0.
		wmParams.x = Math.max(0, (sw - getMeasuredWidth()) / 2);
		wmParams.y = Math.max(0, (sh - getMeasuredHeight()) / 2);
		show();
	}

	public void dismiss() {
		if (!isShowing) {
			return;
		}
		wm.removeView(this);
		isShowing = false;
		// The listener runs only after the window has been removed.
		if (onDismissListener != null) {
			onDismissListener.onDismiss();
		}
	}

	public boolean isShow() {
		return isShowing;
	}

	public void setCanDrag(boolean canDrag) {
		this.canDrag = canDrag;
	}

	/**
	 * @param flags WindowManager.LayoutParams.FLAG_*，替换原有的全部flag
	 */
	public void setFlag(int flags) {
		// All flags are replaced. Clearing FLAG_NOT_FOCUSABLE is what lets the overlay receive the
		// back key in dispatchKeyEvent.
		wmParams.flags = flags;
		if (isShowing) {
			wm.updateViewLayout(this, wmParams);
		}
	}

	/**
	 * 悬浮窗的宽高（WindowManager.LayoutParams.MATCH_PARENT/WRAP_CONTENT或像素）
	 */
	public void setWindowSize(int width, int height) {
		wmParams.width = width;
		wmParams.height = height;
		if (isShowing) {
			wm.updateViewLayout(this, wmParams);
		}
	}

	/**
	 * 把悬浮窗左上角移到屏幕坐标(x, y)
	 */
	public void moveWindowView(int x, int y) {
		wmParams.x = x;
		wmParams.y = y;
		if (isShowing) {
			wm.updateViewLayout(this, wmParams);
		}
	}

	public void setOnDismissListener(OnDragLayoutDismissListener l) {
		this.onDismissListener = l;
	}

	/**
	 * 按触摸事件拖动悬浮窗（也可由其他View的OnTouchListener转交，如标题栏）
	 *
	 * @return 是否已在拖动
	 */
	public boolean dragWith(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates are used because the window moves under the finger, which
				// would shift coordinates relative to the view.
				downRawX = ev.getRawX();
				downRawY = ev.getRawY();
				startX = wmParams.x;
				startY = wmParams.y;
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getRawX() - downRawX;
				float dy = ev.getRawY() - downRawY;
				// Dragging starts once the sum of horizontal and vertical movement passes the
				// touch slop. With a slop of 8, dx = 5 and dy = 4 give 9, so the window starts to
				// follow.
				if (!dragging && Math.abs(dx) + Math.abs(dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// The window goes to its start position plus the whole offset since
					// ACTION_DOWN, not plus the last step.
					moveWindowView(startX + (int) dx, startY + (int) dy);
				}
				break;
			default:
				break;
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag starts, the event is intercepted and taken from the child that received
		// ACTION_DOWN.
		return canDrag && dragWith(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN is always recorded, even when dragging is off, so the dragging flag is reset
		// and a later tap is not taken for a drag.
		if (canDrag || ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragWith(ev);
		}
		// A release without a drag counts as a click.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !dragging) {
			performClick();
		}
		// Returning true keeps the whole gesture coming to this view.
		return true;
	}

	/**
	 * 可获得焦点时（未设置FLAG_NOT_FOCUSABLE），返回键关闭
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and up events of the back key are consumed, and the overlay closes on the
		// up event.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				dismiss();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
