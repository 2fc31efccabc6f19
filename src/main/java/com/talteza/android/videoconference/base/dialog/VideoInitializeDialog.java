/*
 * A pop-up shown while video initializes, whose cancel view appears after a delay. If the cancel
 * view is gone when the dialog is shown, a runnable posted on tvContent reveals it after 6000 ms.
 * Clicks on the cancel view go to the listener set by setOnCancelClickListener, if there is one.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.dialog.BasePopDialog;

public class VideoInitializeDialog extends BasePopDialog {

	private TextView tvContent;
	private TextView tvCancel;


	public VideoInitializeDialog(Context context) {
		super(context);
	}

	@Override
	public void initView(View rootView) {
		setAnimationStyle(R.style.dialog_animation);
		tvContent = (TextView) rootView.findViewById(R.id.tv_content);
		tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnCancelClickListener != null) {
					mOnCancelClickListener.onClick();
				}
			}
		});
	}

	@Override
	public void showAtScreenCenter() {
		super.showAtScreenCenter();
		// dismiss leaves tvCancel visible, so only a show while tvCancel is still gone schedules
		// the delay; after any dismiss, later shows find it visible and schedule nothing.
		if (tvCancel.getVisibility() == View.GONE) {
			tvContent.postDelayed(cancelDisplay, 6000);
		}
	}

	public interface OnCancelClickListener{
		void onClick();
	}

	OnCancelClickListener mOnCancelClickListener;


	Runnable cancelDisplay = new Runnable() {
		@Override
		public void run() {
			tvCancel.setVisibility(View.VISIBLE);
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
		// Removing the pending runnable keeps it from firing after the dialog has closed.
		tvContent.removeCallbacks(cancelDisplay);
		tvCancel.setVisibility(View.VISIBLE);
	}

	public void setOnCancelClickListener(OnCancelClickListener mOnCancelClickListener) {
		this.mOnCancelClickListener = mOnCancelClickListener;
	}

	@Override
	public int setContentLayout() {
		return R.layout.dialog_video_initialize;
	}
}
