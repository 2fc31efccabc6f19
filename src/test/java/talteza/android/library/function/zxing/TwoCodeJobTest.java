package talteza.android.library.function.zxing;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talteza.android.videoconference.base.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import talteza.android.library.view.surfaceview.CameraInterface;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR scan screen: without a back camera it closes; with one it decodes a preview frame and hands the code on. */
public class TwoCodeJobTest extends AppTestBase {

	@Test
	public void scansQrCodeFromPreview() throws Exception {
		assertTrue(Robolectric.buildActivity(TwoCodeDemoActivity.class).setup().get().isFinishing());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Robolectric.buildActivity(TwoCodeDemoActivity.class).setup();
		Camera camera = CameraInterface.getInstance().getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();

		// an NV21 frame: white luma with the code in the middle, neutral chroma
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		BitMatrix code = new QRCodeWriter().encode("talteza://meeting/300301", BarcodeFormat.QR_CODE, 200, 200);
		int left = (size.width - 200) / 2, top = (size.height - 200) / 2;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				if (code.get(x, y))
					frame[(top + y) * size.width + left + x] = 0;
		shadowOf(camera).invokePreviewCallback(frame);

		await(() -> ShadowLog.getLogsForTag("talteza").stream().anyMatch(l -> "resultString-->talteza://meeting/300301".equals(l.msg)));
		assertNull(CameraInterface.getInstance().getCamera()); // scanning stopped and the camera is released
	}
}
