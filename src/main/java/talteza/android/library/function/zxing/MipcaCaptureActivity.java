/*
 * Scans codes from the back camera's preview. onResume opens the camera unless a result was
 * already found. cameraHasOpened turns on continuous focus when supported, records the preview
 * size, and starts the preview with this class as the frame callback. A frame is dropped while a
 * decode is running; otherwise a new thread decodes it with ZXing. A hit goes to the UI thread,
 * which sets found, stops the camera and calls the subclass once.
 */
package talteza.android.library.function.zxing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import talteza.android.library.view.surfaceview.CameraInterface;

/**
 * 扫码界面：用后置摄像头预览，逐帧在后台线程识别，识别成功后停止扫描并交给子类处理
 */
public abstract class MipcaCaptureActivity extends Activity implements CameraInterface.CamOpenOverCallback, Camera.PreviewCallback {
	private SurfaceView surfaceView;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * volatile because it is set in the frame callback and cleared on decode threads.
	 */
	private volatile boolean decoding;
	/**
	 * Once true, frames are ignored and onResume no longer reopens the camera.
	 */
	private boolean found;
	/**
	 * Captured when the camera opens; decoding treats every frame as exactly this size.
	 */
	private int previewWidth, previewHeight;

	/**
	 * 识别成功（主线程）
	 *
	 * @param result  识别结果
	 * @param barcode 识别所用画面的灰度缩略图
	 */
	protected abstract void HandleTwoCodeResult(Result result, Bitmap barcode);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		surfaceView = new SurfaceView(this);
		setContentView(surfaceView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a successful scan, returning to this screen leaves the camera closed.
		if (!found) {
			CameraInterface.getInstance().openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause, and onResume reopens it.
		CameraInterface.getInstance().stopCamera();
		super.onPause();
	}

	@Override
	public void cameraHasOpened(int cameraId) {
		Camera camera = CameraInterface.getInstance().getCamera();
		Camera.Parameters params = camera.getParameters();
		// Continuous focus is optional; without support, the camera keeps its current focus mode.
		if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(params);
		}
		previewWidth = params.getPreviewSize().width;
		previewHeight = params.getPreviewSize().height;
		camera.setPreviewCallback(this);
		CameraInterface.getInstance().doStartPreview(this, surfaceView.getHolder());
	}

	@Override
	public void cameraNotFound(int cameraId) {
		// When the camera cannot be opened, the activity closes.
		finish();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Only one decode runs at a time, and frames that arrive meanwhile are skipped, so the
		// work is limited to decode speed.
		if (decoding || found) {
			return;
		}
		decoding = true;
		// Copies the size now, so a later camera reopen cannot change it under the running decode.
		final int w = previewWidth, h = previewHeight;
		new Thread("zxing-decode") {
			@Override
			public void run() {
				try {
					// Uses the whole frame as the crop (offsets 0, full width and height, no
					// mirroring), which requires data to begin with a w by h luminance plane.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false);
					// When no code is in the frame, this throws a ReaderException subtype, which
					// the catch below absorbs.
					final Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
					int tw = source.getThumbnailWidth(), th = source.getThumbnailHeight();
					// renderThumbnail returns ARGB ints at reduced size, and the Bitmap reads them
					// with a row stride of tw.
					final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, tw, tw, th, Bitmap.Config.ARGB_8888);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Another decode can also succeed before this runnable runs; the check
							// limits HandleTwoCodeResult to a single call.
							if (found) {
								return;
							}
							found = true;
							CameraInterface.getInstance().stopCamera();
							HandleTwoCodeResult(result, barcode);
						}
					});
				} catch (ReaderException e) {
					// 本帧未识别到，继续下一帧
				} finally {
					// Resets the shared reader before clearing the flag that lets the next decode
					// start, because one reader serves every decode thread.
					reader.reset();
					decoding = false;
				}
			}
		}.start();
	}
}
