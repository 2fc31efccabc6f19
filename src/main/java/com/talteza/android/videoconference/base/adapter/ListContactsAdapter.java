/*
 * Shows contacts in a letter-sorted list, each with a name and a status icon chosen by
 * TaltezaUtil.showContactsIcon. A divider line under the section letter is shown or hidden as the
 * sorting base adapter reports whether the row's section header is visible.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.view.azsortlistview.AZSortBasicAdapter;

/**
 * 描述：通讯录列表适配器
 */
public class ListContactsAdapter extends AZSortBasicAdapter<ContactsInfo> {

	public ListContactsAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		TextView tv = ViewHolder.get(v, R.id.contacts_name);
		// Concatenating with "" turns a null dataName into the text "null".
		tv.setText(""+cInfo.dataName);
		ImageView iv = ViewHolder.get(v, R.id.iv_icon);
		TaltezaUtil.showContactsIcon(iv, cInfo);
	}

	@Override
	protected void onSectionVisiable(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		line.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onSectionGone(View v, ContactsInfo cInfo, int position) {
		View line = ViewHolder.get(v, R.id.az_sort_item_letter_bottom_line);
		// Hiding the line when there is no header keeps a recycled row from showing a leftover
		// divider.
		line.setVisibility(View.GONE);
		
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_contacts;
	}

}
