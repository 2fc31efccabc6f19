/*
 * Renders recent conversations as swipeable rows showing name, icon, unread badge and newest
 * message text. Binding a row with no unread messages also scans every entry in datas. If no entry
 * has unread messages, it resets the shared NewMessageCounter. That counter is therefore reset
 * from the view-binding path, each time such a row is drawn.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.view.slideitemview.BaseSlideItemAdapter;
import talteza.android.library.view.slideitemview.SlideItemView;

public class ListLatelyChatAdapter extends BaseSlideItemAdapter<ContactsInfo> {

    public ListLatelyChatAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_lately_chat;
    }

    @Override
    protected void bindData(SlideItemView view, ContactsInfo item, int position) {

        ViewGroup layout_item = ViewHolder.get(view , R.id.layout_item);
        // topFlag 0 uses the normal background; any other value, not only 1, selects the top-flag
        // background.
        if(item.topFlag == 0){
            layout_item.setBackgroundResource(R.drawable.selector_list_item_bg_blue);
        }
        else {
            layout_item.setBackgroundResource(R.drawable.selector_list_item_bg_blue_topflagtrue);
        }
        ViewHolder.<TextView>get(view, R.id.contacts_name).setText(item.dataName + "");
        ImageView imageView = ViewHolder.get(view, R.id.iv_icon);
        // Comparing from the literal keeps a null dataClfy on the contact-icon branch, while group
        // conversations always get the fixed group drawable.
        if("group".equals(item.dataClfy)){
            imageView.setImageResource(R.drawable.ic_contacts_group);
        }else{
            TaltezaUtil.showContactsIcon(imageView, item);
        }

        TextView tv_new_msg_num = ViewHolder.get(view, R.id.tv_new_msg_num);
        // The count text is set even when it is zero because the badge is hidden below in that
        // case.
        tv_new_msg_num.setText(item.extNum + "");
        if(item.extNum > 0){
            tv_new_msg_num.setVisibility(View.VISIBLE);
        }
        else {
            // The shared new-message counter is reset only when no row in the list has unread
            // messages.
            boolean anyUnread = false;
            // With |= the scan simply covers every entry, e.g. unread counts 0, 2, 0 give true, so
            // the counter is left alone.
            for (ContactsInfo info : datas) {
                anyUnread |= info.extNum > 0;
            }
            if (!anyUnread) {
                NewMessageCounter.getInstance().initNewMsgCount();
            }
            tv_new_msg_num.setVisibility(View.GONE);
        }

        TextView tv_newest_message = ViewHolder.get(view, R.id.tv_newest_message);
        if(!TextUtils.isEmpty(item.extText)){
            tv_newest_message.setText(item.extText);
            tv_newest_message.setVisibility(View.VISIBLE);
        }
        else{
            // INVISIBLE rather than GONE keeps the space this line takes in the row layout.
            tv_newest_message.setVisibility(View.INVISIBLE);
        }

        TextView tv_del = ViewHolder.get(view, R.id.tv_del);
        // The delete button in the slide layout only shows the in-development toast; it removes
        // nothing from datas.
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaltezaUtil.showToastDeveloping(getContext());
            }
        });
    }

    @Override
    protected int setOprateItemLayoutId() {
        return R.layout.layout_slide_op;
    }
}
