/*
 * Finds child views by id in an Activity or a parent View and sets their text, listeners,
 * visibility or enabled state. It also sizes a ListView to its content, keeps an
 * ExpandableListView fully expanded, and keeps input history in shared preferences as one
 * comma-joined string. saveHistory writes that string and setAutoComplete reads it through
 * readHistory, so the comma is the separator both sides rely on.
 */
package talteza.android.library.utils;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.global.AppSharedPreferences;

/**
 * 视图常用操作：按id在Activity或父View中找到子控件后设置文字、监听、可见性等
 */
public final class ViewUtil {

	private ViewUtil() {
	}

	/**
	 * The id must exist in the layout; findViewById returning null makes the call throw.
	 */
	public static void setOnClickListener(Activity a, int id, View.OnClickListener l) {
		a.findViewById(id).setOnClickListener(l);
	}

	public static void setOnClickListener(View parent, int id, View.OnClickListener l) {
		parent.findViewById(id).setOnClickListener(l);
	}

	/**
	 * The view must be a CompoundButton, or the cast throws.
	 */
	public static void setOnCheckChangeListener(Activity a, int id, CompoundButton.OnCheckedChangeListener l) {
		((CompoundButton) a.findViewById(id)).setOnCheckedChangeListener(l);
	}

	public static void setText(Activity a, int id, CharSequence s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	public static void setText(View parent, int id, CharSequence s) {
		((TextView) parent.findViewById(id)).setText(s);
	}

	/**
	 * resId is a string resource id, unlike the CharSequence overloads.
	 */
	public static void setText(Activity a, int id, int resId) {
		((TextView) a.findViewById(id)).setText(resId);
	}

	public static void setText(View parent, int id, int resId) {
		((TextView) parent.findViewById(id)).setText(resId);
	}

	/**
	 * Appends to the current text rather than replacing it.
	 */
	public static void append(View parent, int id, CharSequence s) {
		((TextView) parent.findViewById(id)).append(s);
	}

	public static void gone(Activity a, int id) {
		a.findViewById(id).setVisibility(View.GONE);
	}

	public static void gone(View parent, int id) {
		parent.findViewById(id).setVisibility(View.GONE);
	}

	public static void visiable(Activity a, int id) {
		a.findViewById(id).setVisibility(View.VISIBLE);
	}

	public static void visiable(View parent, int id) {
		parent.findViewById(id).setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike gone, INVISIBLE still takes up the view's layout space.
	 */
	public static void invisiable(Activity a, int id) {
		a.findViewById(id).setVisibility(View.INVISIBLE);
	}

	public static void invisiable(View parent, int id) {
		parent.findViewById(id).setVisibility(View.INVISIBLE);
	}

	/**
	 * Clickable is set together with enabled so the view both accepts and reacts to taps.
	 */
	public static void enable(View v) {
		v.setEnabled(true);
		v.setClickable(true);
	}

	public static void disable(View v) {
		v.setEnabled(false);
		v.setClickable(false);
	}

	/**
	 * 按所有子项的高度设置ListView的高度（嵌在ScrollView中时使用）
	 */
	public static void setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null) return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with no convert view and measured with unspecified width and
			// height, so rows that depend on the parent's width may measure differently than on
			// screen.
			View item = adapter.getView(i, null, lv);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// Dividers sit only between rows. For example, 3 rows of 50 px with a 2 px divider give
		// 150 + 2*2 = 154. An empty adapter gives 0, because max stops the divider count going
		// negative.
		params.height = totalHeight + lv.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
		lv.setLayoutParams(params);
	}

	/**
	 * group不可点击（不会被收起），已有adapter时展开全部group
	 */
	public static void setExpandableListViewGroupCantClickable(ExpandableListView elv) {
		elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the click, so groups can neither collapse nor expand by
				// tapping.
				return true;
			}
		});
		// Without an adapter nothing is expanded, so this must be called after setAdapter for the
		// groups to open.
		if (elv.getExpandableListAdapter() != null) {
			for (int i = 0; i < elv.getExpandableListAdapter().getGroupCount(); i++) {
				elv.expandGroup(i);
			}
		}
	}

	/**
	 * 从SharedPreferences读取输入历史（逗号分隔）作为自动完成提示
	 *
	 * @param prefKey  SharedPreferences中存放数据的key
	 * @param maxCount 提示的最大数目
	 */
	public static void setAutoComplete(Context c, String prefKey, AutoCompleteTextView tv, int maxCount) {
		List<String> items = readHistory(prefKey);
		if (items.size() > maxCount) {
			// subList keeps the newest entries, because saveHistory puts the latest value first.
			items = items.subList(0, maxCount);
		}
		tv.setAdapter(new ArrayAdapter<String>(c, android.R.layout.simple_dropdown_item_1line, items));
	}

	/**
	 * 把当前输入保存到历史的最前面（已存在的移到最前）
	 */
	public static void saveHistory(String prefKey, AutoCompleteTextView tv) {
		String value = tv.getText() == null ? "" : tv.getText().toString().trim();
		// A value containing a comma is not saved, since the history is stored as one comma-joined
		// string and the comma would split the value. Blank input is not saved either.
		if (TextUtils.isEmpty(value) || value.contains(",")) return;
		List<String> items = readHistory(prefKey);
		items.remove(value);
		// Removing before inserting moves an existing entry to the front. For example, history
		// a,b,c with input b becomes b,a,c.
		items.add(0, value);
		AppSharedPreferences.getInstance().setValue(prefKey, TextUtils.join(",", items));
	}

	private static List<String> readHistory(String prefKey) {
		String str = AppSharedPreferences.getSharedPreferencesObj().getString(prefKey, "");
		List<String> items = new ArrayList<String>();
		for (String s : str.split(",")) {
			// Splitting an empty stored string yields one empty item, and blank items are dropped
			// here so they never show as suggestions.
			if (!TextUtils.isEmpty(s)) items.add(s);
		}
		return items;
	}

	/**
	 * TextView内容变化后ScrollView自动滚到底部
	 */
	public static void autoScrollBottom(TextView tv, final ScrollView sv) {
		tv.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Scrolling is posted so it runs after the ScrollView has laid out the new text.
				// An immediate call would scroll to the old bottom.
				sv.post(new Runnable() {
					@Override
					public void run() {
						sv.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}
}
