/*
 * Shows a repeating loading sweep by raising a ClipDrawable's level toward 10000 and wrapping back
 * to 0. startLoadingDialog starts a worker thread that advances mProgress and sends message 291 to
 * a Handler, which applies the level on the thread that created the view. stopLoadingDialog, which
 * also runs on detach, ends the loop.
 */
package com.talteza.android.videoconference.base.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.global.ILoadingDialog;

public class ClipLoadingView extends FrameLayout implements ILoadingDialog{
	private final int MAX_PROGRESS = 10000;	
	/**
	 * 50 levels per 15 ms tick, so one sweep takes 200 ticks, about 3 seconds.
	 */
	private final int INCREASE_OFFSET = MAX_PROGRESS / 200;
	private final int REFRESH_OFFSET = 15;

	private int mProgress = 0;
	private ClipDrawable mClipDrawable;
	
	private volatile boolean running;
	private volatile Thread mWorker;
	
	public ClipLoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ClipLoadingView(Context context) {
		this(context, null, 0);
	}

	public ClipLoadingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(Context context) {
		if (isInEditMode()) return;
		addView(LayoutInflater.from(context).inflate(R.layout.view_clip_loading, null));
		mClipDrawable = (ClipDrawable) ((ImageView)findViewById(R.id.iv_loading)).getDrawable();
	}

	@Override
	public void startLoadingDialog() {
		if (running) return;
		running = true;
		mWorker = new Thread(loadingRunnable);
		mWorker.start();
	}

	@Override
	public void stopLoadingDialog() {
		mProgress = 0;
		running = false;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stopLoadingDialog();
		super.onDetachedFromWindow();
	}
	
	Runnable loadingRunnable = new Runnable() {

		@Override
		public void run() {
			// A thread left over from an earlier start exits once a newer start has replaced
			// mWorker.
			while (running && mWorker == Thread.currentThread()) {
				handler.sendEmptyMessage(291);
				// At 10050 the level restarts at 0; the handler reads mProgress when it runs, not
				// when the message was sent.
				if (mProgress > MAX_PROGRESS) {
					mProgress = 0;
					handler.sendEmptyMessage(291);
				}

				mProgress = mProgress + INCREASE_OFFSET;
				try {
					Thread.sleep(REFRESH_OFFSET);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 291) {
				mClipDrawable.setLevel(mProgress);
			}

		};
	};

	public void setPercent(int percent) {
		// Maps percent 0..100 onto level 0..10000, e.g. 45 gives 4500.
		mClipDrawable.setLevel(percent * 100);
	}
}
