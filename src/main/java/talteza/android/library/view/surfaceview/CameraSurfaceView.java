/*
 * Adds no behavior of its own and only offers the constructor layouts use to inflate it as a
 * BitmapSurfaceView.
 */
package talteza.android.library.view.surfaceview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 摄像头预览用的SurfaceView：预览由CameraInterface.doStartPreview(activity, getSurfaceHolder())开始，Surface销毁时关闭摄像头
 */
public class CameraSurfaceView extends BitmapSurfaceView {
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
