/*
 * Mutable pair of a text string and a Bitmap, both set together by the constructor.
 */
package talteza.android.library.entity;

import android.graphics.Bitmap;

/**
 * 一段文字及其绘制成的图片
 */
public class BitmapSpan {
	public Bitmap bitmap;
	public String string;

	public BitmapSpan(Bitmap bitmap, String string) {
		this.bitmap = bitmap;
		this.string = string;
	}
}
