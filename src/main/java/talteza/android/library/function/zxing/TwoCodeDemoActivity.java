/*
 * Scanner activity subclass whose only handling of a scan is logging the decoded text.
 */
package talteza.android.library.function.zxing;

import android.graphics.Bitmap;

import com.google.zxing.Result;

import talteza.android.library.utils.LogUtil;

public class TwoCodeDemoActivity extends MipcaCaptureActivity {

	@Override
	protected void HandleTwoCodeResult(Result result, Bitmap barcode) {
		String resultString = result.getText();
		// Empty text is skipped; the bitmap is never used.
		if (!resultString.equals("")) {
       		LogUtil.d("resultString-->"+resultString);
        }

	}
	

}
