/*
 * Shows a text bar in a PopupWindow just below an anchor view, sliding and fading in, then hides
 * it after a delay with the reverse animation. displayWithAnimation schedules dismissTask on the
 * TextView. Showing again before the delay ends cancels the pending dismissal and any running exit
 * animation, so the bar stays up for a fresh period.
 */
package talteza.android.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 在标题栏下方滑出的提示条（如“加载完成”），显示一段时间后自动收起
 */
public class HintTextPopBar {
	/**
	 * The delay in ms from the last display call to the start of the exit animation.
	 */
	private static final long SHOW_TIME = 2000;
	private static final long ANIM_TIME = 300;
	private final Activity activity;
	private final TextView tv;
	private final PopupWindow pop;

	private final Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismissWithAnimation();
		}
	};

	public HintTextPopBar(Activity activity) {
		this.activity = activity;
		tv = new TextView(activity);
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0xCC333333);
		// The bar spans the full width and is as tall as the padded text.
		pop = new PopupWindow(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 在anchor下方显示文字，SHOW_TIME后自动收起
	 */
	public void displayWithAnimation(View anchor, String text) {
		tv.setText(text);
		cancelDismiss();
		Animation running = tv.getAnimation();
		if (running != null) {
			// The listener is dropped before clearing, so an exit animation cut short cannot
			// dismiss the bar that is being shown again.
			running.setAnimationListener(null);
			tv.clearAnimation();
		}
		// If the bar is already up, only the text and the timer are refreshed, without replaying
		// the entry animation.
		if (!pop.isShowing()) {
			pop.showAsDropDown(anchor);
			tv.startAnimation(createAnimation(true));
		}
		tv.postDelayed(dismissTask, SHOW_TIME);
	}

	public void dismissWithAnimation() {
		if (!pop.isShowing()) {
			return;
		}
		// A finishing Activity is dismissed at once, without animation, because an animation
		// callback may not arrive.
		if (activity.isFinishing()) {
			pop.dismiss();
			return;
		}
		Animation out = createAnimation(false);
		out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The check avoids dismissing twice if something else already closed the popup
				// during the animation.
				if (pop.isShowing()) {
					pop.dismiss();
				}
			}
		});
		tv.startAnimation(out);
	}

	/**
	 * 取消等待中的自动收起
	 */
	public void cancelDismiss() {
		// Has no effect if no dismissal is pending.
		tv.removeCallbacks(dismissTask);
	}

	private Animation createAnimation(boolean in) {
		AnimationSet set = new AnimationSet(true);
		// Y offsets are in multiples of the bar's own height: entry moves from one height above to
		// its place, and exit moves back up.
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, in ? -1 : 0, Animation.RELATIVE_TO_SELF, in ? 0 : -1));
		set.addAnimation(new AlphaAnimation(in ? 0 : 1, in ? 1 : 0));
		set.setDuration(ANIM_TIME);
		// setFillAfter keeps the final frame, so after the exit animation the bar stays hidden
		// until the popup is dismissed.
		set.setFillAfter(true);
		return set;
	}
}
