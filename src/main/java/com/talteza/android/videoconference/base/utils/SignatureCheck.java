package com.talteza.android.videoconference.base.utils;

import android.content.Context;

public class SignatureCheck {
	// Loads the 'signature_check' native library.
	static {
		// Runs when the class is first used, so the native methods are bound before any call.
		System.loadLibrary("signature_check");
	}

	public void initByAsync(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// init runs on a new thread after a one-second delay. An interrupt during the
					// sleep skips init.
					Thread.sleep(1000);
					init(context);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}

	public native void init(Context context);

	/**
	 * A native method that is implemented by the 'signature_check' native library.
	 */
	public native String stringFromJNI();
}
