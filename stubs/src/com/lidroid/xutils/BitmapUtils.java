/*
 * Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils): decodes an image ("assets/<file>" from the
 * app's assets, else a file path) off the main thread and shows it in the view.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;

public class BitmapUtils {

	private static final String ASSETS = "assets/";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Unlike xUtils, nothing is cached or downloaded. An http URL goes to decodeFile, which gives
	 * null, so the view is left as it was.
	 */
	public <T extends View> void display(final T container, final String uri) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					if (uri.startsWith(ASSETS)) {
						InputStream in = context.getAssets().open(uri.substring(ASSETS.length()));
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							in.close();
						}
					} else {
						bitmap = BitmapFactory.decodeFile(uri);
					}
				} catch (Exception e) {
					Log.e("BitmapUtils", "load failed: " + uri, e);
					return;
				}
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (container instanceof ImageView) {
							((ImageView) container).setImageBitmap(bitmap);
						} else {
							container.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
						}
					}
				});
			}
		}).start();
	}
}
