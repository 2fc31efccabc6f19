/*
 * Stand-in for com.vidyo.LmiDeviceManager.LmiDeviceManagerView of the Vidyo client SDK for Android
 * (the SDK's OpenGL render surface, not available here). This stand-in is a plain View that
 * reports its size, its drawing and touches to the Callback the way the render surface does,
 * so the activity forwards them to the (stand-in) native layer; it draws nothing itself.
 */
package com.vidyo.LmiDeviceManager;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

public class LmiDeviceManagerView extends View {

	public interface Callback {
		void LmiDeviceManagerViewRender();

		void LmiDeviceManagerViewResize(int width, int height);

		void LmiDeviceManagerViewRenderRelease();

		void LmiDeviceManagerViewTouchEvent(int x, int y, int action, int id);
	}

	private final Callback callback;

	public LmiDeviceManagerView(Context context, Callback callback) {
		super(context);
		this.callback = callback;
	}

	public void onResume() {
		invalidate();
	}

	public void onPause() {
		callback.LmiDeviceManagerViewRenderRelease();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		callback.LmiDeviceManagerViewResize(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		callback.LmiDeviceManagerViewRender();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		callback.LmiDeviceManagerViewTouchEvent((int) event.getX(), (int) event.getY(), event.getActionMasked(), event.getPointerId(event.getActionIndex()));
		return true;
	}
}
