/*
 * Shows second-level departments by name alone in a letter-sorted list, using the same item layout
 * and divider toggling as the first-level department list.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.view.azsortlistview.AZSortBasicAdapter;

/**
 * 描述：二级部门adapter
 */
public class ListDepartmentSecondAdapter extends AZSortBasicAdapter<ContactsInfo>{

	public ListDepartmentSecondAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		TextView tv = ViewHolder.get(v, R.id.department_name);
		// No member count is appended here, unlike the first-level list; dataName is passed as it
		// is.
		tv.setText(cInfo.dataName);
	}
	
	@Override
	protected void onSectionVisiable(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		line.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onSectionGone(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		// Hiding the line when the header is gone keeps a recycled row from showing a stale
		// divider.
		line.setVisibility(View.GONE);
	}
	
	@Override
	protected int setItemLayout() {
		return R.layout.item_departments;
	}

}
