/*
 * Hosts a local-contact list fragment and adds a collapsible search panel to the title area. The
 * panel narrows the fragment's list by keyword. Every text change and every search-button press
 * goes through queryData. For an empty key, queryData restores the full list. For any other key,
 * it applies KeywordDataFilter and hands the matches back to the fragment. The panel's back
 * control hides the keyboard, hides the panel and clears the text. Clearing the text fires the
 * watcher, which restores the full list.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.fragment.SelectLocalContactFragment;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.thread.IDataFilter;
import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 选择本地联系人
 * 
 * 
 */
public class SelectLocalContactActivity extends BaseFragmentStructureActivity {
	private EditText et;

	private ViewGroup searchLayout;

	/**
	 * The same object as initialFragment, cast to its concrete type in process; queryData depends
	 * on it being set there.
	 */
	SelectLocalContactFragment fragment;

	@Override
	protected Fragment setInitialFragment() {
		return new SelectLocalContactFragment();
	}

	@Override
	public void process() {
		fragment = (SelectLocalContactFragment) initialFragment;
		setExtendTitleLayout(R.layout.layout_title_rapid_convoke_contacts_search);
		ViewUtil.gone(this, R.id.tv_rapid_appointment);
		searchLayout = (ViewGroup) findViewById(R.id.layout_search);
		// The panel starts hidden, and only the title's search button reveals it.
		searchLayout.setVisibility(View.GONE);
		ViewUtil.setOnClickListener(searchLayout, R.id.fl_back, onClick);
		ViewUtil.setOnClickListener(searchLayout, R.id.btn_search, onClick);
		et = (EditText) findViewById(R.id.et);
		et.addTextChangedListener(watcher);
		ViewUtil.setOnClickListener(this, R.id.tv_search_btn,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Acts only while the panel is hidden, so repeated taps do not refocus the
						// field or reopen the keyboard.
						if (searchLayout.getVisibility() == View.GONE) {
							searchLayout.setVisibility(View.VISIBLE);
							et.requestFocus();
							InputMethodUtil.showInputMethod(SelectLocalContactActivity.this);
						}
					}
				});
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.fl_back) {
				InputMethodUtil.dismissInputMethod(SelectLocalContactActivity.this);
				searchLayout.setVisibility(View.GONE);
				// Emptying the text fires the watcher, which restores the full list.
				et.setText("");
			} else if (v.getId() == R.id.btn_search) {
				String s = et.getText().toString();
				queryData(s);
			}
		}
	};

	private SimpleTextWatcher watcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Null and empty text both lead to a full-list restore in queryData.
			String key = s == null ? null : s.toString();
			if (TextUtils.isEmpty(key))
				queryData(null);
			else
				queryData(key);
		}
	};

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_select_mobile_contact_title;
	}

	/**
	 * Matches a contact when dataName is non-empty and contains the keyword as typed, in all lower
	 * case, or in all upper case. Mixed case is not folded: keyword "Li" matches names containing
	 * "Li", "li" or "LI", but not "lI".
	 */
	class KeywordDataFilter implements IDataFilter<ContactsInfo> {
		String keyword;

		public void setKeyword(String s) {
			this.keyword = s;
		}

		@Override
		public boolean filter(ContactsInfo data) {
			return !TextUtils.isEmpty(data.dataName) && (data.dataName.contains(keyword)
					|| data.dataName.contains(keyword.toLowerCase())
					|| data.dataName.contains(keyword.toUpperCase()));
		}

	}

	/**
	 * A single shared instance; each query overwrites its keyword before filtering.
	 */
	KeywordDataFilter dataFilter = new KeywordDataFilter();

	/**
	 * Example: key "" restores the full list. Key "ab" sets the keyword, shows a "no result" toast
	 * when nothing matches, and then shows the filtered list, which may be empty.
	 */
	private void queryData(String key) {
		if (TextUtils.isEmpty(key)) {
			fragment.recoveryFullData();
		} else {
			dataFilter.setKeyword(key);
			if (fragment.filter(dataFilter).isEmpty()) {
				TaltezaUtil.showToast("无结果");
			}
			fragment.recoveryFilterData(fragment.filter(dataFilter));
		}
	}

}
