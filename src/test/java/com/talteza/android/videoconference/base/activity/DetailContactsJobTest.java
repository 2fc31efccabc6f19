/*
 * Opens one contact's detail from the contacts list. It checks the fields shown and the intent
 * behind each action button, then switches the favourite star on and off. The list must be pulled
 * to refresh before it shows the change. clickStarts empties the activity's queue of started
 * intents before each click, so every check reads only what that click started. bob is logged in
 * as a Peer first, so his video call button can work.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DetailContactsJobTest extends ContactsTestBase {

	private static String text(Activity a, int id) {
		// Reads the shown text of a TextView by its id.
		return ((TextView) view(a, id)).getText().toString();
	}

	private static Intent clickStarts(Activity a, int id) {
		// getNextStartedActivity removes what it returns, so the loop empties the queue. Without
		// this, an earlier start would be returned in place of the click's own.
		while (Shadows.shadowOf(a).getNextStartedActivity() != null) {
			// drop what was started before the click
		}
		view(a, id).performClick();
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	private static void awaitToast(final String text) throws Exception {
		// Waits until the most recent toast has exactly this text.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void detailShowsDataActionsAndKeepsFavourite() throws Exception {
		new Peer("bob", "bob123"); // bob is online, so his call buttons work
		ListContactsActivity contacts = openContacts();
		ListView lv = (ListView) view(contacts, R.id.lv);
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
		// Position 2 is 李博, the contact whose detail follows.
		lv.performItemClick(null, 2, 0);
		DetailContactsActivity detail = open(DetailContactsActivity.class, awaitStarted(DetailContactsActivity.class));
		assertEquals("李博", text(detail, R.id.tv_name));
		assertEquals("bob@talteza.test", text(detail, R.id.tv_email));
		assertEquals("研发部", text(detail, R.id.tv_department));
		assertEquals(View.GONE, view(detail, R.id.tv_call_phone).getVisibility()); // bob has no desk phone

		// Mobile calls open the dialer with a tel: URI rather than calling directly.
		Intent i = clickStarts(detail, R.id.tv_call_mobile);
		assertEquals(Intent.ACTION_DIAL, i.getAction());
		assertEquals("tel:13800000102", i.getDataString());
		i = clickStarts(detail, R.id.tv_send_email);
		assertEquals("mailto:bob@talteza.test", i.getDataString());
		i = clickStarts(detail, R.id.btn_fxx);
		assertEquals(ChatActivity.class.getName(), i.getComponent().getClassName());
		// The chat screen gets the contact itself under "entity".
		assertEquals(102, ((ContactsInfo) i.getSerializableExtra("entity")).dataId);
		// The video call needs the video login to be done first.
		awaitVideoLogin();
		i = clickStarts(detail, R.id.btn_video);
		assertEquals(CallActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("video", i.getStringExtra("mode"));
		// The video call's MessageParam addresses the contact by his id as a string.
		assertEquals("102", ((MessageParam) i.getSerializableExtra("entity")).toUserId);

		// favourite on: the stand-in keeps it, the pulled list shows him under ☆ and his detail opens starred
		assertFalse(detail.getStarBtn().isChecked());
		detail.getStarBtn().performClick();
		// The toast is the contact's name followed by the "added to favourites" text.
		awaitToast("李博" + RuntimeEnvironment.getApplication().getString(R.string.tx_already_add_flag_contacts));
		// The list does not update by itself; a pull to refresh reloads it from the server.
		pull(view(contacts, R.id.refresh_layout));
		awaitNames(lv, "李博,王小丽,李博,陈可,赵大伟");
		// Position 1 is now the favourite copy at the top, so the detail opens with the star
		// already checked.
		lv.performItemClick(null, 1, 0);
		detail = open(DetailContactsActivity.class, awaitStarted(DetailContactsActivity.class));
		assertTrue(detail.getStarBtn().isChecked());
		detail.getStarBtn().performClick();
		// The removal toast has no name in front of it.
		awaitToast(RuntimeEnvironment.getApplication().getString(R.string.tx_already_cancel_flag_contacts));
		pull(view(contacts, R.id.refresh_layout));
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
	}
}
