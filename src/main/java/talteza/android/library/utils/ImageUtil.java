/*
 * Prepares images for upload. It loads a file downsampled by a power of two, and encodes a bitmap
 * as compressed JPEG in Base64 text.
 */
package talteza.android.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片上传用的处理
 */
public final class ImageUtil {
	/** 缩小后图片的最大边长（像素） */
	private static final int MAX_SIDE = 1024;

	private ImageUtil() {
	}

	/**
	 * 按采样率缩小加载图片文件，边长不超过MAX_SIDE的两倍，无法解码时返回null
	 */
	@SuppressWarnings("deprecation")
	public static Drawable fitSizeImg(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// First pass with inJustDecodeBounds reads only the dimensions, so no pixel memory is
		// allocated.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the longest side divided by it is at most 2048. Example: for
		// 5000x3000, 5000 and then 2500 exceed 2048, so the sample stops at 4 (1250). An
		// unreadable file leaves the bounds at -1, so the loop is skipped.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE * 2) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		// The decoder honours powers of two, matching the doubling above.
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/** JPEG压缩后转为Base64字符串（POST参数值） */
	public static String bitmaptoString(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 of 100. NO_WRAP leaves out line breaks, so the text fits in one parameter
		// value.
		b.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
