/*
 * Binds contacts into a letter-sorted multi-select list used when creating a group. Each check box
 * reflects the contact's isChecked flag. A box is clickable only after the video library reports a
 * successful init, and only for contacts whose status is 1. A click writes the new state back into
 * the data list and forwards it to an optional OnItemCheckedListener, while changeCheckedField
 * lets outside code set the flag by dataId and redraw.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.ViewHolder;
import talteza.android.library.view.azsortlistview.AZSortBasicAdapter;

/**
 * 描述：创建Group时使用适配器
 */
public class CreateGroupListContactsMultipleChoiceAdapter extends AZSortBasicAdapter<ContactsInfo> {
	/**
	 * Optional; when it is null, clicks still update the data but nobody is notified.
	 */
	private OnItemCheckedListener mOnItemCheckedListener;
	
	public CreateGroupListContactsMultipleChoiceAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		TextView tvName = ViewHolder.get(v, R.id.contacts_name);
		ImageView iv = ViewHolder.get(v, R.id.iv_icon);
		CheckBox cb = ViewHolder.get(v, R.id.cb);
		cb.setVisibility(View.VISIBLE);
		tvName.setText(""+cInfo.dataName);
		// Until the video library reports a successful init, every check box is unclickable and
		// shows the offline icon.
		if(MyApplication.getInstance().vidyoInitSuccess()){
			// dataStatus is parsed from a string here, and a value that is not a whole number
			// throws NumberFormatException.
			int state = Integer.valueOf(cInfo.dataStatus);
			TaltezaUtil.showContactsIcon(iv, cInfo);
			cb.setChecked(cInfo.isChecked);
			// 只有状态为1的联系人可以勾选
			if(state == 1){
				cb.setOnClickListener(new ContactsOnCheckChangeListener(position));
				cb.setClickable(true);
			}else{
				cb.setOnClickListener(null);
				cb.setClickable(false);
			}
		}else{
			cb.setChecked(cInfo.isChecked);
			cb.setOnClickListener(null);
			cb.setClickable(false);
			iv.setImageResource(R.drawable.ic_contacts_state_offline);
		}
		
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_contacts;
	}
	
	
	/**改变列表的选中状态
	 * @param cInfo
	 * @param isChecked
	 */
	public void changeCheckedField(ContactsInfo cInfo,boolean isChecked){
		// Stops at the first contact with the same dataId; the list is redrawn even when none
		// matches.
		for(int i=0;i<datas.size();i++){
			ContactsInfo cInfo2 = datas.get(i);
			if (cInfo2.dataId == cInfo.dataId) {
				cInfo2.isChecked = isChecked;
				break;
			}
		}
		notifyDataSetChanged();
		
	}
	
	
	/**
	 * This is a click listener rather than a change listener, so it fires only on user taps and
	 * not on the setChecked calls made during binding; by then the box already holds its toggled
	 * state.
	 */
	class ContactsOnCheckChangeListener implements View.OnClickListener{
		private int position;
		
		public ContactsOnCheckChangeListener(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox) v;
			boolean isChecked = cb.isChecked();
			datas.get(position).isChecked = isChecked;
			if(mOnItemCheckedListener != null){
				mOnItemCheckedListener.onItemChecked(cb, datas.get(position), position, isChecked);
			}
		}
		
	}
	
	public interface OnItemCheckedListener{
		void onItemChecked(CompoundButton buttonView,ContactsInfo cInfo,int position,boolean isChecked);
	}
	
	/**
	 * @param mOnItemCheckedListener
	 *            the mOnItemCheckedListener to set
	 */
	public void setOnItemCheckedListener(OnItemCheckedListener mOnItemCheckedListener) {
		this.mOnItemCheckedListener = mOnItemCheckedListener;
	}
}
