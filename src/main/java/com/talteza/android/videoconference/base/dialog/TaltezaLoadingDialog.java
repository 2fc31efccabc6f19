/*
 * A modal loading dialog that plays a frame animation and can cancel background work on back.
 * init, run by both constructors, sets the layout, centers the window, turns off cancel on outside
 * touch and installs a back-key listener. That listener stops every ThreadManager task and then
 * calls the optional OnDialogCancelListener. The ILoadingMessageDialog start and stop calls map to
 * show and dismiss.
 */
package com.talteza.android.videoconference.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.base.thread.ThreadManager;
import talteza.android.library.global.ILoadingMessageDialog;

public class TaltezaLoadingDialog extends Dialog implements
		ILoadingMessageDialog {

	private OnDialogCancelListener mOnDialogCancelListener;
	public Context context;

	public TaltezaLoadingDialog(Context context) {
		super(context, R.style.DefaultLoadingDialogStyle);
		init();
	}

	public TaltezaLoadingDialog(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init(){
		setContentView(R.layout.layout_dialog_talteza_default_loading);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		setCanceledOnTouchOutside(false);

		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key up of back is handled, so this runs once per press.
				// Returning false lets the dialog's default back handling run afterwards.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// 停止数据加载
					ThreadManager.getInstance().stopAll();
					// 释放Dialog
					if (mOnDialogCancelListener != null) {
						mOnDialogCancelListener.onCancel();
					}
				}
				return false;
			}
		});
	}


	//动画循环播放，要加此方法
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starts the background animation on every focus change, gained or lost; the image's
		// background must be an AnimationDrawable or null, and a null background is skipped.
		ImageView spaceshipImage = (ImageView) findViewById(R.id.loading_dialog_image_view);

		AnimationDrawable spaceshipAnimation = (AnimationDrawable) spaceshipImage.getBackground();
		if (spaceshipAnimation != null) {
			spaceshipAnimation.start();
		}
	}

	@Override
	public void startLoadingDialog() {
		show();
	}

	@Override
	public void stopLoadingDialog() {
		dismiss();
	}

	@Override
	public void setLoadingMessage(String message) {
		
	}

	/**
	 * 设置dialog关闭监听事件,该监听器主要用于取消加载数据时释放对话框
	 *
	 */
	public void setOnDialogCancelListener(
			OnDialogCancelListener mOnDialogCancelListener) {
		this.mOnDialogCancelListener = mOnDialogCancelListener;
	}

	/**
	 * 判断dialog是否正在显示
	 * 
	 * @return
	 */
	public boolean isShow() {
		// Gives the same result as isShowing.
		if (this.isShowing()) {
			return true;
		}
		return false;
		
	}
	
	public TaltezaLoadingDialog setMessage(String msg){
		// Writes the text into tv, makes it visible and returns this for chaining.
		TextView tvMsg = (TextView) findViewById(R.id.tv);
		tvMsg.setText(msg);
		tvMsg.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Dialog取消监听回调接口
	 */
	public interface OnDialogCancelListener {
		/**
		 * Dialog的关闭事件回调
		 */
		public void onCancel();
	}
}
