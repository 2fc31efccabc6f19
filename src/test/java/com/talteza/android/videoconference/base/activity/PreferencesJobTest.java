/*
 * Logs in as alice, opens settings and works through three children of the hub's third group:
 * options, network and audio/video. For each, it flips a preference and lets the main looper run.
 * It then checks the effect on the message service or the SDK shadow, and reopens the same entry
 * to see the stored value shown. entry() reproduces a tap on a child of that group and opens the
 * activity it started. row() finds a visible preference row by its title text, and assertChecked
 * reads that row's checkbox.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.shadows.ShadowVidyoCoreInterface;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.service.MessageService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A tall screen shows every preference row at once. */
@Config(qualifiers = "h1200dp")
public class PreferencesJobTest extends AppTestBase {

	@Test
	public void preferencesAreStoredReadBackAndApplied() throws Exception {
		// login() yields the intent the login screen starts, and open() turns it into the home
		// menu.
		MainMenuActivity home = open(MainMenuActivity.class, login(startApp().get(), "alice", "alice123"));
		view(home, R.id.iv_setting).performClick();
		SettingActivity setting = open(SettingActivity.class, Shadows.shadowOf(home).getNextStartedActivity());
		// The base class's services map is looked up by class name; the shadow records foreground
		// notifications and stops.
		ShadowService messageService = Shadows.shadowOf(services.get(MessageService.class.getName()));
		// The SDK singleton's shadow exposes the values the app sets on it: forceProxy,
		// muteMicrophoneOnJoin and videoPreferences.
		ShadowVidyoCoreInterface sdk = Shadow.extract(VidyoCoreInterface.getInstance());

		// resident background: stored, and the message service goes to the foreground and back
		SettingOptionsActivity options = entry(setting, 0, SettingOptionsActivity.class);
		// The click goes to the row's checkbox, and idling the main looper runs whatever the click
		// posted before the service is checked.
		row(options, R.string.tx_setting_options_background).findViewById(R.id.cb).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(messageService.getLastForegroundNotification());
		// A freshly opened options screen reads the value back, so a checked box here means the
		// choice was stored, not just drawn.
		assertChecked(true, entry(setting, 0, SettingOptionsActivity.class), R.string.tx_setting_options_background);
		// The second click turns the option off, so the service must then have left the
		// foreground.
		row(options, R.string.tx_setting_options_background).findViewById(R.id.cb).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(messageService.isForegroundStopped());

		// network: forced proxy reaches the SDK; the title button toggles the traffic overlay
		SettingNetWorkActivity network = entry(setting, 1, SettingNetWorkActivity.class);
		row(network, R.string.tx_setting_network_proxy).findViewById(R.id.cb).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(sdk.forceProxy);
		assertChecked(true, entry(setting, 1, SettingNetWorkActivity.class), R.string.tx_setting_network_proxy);
		// The title bar's tv_search_btn toggles the traffic overlay held by MyApplication, so two
		// clicks show it and then hide it.
		view(network, R.id.tv_search_btn).performClick();
		assertTrue(MyApplication.getInstance().realTimeTrafficView.isShowing());
		view(network, R.id.tv_search_btn).performClick();
		assertFalse(MyApplication.getInstance().realTimeTrafficView.isShowing());

		// audio/video: mute on join and the chosen video quality reach the SDK
		SettingAudioVideoActivity av = entry(setting, 2, SettingAudioVideoActivity.class);
		row(av, R.string.tx_setting_audio_video_auto_close_mic).findViewById(R.id.cb).performClick();
		row(av, R.string.tx_video_quelity).performClick();
		// The quality row opens a popup, and the application shadow's latest popup window is that
		// chooser.
		PopupWindow choice = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) choice.getContentView().findViewById(R.id.lv);
		// Picking item position 7 must leave 12 in the SDK shadow and the text 720p30 on the row
		// once it is read back.
		lv.performItemClick(null, 7, 0); // 720p30
		ShadowLooper.idleMainLooper();
		assertTrue(sdk.muteMicrophoneOnJoin);
		assertEquals(12, sdk.videoPreferences);
		// The screen is reopened so both choices are checked as stored values.
		av = entry(setting, 2, SettingAudioVideoActivity.class);
		assertChecked(true, av, R.string.tx_setting_audio_video_auto_close_mic);
		assertEquals("720p30", ((TextView) row(av, R.string.tx_video_quelity).findViewById(R.id.tv_value)).getText().toString());
	}

	/** Opens the settings hub's "meeting settings" entry the way a tap does. */
	private <A extends Activity> A entry(SettingActivity setting, int child, Class<A> cls) {
		ExpandableListView elv = (ExpandableListView) view(setting, R.id.elv);
		// Group 2 of the hub holds these entries; the packed child position becomes a flat
		// position counting group and child rows together.
		int flat = elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, child));
		// getChildAt takes an index among laid-out views, so the first visible position is
		// subtracted; the tall-screen config keeps every row laid out.
		elv.performItemClick(elv.getChildAt(flat - elv.getFirstVisiblePosition()), flat, 0);
		Intent next = Shadows.shadowOf(setting).getNextStartedActivity();
		// This fails fast if the tap started a different screen than the caller expects.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		A a = open(cls, next);
		// The looper is idled so the new screen's posted work finishes before its rows are
		// searched.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** The shown preference row titled with the string. */
	private static View row(Activity a, int title) {
		ViewGroup elv = (ViewGroup) view(a, R.id.elv);
		// Only laid-out children are searched, so a row that is not laid out is reported as
		// missing.
		for (int i = 0; i < elv.getChildCount(); i++) {
			TextView tv = (TextView) elv.getChildAt(i).findViewById(R.id.tv_content);
			// Children without a tv_content view are skipped by the null check.
			if (tv != null && tv.getText().toString().equals(a.getString(title))) {
				return elv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + a.getString(title));
	}

	private static void assertChecked(boolean checked, Activity a, int title) {
		// If no row carries the title, row() throws an AssertionError before the checkbox is read.
		assertEquals(checked, ((android.widget.CheckBox) row(a, title).findViewById(R.id.cb)).isChecked());
	}
}
