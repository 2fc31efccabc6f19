/*
 * Starts a phone bridge from the quick convoke screen with one device contact selected. It then
 * calls in three more members, one from each of the three add choices. Each picker is opened
 * through the add popup and returns its result by hand through returnTo. After that the test waits
 * for the polled member list to reach five numbers. It then checks the bar's mute-all, share and
 * end-all buttons, and last of all asks the server whether the conference has ended.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConferencePhoneJobTest extends InviteTestBase {

	@Test
	public void bridgeCallsContactsAndNumbersThenMutesEndsAndShares() throws Exception {
		// one phone contact on the device (id, name, number)
		BaseCursor device = new BaseCursor() {
			// The cursor starts before its first row, as Android cursors do.
			int row = -1;

			public boolean moveToNext() {
				// True only once, from -1 to 0, so the cursor holds exactly one row.
				return ++row < 1;
			}

			public long getLong(int column) {
				// Every long column reads 1, including the contact id.
				return 1;
			}

			public String getString(int column) {
				// Column 1 is the display name, and every other string column gives the number.
				return column == 1 ? "张三" : "13911112222";
			}

			public void close() {
			}
		};
		// Any query on the phone data URI now returns this one-row cursor instead of real device
		// contacts.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, device);
		RapidConvokeConferenceActivity rapid = rapid();
		((ListView) view(rapid, R.id.lv)).performItemClick(null, 0, 0);
		view(rapid, R.id.btn_audio_convoke).performClick();
		// The extras of this intent are used again later: callJoinPwd in the share text and
		// conferenceId in the server query.
		Intent intent = awaitStarted(ConferencePhoneActivity.class);
		ConferencePhoneActivity phone = open(ConferencePhoneActivity.class, intent);

		// a directory user, a phone contact and a typed number are called in
		Activity net = add(phone, 0, SelectNetContactActivity.class);
		((ListView) view(net, R.id.lv)).performItemClick(null, 2, 0);
		// Directory row 2 is picked and sent back as the activity result.
		returnTo(phone, net, R.id.btn_create);
		Activity local = add(phone, 1, SelectLocalContactActivity.class);
		((ListView) view(local, R.id.lv)).performItemClick(null, 0, 0);
		returnTo(phone, local, R.id.btn_create);
		Activity typed = add(phone, 2, InputPhoneNumberActivity.class);
		((EditText) view(typed, R.id.advet)).setText("13922223333");
		// The typed-number screen confirms with btn_enter, not btn_create.
		returnTo(phone, typed, R.id.btn_enter);
		// the member list, every 2 s
		ListView lv = (ListView) view(phone, R.id.lv);
		// poll is called on each try so that the screen's periodic member refresh gets a chance to
		// run before the count is checked again.
		await(() -> {
			poll();
			return lv.getAdapter().getCount() == 5;
		});
		String[] rows = new String[5];
		for (int i = 0; i < 5; i++)
			rows[i] = ((ContactsInfo) lv.getAdapter().getItem(i)).mobileNum;
		// Five numbers: three members already on the bridge (101 to 103), then the device contact,
		// then the typed number.
		assertEquals(Arrays.asList("13800000101", "13800000102", "13800000103", "13911112222", "13922223333"), Arrays.asList(rows));

		// the bar's buttons (rows have buttons with the same ids)
		View bar = (View) view(phone, R.id.iv_add).getParent();
		bar.findViewById(R.id.iv_open).performClick();
		// Every row, including the three added ones, has flag0 set after one press of the bar.
		for (int i = 0; i < 5; i++)
			assertTrue(((ContactsInfo) lv.getAdapter().getItem(i)).flag0);

		view(phone, R.id.iv_share).performClick();
		// Share goes through a chooser, and the actual send intent is wrapped in its EXTRA_INTENT.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.endsWith("请拨打4000000000，接入码" + intent.getStringExtra("callJoinPwd")));

		// end all: confirmed, the bridge is ended for everyone
		bar.findViewById(R.id.iv_hangup).performClick();
		// btn_left confirms the end-all dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_left).performClick();
		assertTrue(phone.isFinishing());
		// The server has to record the end asynchronously, so the test polls search.htm until the
		// meeting's dataStatus reads "1".
		await(() -> "1".equals(http("search.htm", "ucid", "101", "secode", MyApplication.getSessionCode(), "bizType", "meeting_query_specify",
				"dataId", intent.getStringExtra("conferenceId")).getJSONArray("resultList").getJSONObject(0).getString("dataStatus")));
	}

	/** Add → the choice at that position: the picker started for a result. */
	Activity add(ConferencePhoneActivity phone, int choice, Class<? extends Activity> picker) throws Exception {
		// Add pops up a list of choices: 0 directory, 1 device contacts, 2 typed number.
		view(phone, R.id.iv_add).performClick();
		ListView choices = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
		choices.performItemClick(null, choice, 0);
		// The picker is opened from the intent that the choice started.
		Activity a = open(picker, awaitStarted(picker));
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Some pickers have no list; findViewById returns null for them, and they are used at
		// once. Pickers with a list wait until it has rows so the following item click hits loaded
		// data.
		if (lv != null)
			await(() -> lv.getAdapter().getCount() > 0);
		return a;
	}

	/** The picker's confirm button, and its result handed back as Android does. */
	static void returnTo(Activity phone, Activity picker, int confirm) {
		// The confirm button sets the picker's result and finishes it.
		view(picker, confirm).performClick();
		// The start request that the phone screen recorded is matched with the picker's result, as
		// onActivityResult expects.
		ShadowActivity.IntentForResult req = shadowOf(phone).getNextStartedActivityForResult();
		// Robolectric does not move results between activities by itself, so the picker's code and
		// intent are delivered to the phone screen here.
		shadowOf(phone).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}
}
