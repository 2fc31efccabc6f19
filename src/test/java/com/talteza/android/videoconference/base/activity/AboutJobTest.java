/*
 * Drives the About screen after a fresh login. It checks the version label, and checks that the
 * about text matches a bundled asset read whole as one string. It taps update and waits for the
 * app to start the update prompt, then follows the user-agreement link into the web window, whose
 * WebView must load that URL. A web window opened with no URL shows its hint instead. Finally it
 * opens the agreement screen, whose text must match another asset.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ClientVersionInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class AboutJobTest extends AppTestBase {

	@Test
	public void aboutShowsVersionAndTextChecksForUpdateAndOpensWebPages() throws Exception {
		HomeJobTest.freshVersionState();
		login(startApp().get(), "alice", "alice123");
		final AboutActivity about = open(AboutActivity.class, new Intent());
		assertEquals("V2.1.50", text(about, R.id.tv_version_name));
		assertEquals(asset("about_en.txt"), text(about, R.id.tv_about)); // the test system speaks English

		view(about, R.id.btn_update).performClick(); // the stand-in offers 201051
		// The update check answers asynchronously, so the callable looks at the next started
		// activity and returns null until that activity is the update window. Its "entity" extra
		// then carries the file name of the offered version.
		Intent prompt = await(new Callable<Intent>() {
			public Intent call() {
				Intent next = Shadows.shadowOf(about).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(AppUpdateWindow.class.getName()) ? next : null;
			}
		});
		assertEquals("talteza-2.1.51.apk", ((ClientVersionInfo) prompt.getSerializableExtra("entity")).fileName);

		view(about, R.id.tv_user_agreement).performClick();
		// The agreement link starts the web window rather than loading the page itself; the URL
		// travels in the "url" extra, with the language suffix lg=en.
		Intent page = Shadows.shadowOf(about).getNextStartedActivity();
		String url = MyApplication.getCompanyUrl() + "pgtidx.htm?bd=user_agreement&lg=en";
		assertEquals(url, page.getStringExtra("url"));
		WebWindowActivity web = open(WebWindowActivity.class, page);
		assertEquals(url, Shadows.shadowOf((WebView) view(web, R.id.wv)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, view(open(WebWindowActivity.class, new Intent()), R.id.tv_hint).getVisibility()); // no URL

		assertEquals(asset("about.txt"), text(open(UserAgreementActivity.class, new Intent()), R.id.tv_user_agreement_content));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) view(a, id)).getText().toString();
	}

	private static String asset(String name) throws Exception {
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
		// The \A delimiter matches only at the start of input, so next() returns the whole asset
		// as one token; an empty asset makes next() throw NoSuchElementException.
		return new Scanner(in).useDelimiter("\\A").next();
	}
}
