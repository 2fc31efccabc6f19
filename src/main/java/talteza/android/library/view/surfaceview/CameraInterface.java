/*
 * Keeps a single Camera and its index in one shared instance, so at most one camera is held at a
 * time. openCamera releases any current camera, opens the first one with the requested facing, and
 * reports the outcome through the callback. doStartPreview must run only after a successful open;
 * it either starts the preview at once or waits until the holder's surface exists. The preview
 * orientation is worked out from the open camera's index and the screen rotation. stopCamera
 * releases the camera and clears both fields, which returns the instance to its unopened state.
 */
package talteza.android.library.view.surfaceview;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import talteza.android.library.utils.LogUtil;

/**
 * 摄像头的打开、预览和关闭（单例，同一时间只打开一个摄像头）
 */
public class CameraInterface {
	private static CameraInterface instance;
	private Camera camera;
	/**
	 * Holds -1 while no camera is open. getDisplayOrientation reads the camera's info through this
	 * index, so it must point at the open camera.
	 */
	private int cameraId = -1;

	public interface CamOpenOverCallback {
		void cameraHasOpened(int cameraId);

		void cameraNotFound(int cameraId);
	}

	public static synchronized CameraInterface getInstance() {
		if (instance == null) {
			instance = new CameraInterface();
		}
		return instance;
	}

	public void openFrontCamera(CamOpenOverCallback callback) {
		openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, callback);
	}

	/**
	 * 打开指定朝向的第一个摄像头
	 *
	 * @param facing Camera.CameraInfo.CAMERA_FACING_*，找不到时以此值回调cameraNotFound
	 */
	public void openCamera(int facing, CamOpenOverCallback callback) {
		// Because this nulls camera first, a failed Camera.open leaves camera null. The callback
		// then reports cameraNotFound even when a camera with a matching facing exists.
		stopCamera();
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				try {
					camera = Camera.open(i);
					cameraId = i;
				} catch (RuntimeException e) {
					LogUtil.d("打开摄像头失败", e);
				}
				// Stops at the first camera with a matching facing even when opening it failed, so
				// later cameras with the same facing are never tried.
				break;
			}
		}
		if (callback != null) {
			if (camera != null) {
				callback.cameraHasOpened(cameraId);
			} else {
				// Passes the requested facing constant here, not a camera index.
				callback.cameraNotFound(facing);
			}
		}
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * 按界面方向在holder上开始预览；Surface尚未创建时等创建后再开始
	 */
	public void doStartPreview(final Activity activity, SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			startPreview(activity, holder);
		} else {
			holder.addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceCreated(SurfaceHolder h) {
					// Removing itself first makes the callback one-shot, so a later re-creation of
					// the surface does not start the preview again.
					h.removeCallback(this);
					startPreview(activity, h);
				}

				@Override
				public void surfaceChanged(SurfaceHolder h, int format, int width, int height) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder h) {
				}
			});
		}
	}

	private void startPreview(Activity activity, SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			// Exceptions from any of these three calls are only logged. The caller gets no signal
			// that the preview did not start.
			camera.setDisplayOrientation(getDisplayOrientation(activity));
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			LogUtil.d("开始预览失败", e);
		}
	}

	/** 使预览画面与界面方向一致（前置摄像头另做镜像补偿） */
	private int getDisplayOrientation(Activity activity) {
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			default: break;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Only reached through startPreview, which has already checked that a camera is open, so
		// cameraId is a real index here.
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Front camera with orientation 270: at rotation 0 gives (360-270)%360=90, and at
			// rotation 90 gives (360-(360%360))%360=0. Back camera with orientation 90: at
			// rotation 0 gives 90, and at rotation 90 gives (90-90+360)%360=0.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	public void stopCamera() {
		if (camera != null) {
			// Clears the preview callback before stopping and releasing, so no frame callback is
			// left tied to the released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
			cameraId = -1;
		}
	}
}
