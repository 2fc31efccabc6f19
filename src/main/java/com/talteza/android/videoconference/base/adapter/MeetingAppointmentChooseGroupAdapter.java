/*
 * Lists contact groups with a checkbox each for picking groups, keeping the checked state in each
 * item's memberNum (1 checked, 0 not), which bindData reads back. A checkbox click writes
 * isChecked and memberNum, redraws and then tells the registered OnItemCheckedListener.
 * setSelected and cancelSelected let outside code change an item by matching dataId.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

public class MeetingAppointmentChooseGroupAdapter extends BasicAdapter<ContactsInfo> {

    private OnItemCheckedListener mOnItemCheckedListener;

    public MeetingAppointmentChooseGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int setItemLayout() {
        return R.layout.item_rapid_convoke_conference;
    }

    @Override
    protected void bindData(final View v, final ContactsInfo data, final int position) {
        TextView nameTextView = ViewHolder.get(v, R.id.contacts_name);
        ImageView imageView = ViewHolder.get(v, R.id.iv_icon);
        imageView.setImageResource(R.drawable.ic_contacts_group);
        final OnContactsClick onContactsClick = new OnContactsClick(position);
        nameTextView.setOnClickListener(onContactsClick);
        imageView.setOnClickListener(onContactsClick);

        final CheckBox cb = ViewHolder.get(v, R.id.cb);
        cb.setVisibility(View.VISIBLE);

        nameTextView.setText("" + data.dataName);
        // Only a memberNum of exactly 1 shows as checked; any other value shows unchecked.
        if(data.memberNum == 1){
            cb.setChecked(true);
        }else{
            cb.setChecked(false);
        }
        // A click listener is used instead of a checked-change listener, so the setChecked calls
        // made during binding do not fire it.
        cb.setOnClickListener(new ContactsOnCheckChangeListener(position));
        cb.setClickable(true);
    }

    class OnContactsClick implements View.OnClickListener {

        int position;

        public OnContactsClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
        }
    }

    class ContactsOnCheckChangeListener implements View.OnClickListener {

        private int position;

        public ContactsOnCheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            CheckBox cb = ((CheckBox) v);
            // By the time onClick runs the CheckBox has already toggled, so this is the new state.
            boolean isChecked = cb.isChecked();
            datas.get(position).isChecked = isChecked;
            datas.get(position).memberNum = isChecked?1:0;
            notifyDataSetChanged();

            if (mOnItemCheckedListener != null) {
                mOnItemCheckedListener.onItemChecked((CheckBox) v, datas.get(position), position, isChecked);
            }
        }
    }

    /**
     * Updates memberNum only, not isChecked, on the first item with the same dataId. If no item
     * matches, the list is still redrawn.
     */
    public void changeCheckedField(final ContactsInfo data,boolean isChecked){
        for (int i = 0 ; i< datas.size(); i++){
            final ContactsInfo contactsInfo = datas.get(i);
            if(contactsInfo.dataId == data.dataId){
                contactsInfo.memberNum = isChecked ? 1 : 0;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setSelected(ContactsInfo data){
        changeCheckedField(data,true);
    }

    public void cancelSelected(ContactsInfo data){
        changeCheckedField(data,false);
    }


    public void setOnItemCheckedListener(OnItemCheckedListener listener) {
        this.mOnItemCheckedListener = listener;
    }

    public interface OnItemCheckedListener {
        /**
         * buttonView is the CheckBox that was clicked, and isChecked is its state after the click.
         */
        public void onItemChecked(CompoundButton buttonView, ContactsInfo contactsInfo, int position, boolean isChecked);
    }

}
