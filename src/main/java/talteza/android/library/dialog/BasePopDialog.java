/*
 * PopupWindow-based dialog. The constructor inflates the layout with no parent, wraps it in a
 * focusable popup with a transparent background, and calls initView. Showing centers the popup
 * over the hosting Activity's decor view when the context leads to an Activity. startTimer is the
 * countdown helper shared with BaseGlobalPopDialog: it posts every tick and the end to the main
 * thread, and at the end it dismisses the dialog before calling back.
 */
package talteza.android.library.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import talteza.android.library.utils.timer.CountDownTimer;

/**
 * PopupWindow实现的弹窗基类：构造时加载setContentLayout()并调用initView(rootView)
 */
public abstract class BasePopDialog implements IBasePopDialog {
	protected Context mContext;
	protected View rootView;
	protected PopupWindow mPop;
	private CountDownTimer timer;

	public BasePopDialog(Context context) {
		this(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public BasePopDialog(Context context, int width, int height) {
		mContext = context;
		// With a null parent the root's own layout_ params are dropped, and the popup size comes
		// from width and height instead.
		rootView = LayoutInflater.from(context).inflate(setContentLayout(), null);
		// 可获得焦点（输入框可输入、返回键关闭）；背景不为空时点击外部才可关闭
		mPop = new PopupWindow(rootView, width, height, true);
		mPop.setBackgroundDrawable(new ColorDrawable(0));
		// initView runs inside the constructor, before subclass field initializers.
		initView(rootView);
	}

	public Context getContext() {
		return mContext;
	}

	public void setAnimationStyle(int animationStyle) {
		mPop.setAnimationStyle(animationStyle);
	}

	@Override
	public void showAtScreenCenter() {
		Activity activity = findActivity(mContext);
		// When no Activity is found in the wrapper chain, rootView is passed as the anchor
		// instead.
		showAtScreenCenter(activity != null
				? activity.getWindow().getDecorView() : rootView);
	}

	private static Activity findActivity(Context context) {
		// Unwraps ContextWrapper layers, such as a ContextThemeWrapper, until an Activity appears;
		// a context that is not a wrapper ends the loop with null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/**
	 * @param parent 用于取得窗口的任意View
	 */
	public void showAtScreenCenter(View parent) {
		// Only the parent's window is used; Gravity.CENTER with zero offsets centers the popup in
		// that window.
		mPop.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	@Override
	public void showAtScreenCenterWithTimer(int time, CountDownTimer.CountDownCallback callback) {
		showAtScreenCenter();
		if (timer != null) {
			timer.stop();
		}
		timer = startTimer(this, time, callback);
	}

	@Override
	public void dismiss() {
		if (timer != null) {
			timer.stop();
			timer = null;
		}
		// The guard makes dismiss on a hidden popup do nothing, which covers the timer end
		// arriving after a manual dismiss.
		if (mPop.isShowing()) {
			mPop.dismiss();
		}
	}

	/**
	 * 开始倒计时，回调转到主线程；倒计时结束时先关闭弹窗再回调onTimerEnd
	 */
	static CountDownTimer startTimer(final IBasePopDialog dialog, int time, final CountDownTimer.CountDownCallback callback) {
		// All callbacks are reposted to the main looper, so dismissing and the user callbacks run
		// only on the main thread.
		final Handler main = new Handler(Looper.getMainLooper());
		CountDownTimer t = new CountDownTimer(time);
		t.setTimerListener(new CountDownTimer.CountDownCallback() {
			@Override
			public void onTimerRunning(final int eclipse) {
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onTimerRunning(eclipse);
						}
					}
				});
			}

			@Override
			public void onTimerEnd() {
				main.post(new Runnable() {
					@Override
					public void run() {
						// Dismisses first, so the callback sees the dialog already closed; when
						// callback is null, only the dismiss happens.
						dialog.dismiss();
						if (callback != null) {
							callback.onTimerEnd();
						}
					}
				});
			}
		});
		// The timer is started before it is returned, and the caller keeps the handle so it can
		// stop it later.
		t.start();
		return t;
	}
}
