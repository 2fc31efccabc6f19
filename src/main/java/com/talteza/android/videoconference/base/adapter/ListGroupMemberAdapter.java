/*
 * Shows group members as a plain, non-swipeable list, each row holding the member's name and the
 * icon drawn by TaltezaUtil.showContactsIcon from the same ContactsInfo.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

public class ListGroupMemberAdapter extends BasicAdapter<ContactsInfo> {

    public ListGroupMemberAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_contacts;
    }

    @Override
    protected void bindData(View view, ContactsInfo item, int position) {

        // Appending "" turns a null dataName into the text "null" instead of throwing.
        ViewHolder.<TextView>get(view, R.id.contacts_name).setText(item.dataName + "");
        TaltezaUtil.showContactsIcon(ViewHolder.<ImageView> get(view ,R.id.iv_icon), item);

    }
}
