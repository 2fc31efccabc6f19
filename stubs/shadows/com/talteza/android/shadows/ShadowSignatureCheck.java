/*
 * Stand-in for libsignature_check.so, the native side of the app's SignatureCheck (an APK signature
 * check done in native code, whose result Java never sees). A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties: under Robolectric there is no installed, signed APK to
 * check, so init only records the context it was given. System.loadLibrary("signature_check") in the
 * instrumented class is a no-op under Robolectric.
 */
package com.talteza.android.shadows;

import android.content.Context;

import com.talteza.android.videoconference.base.utils.SignatureCheck;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SignatureCheck.class)
public class ShadowSignatureCheck {

	/** The context of the last check. */
	public static volatile Context checked;

	@Implementation
	protected void init(Context context) {
		checked = context;
	}
}
