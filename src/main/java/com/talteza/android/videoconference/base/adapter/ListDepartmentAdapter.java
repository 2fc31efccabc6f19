/*
 * Shows departments with their member count in a letter-sorted list. A divider under the section
 * letter is shown or hidden as the sorting base adapter reports whether the row's section header
 * is visible.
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
 * 描述：联系人界面部门列表适配器
 */
public class ListDepartmentAdapter extends AZSortBasicAdapter<ContactsInfo> {

	public ListDepartmentAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		TextView tv = ViewHolder.get(v, R.id.department_name);
		// Builds, for example, "Sales ( 12人 )" from dataName "Sales" and dataNum 12; a null field
		// prints as "null".
		tv.setText(cInfo.dataName + " ( " + cInfo.dataNum + "人 )");
	}
	
	@Override
	protected void onSectionVisiable(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		line.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onSectionGone(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		// Hiding the line when there is no header keeps a recycled row from showing a stale
		// divider.
		line.setVisibility(View.GONE);
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_departments;
	}

}
