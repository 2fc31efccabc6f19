/*
 * Drives two custom views in one Robolectric test on a bare activity. It fills an AZSortListView
 * through its ListContactsAdapter with 26 contacts indexed Z down to A, then taps the letter bar
 * at the height of M. It checks that M's contact is then the first visible row. It then builds a
 * three-tab NavigateMenu, clicks the third tab, and checks the listener and the tab text colours.
 * The main looper is idled after layout and after the touch, so posted work has run before each
 * assertion.
 */
package talteza.android.library.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talteza.android.videoconference.base.adapter.ListContactsAdapter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import talteza.android.library.view.azsortlistview.AZSortListView;
import talteza.android.library.view.navigatebar.NavigateMenu;
import talteza.android.library.view.navigatebar.NavigateMenuOptions;

import static com.talteza.android.videoconference.base.AppTestBase.await;
import static org.junit.Assert.assertEquals;

/** The library views no screen of the app uses, shown on a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class ViewsJobTest {

	@Test
	public void azSortListJumpsToTheTouchedLetterAndNavigateMenuSwitchesTabs() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AZSortListView az = new AZSortListView(a);
		final ListContactsAdapter adapter = new ListContactsAdapter(a);
		az.setAdapter(adapter);
		a.setContentView(az);
		List<ContactsInfo> people = new ArrayList<>();
		for (char c = 'Z'; c >= 'A'; c--) {
			ContactsInfo p = new ContactsInfo();
			p.dataIndex = "" + c;
			p.dataName = c + "君";
			people.add(p);
		}
		adapter.refreshDataAndNotifyDataSetChanged(people);
		// Children and rows are read only after the adapter reports all 26 entries.
		await(() -> adapter.getCount() == 26);
		// The casts rely on the child order: the list first, the letter bar second.
		ListView lv = (ListView) az.getChildAt(0);
		View bar = az.getChildAt(1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(az.getWidth(), bar.getRight()); // the letter bar is at the right edge
		long t = SystemClock.uptimeMillis();
		// Treats the bar as 27 equal rows and touches the middle of row 12 counting from 0, the
		// row of M: a 540-pixel bar gives y = 540 * 12.5 / 27 = 250.
		float m = bar.getHeight() * 12.5f / 27; // "M"
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, m, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, m, 0));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals("M君", ((ContactsInfo) lv.getItemAtPosition(lv.getFirstVisiblePosition())).dataName);

		NavigateMenu menu = new NavigateMenu(a);
		NavigateMenuOptions options = new NavigateMenuOptions();
		menu.initNavigateTabs(3, options);
		final List<String> changes = new ArrayList<>();
		menu.setOnTabChangedListener((group, checked, last) -> changes.add(last + ">" + checked));
		for (int i = 0; i < 3; i++)
			menu.setTab(i, new NavigateMenu.TabConfig("tab" + i));
		a.setContentView(menu);
		// The lookup relies on each tab button having its index as view id.
		RadioButton third = (RadioButton) menu.findViewById(2);
		third.performClick();
		// One change only, from the initially checked tab 0 to tab 2, logged as last>checked.
		assertEquals("[0>2]", changes.toString());
		assertEquals(a.getResources().getColor(options.tabCheckedColor), third.getCurrentTextColor());
		assertEquals(a.getResources().getColor(options.tabDefaultTextColor), ((RadioButton) menu.findViewById(0)).getCurrentTextColor());
	}
}
