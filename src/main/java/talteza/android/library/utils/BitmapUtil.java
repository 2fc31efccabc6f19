/*
 * Bitmap helpers for uniform scaling and rounded corners. Both build their result with
 * Bitmap.createBitmap from the source's full size.
 */
package talteza.android.library.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 位图处理
 */
public final class BitmapUtil {

	private BitmapUtil() {
	}

	/** 按比例缩放 */
	public static Bitmap zoom(Bitmap b, float scale) {
		Matrix matrix = new Matrix();
		// Applies the same factor to both axes, e.g. 0.5 turns 200x100 into 100x50; the final true
		// turns on filtering for smoother output.
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
	}

	/** 圆角位图 */
	public static Bitmap getRCB(Bitmap b, float radius) {
		// ARGB_8888 keeps an alpha channel, so the cut-off corners stay transparent.
		Bitmap out = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, b.getWidth(), b.getHeight());
		// The rounded rectangle is drawn first as the mask.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask is opaque, which clips everything outside
		// the corner radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(b, rect, rect, paint);
		return out;
	}
}
