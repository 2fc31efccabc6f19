/*
 * Starts the app and waits until the shadowed signature check records that it ran with the
 * application instance. The login screen must then still be open, and no file in the external
 * exception folder may mention SignatureCheck.
 */
package com.talteza.android.videoconference.base.utils;

import com.talteza.android.shadows.ShadowSignatureCheck;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.LoginActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;

public class SignatureCheckJobTest extends AppTestBase {

	@Test
	public void signatureCheckRunsAtStartAndLeavesTheAppRunning() throws Exception {
		LoginActivity login = startApp().get();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowSignatureCheck.checked == MyApplication.getInstance();
			}
		});
		assertFalse(login.isFinishing());
		File[] crashes = new File(MyApplication.getInstance().APP_EXTERNAL_DIR, "exception").listFiles();
		// listFiles gives null when the folder does not exist, and that case counts as no crash
		// files.
		for (File f : crashes == null ? new File[0] : crashes) {
			assertFalse(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("SignatureCheck"));
		}
	}
}
