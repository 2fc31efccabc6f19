package com.talteza.android.videoconference.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talteza.android.videoconference.base.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import talteza.android.library.global.AppSharedPreferences;

/**
 * The README's start command: the platform stand-in on this machine, then the app's launcher under Robolectric
 * (the host), its server field pointed at the stand-in as a user would type it; prints what the first screen shows.
 * Not a test of its own (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		System.out.println("platform stand-in at " + server.host());
		AppSharedPreferences.getInstance().setValue("client_server_url", server.host() + "/");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("first screen: " + login.getClass().getSimpleName());
		print(login.getWindow().getDecorView(), "  ");
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			System.out.println("it opens: " + next.getComponent().getShortClassName());
		}
		server.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
