/*
 * Goes through a discussion group's whole life from the contacts header. It creates a group with
 * two members, opens its member list through the chat screen, adds the only contact not yet in it,
 * removes one member, and deletes the group. The create and add-member screens are started for a
 * result. returnOk waits for each to finish with RESULT_OK and delivers that result to its caller
 * by hand. Only then does the caller reload, which the following awaitNames checks. Rows are found
 * by name through position, because header and section rows move the positions.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

public class DiscussionGroupJobTest extends ContactsTestBase {

	/**
	 * Returns the first row that holds a ContactsInfo with this name. If there is none, it fails
	 * and lists the names the view does show.
	 */
	private static int position(ListView lv, String name) {
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof ContactsInfo && name.equals(((ContactsInfo) o).dataName)) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + names(lv));
	}

	/** Waits until the screen has finished with RESULT_OK and hands that result back to the screen that started it. */
	private static void returnOk(final Activity done, Activity caller, Intent request) throws Exception {
		// The screen finishes after its server call succeeds, so the test polls for isFinishing
		// instead of checking once.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return done.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(done).getResultCode());
		// The callers only look at the result code, so no data intent is passed.
		Shadows.shadowOf(caller).receiveResult(request, Activity.RESULT_OK, null);
	}

	@Test
	public void createChangeMembersAndDeleteGroup() throws Exception {
		ListView list = (ListView) view(openContacts(), R.id.lv);
		// The group link is in the contacts list's header row, position 0.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_contacts_group).performClick();
		ListDiscussionGroupActivity groups = open(ListDiscussionGroupActivity.class, awaitStarted(ListDiscussionGroupActivity.class));
		ListView glv = (ListView) view(groups, R.id.lv);
		awaitNames(glv, "项目组");

		// create with 李博 and 陈可
		view(groups, R.id.iv_ext_btn).performClick();
		// The request intent is kept so that returnOk can match the result to it.
		Intent request = awaitStarted(CreateGroupActivity.class);
		CreateGroupActivity create = open(CreateGroupActivity.class, request);
		ListView clv = (ListView) view(create, R.id.lv);
		awaitNames(clv, "王小丽,李博,陈可,赵大伟");
		clv.performItemClick(null, 1, 0);
		clv.performItemClick(null, 2, 0);
		view(create, R.id.btn_create).performClick();
		// Create asks for a name in a dialog.
		View dialog = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) dialog.findViewById(R.id.et_content)).setText("周末小组");
		// btn_right confirms the name.
		dialog.findViewById(R.id.btn_right).performClick();
		returnOk(create, groups, request);
		// The new group appears after the existing 项目组.
		awaitNames(glv, "项目组,周末小组");

		// its members: group → chat → member list
		glv.performItemClick(null, position(glv, "周末小组"), 0);
		ChatActivity chat = open(ChatActivity.class, awaitStarted(ChatActivity.class));
		view(chat, R.id.iv_member).performClick();
		ListGroupMemberActiviy members = open(ListGroupMemberActiviy.class, awaitStarted(ListGroupMemberActiviy.class));
		ListView mlv = (ListView) view(members, R.id.lv);
		// The creator is a member too, besides the two who were picked.
		awaitNames(mlv, "王小丽,李博,陈可");

		// add: only those not yet in the group are offered
		view(members, R.id.iv_ext_btn).performClick();
		request = awaitStarted(AddMembersActivity.class);
		AddMembersActivity add = open(AddMembersActivity.class, request);
		ListView alv = (ListView) view(add, R.id.lv);
		// Only 赵大伟 is offered, because everyone else is already in the group.
		awaitNames(alv, "赵大伟");
		alv.performItemClick(null, 0, 0);
		view(add, R.id.btn_create).performClick();
		returnOk(add, members, request);
		awaitNames(mlv, "王小丽,李博,陈可,赵大伟");

		// remove 李博
		mlv.getOnItemLongClickListener().onItemLongClick(mlv, null, position(mlv, "李博"), 0);
		// Entry 0 of the member's long-press dialog removes that member.
		choose(0);
		awaitNames(mlv, "王小丽,陈可,赵大伟");

		// delete the group
		glv.getOnItemLongClickListener().onItemLongClick(glv, null, position(glv, "周末小组"), 0);
		choose(0);
		awaitNames(glv, "项目组");
	}
}
