/*
 * Checks that the demo MainActivity shows the version text reported by the SDK.
 */
package com.talteza.android.video.library;

import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** The library's demo screen shows the video SDK's version. */
public class LibraryVersionJobTest extends AppTestBase {

	@Test
	public void showsSdkVersion() {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		// view() fails the test if the id is missing before the text is compared.
		assertEquals("stand-in 1.0", ((TextView) view(demo, R.id.tv_display_version)).getText().toString());
	}
}
