/*
 * Checks the contacts screens of the logged-in user. The main list is sorted with favourites shown
 * above the A to Z rows, the search screen filters by keyword, and department screens lead down to
 * their members. Every check waits on the names in the list, using names or awaitNames, because
 * the lists load asynchronously. Favourites are switched on and off through the long-press list
 * dialog, and the reload brings the list back to its starting order.
 */
package com.talteza.android.videoconference.base.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContactsJobTest extends ContactsTestBase {

	@Test
	public void listSortsAToZWithFavouritesFirst() throws Exception {
		ListView lv = (ListView) view(openContacts(), R.id.lv);
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
		// The list's last row is a footer, and its text starts with the number of contacts, here
		// 4.
		assertTrue(((TextView) lv.getAdapter().getView(lv.getCount() - 1, null, lv)).getText().toString().startsWith("4 "));

		// long press 李博 → "set as favourite" (user_contacts create); the reloaded list shows him first, under ☆
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		// Entry 0 of the long-press dialog is "set as favourite" for this contact.
		choose(0);
		// A favourite appears twice: once in the ☆ section at the top and once again in its
		// alphabetical place.
		awaitNames(lv, "李博,王小丽,李博,陈可,赵大伟");
		assertEquals("☆", ((ContactsInfo) lv.getItemAtPosition(1)).getSortLetters());

		// Position 1 is now the favourite copy. Long-pressing it offers removal as entry 0, which
		// puts the list back to four names.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 0);
		choose(0);
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
	}

	@Test
	public void searchFiltersByKeyword() throws Exception {
		ListContactsActivity contacts = openContacts();
		view(contacts, R.id.tv_search_btn).performClick();
		SearchContactsActivity search = open(SearchContactsActivity.class, awaitStarted(SearchContactsActivity.class));
		ListView lv = (ListView) view(search, R.id.lv);
		awaitNames(lv, "王小丽,李博,陈可,赵大伟");
		((EditText) view(search, R.id.et)).setText("carol");
		awaitNames(lv, "陈可");
		((EditText) view(search, R.id.et)).setText("nobody");
		// When nothing matches, the screen shows the "no result" toast.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return RuntimeEnvironment.getApplication().getString(R.string.tx_search_return_null).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The list keeps the previous result rather than being cleared.
		assertEquals("陈可", names(lv));
	}

	@Test
	public void departmentsLeadToTheirUsers() throws Exception {
		ListView list = (ListView) view(openContacts(), R.id.lv);
		// Row 0 is the list header, which holds the department and group links.
		View head = list.getAdapter().getView(0, null, list);
		head.findViewById(R.id.tv_contacts_department).performClick();
		ListView lv = (ListView) view(open(ListDepartmentRootActivity.class, awaitStarted(ListDepartmentRootActivity.class)), R.id.lv);
		awaitNames(lv, "Talteza 测试单位");
		// The company row shows its total member count in the form "( 4人 )".
		MeetingSteps.row(lv, "Talteza 测试单位 ( 4人 )");
		lv.performItemClick(null, 0, 0);
		lv = (ListView) view(open(ListDepartmentChildActivity.class, awaitStarted(ListDepartmentChildActivity.class)), R.id.lv);
		awaitNames(lv, "研发部,市场部");
		// Position 0 of the child list is 研发部, the first department.
		lv.performItemClick(null, 0, 0);
		ListDepartmentChildActivity dept = open(ListDepartmentChildActivity.class, awaitStarted(ListDepartmentChildActivity.class));
		// The title joins the path from the root with " > ".
		assertEquals("Talteza 测试单位 > 研发部", ((TextView) view(dept, R.id.tv_depart_title)).getText().toString());
		awaitNames((ListView) view(dept, R.id.lv), "王小丽,李博");
	}
}
