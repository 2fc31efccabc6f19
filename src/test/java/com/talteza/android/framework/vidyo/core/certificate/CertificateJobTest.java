/*
 * Deletes any earlier copy, then checks three things: that writeCaCertificates rewrites the copy
 * byte for byte from the raw resource, and that the SDK's initialize parameters point at that
 * path. A second call with a callback must report that the file already exists.
 */
package com.talteza.android.framework.vidyo.core.certificate;

import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.video.library.R;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The SDK's CA file is copied from the app's resources into the files folder and handed to the SDK's start parameters. */
public class CertificateJobTest extends AppTestBase {

	@Test
	public void copiesCaFileOnceAndHandsItToTheSdk() throws Exception {
		File copy = new File(MyApplication.getInstance().getFilesDir(), "ca-certificates.crt");
		// Deleting first makes the first call do a real copy instead of finding an existing file.
		copy.delete();
		assertTrue(CertificateManager.writeCaCertificates());
		assertEquals(text(MyApplication.getInstance().getResources().openRawResource(R.raw.ca_certificates)), text(Files.newInputStream(copy.toPath())));
		assertEquals(copy.getPath(), VidyoHelper.getInstance().getInitializeParam().certificateFilePath);

		final boolean[] exists = new boolean[1];
		assertTrue(CertificateManager.writeCaCertificates(new CertificateManager.CopyCallback() {
			public void fileExists() {
				exists[0] = true;
			}
		}));
		// The array lets the anonymous callback record that it was called.
		assertTrue(exists[0]);
	}

	private static String text(InputStream in) {
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			// The \A delimiter returns the whole stream as one token. An empty stream would make
			// next() throw.
			return s.next();
		}
	}
}
