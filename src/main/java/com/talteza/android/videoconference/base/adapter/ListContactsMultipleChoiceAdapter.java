/*
 * Binds contacts, including departments, into a multi-select list. Tapping a person's name or icon
 * opens DetailContactsActivity for that entry, while tapping the check box stores the new state in
 * isChecked and notifies an optional OnItemCheckedListener. Check boxes are clickable only after
 * the video library reports a successful init; before that they show the stored state with the
 * offline icon. setSelected and cancelSelected are shorthand for changeCheckedField with true or
 * false.
 */
package com.talteza.android.videoconference.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailContactsActivity;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

/**
 * 描述：联系人多选列表适配器
 */
public class ListContactsMultipleChoiceAdapter extends BasicAdapter<ContactsInfo>{
	private OnItemCheckedListener mOnItemCheckedListener;
	
	public ListContactsMultipleChoiceAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		TextView tvName = ViewHolder.get(v, R.id.contacts_name);
		ImageView iv = ViewHolder.get(v, R.id.iv_icon);
		// One listener instance serves both the name and the icon for this position.
		OnContactsClick click = new OnContactsClick(position);
		tvName.setOnClickListener(click);
		iv.setOnClickListener(click);
		
		CheckBox cb = ViewHolder.get(v, R.id.cb);
		cb.setVisibility(View.VISIBLE);
		tvName.setText(""+cInfo.dataName);
		// Unlike the group-creation adapter, every contact's box becomes clickable once init has
		// succeeded, whatever its status.
		if(MyApplication.getInstance().vidyoInitSuccess()){
			TaltezaUtil.showContactsIcon(iv, cInfo);
			cb.setChecked(cInfo.isChecked);
			cb.setOnClickListener(new ContactsOnCheckChangeListener(position));
			cb.setClickable(true);
		}else{
			cb.setChecked(cInfo.isChecked);
			cb.setOnClickListener(null);
			cb.setClickable(false);
			iv.setImageResource(R.drawable.ic_contacts_state_offline);
		}
		// Runs after the init branch, so the department icon replaces either the status icon or
		// the offline icon, and department rows lose the detail-page click handlers set above.
		if(cInfo.isDepartment()){
			iv.setImageResource(R.drawable.ic_contacts_depar);
			tvName.setOnClickListener(null);
			iv.setOnClickListener(null);
		}
	}

	@Override
	protected int setItemLayout() {
		return R.layout.item_rapid_convoke_conference;
	}
	
	/**改变列表的选中状态
	 * @param cInfo
	 * @param isChecked
	 */
	public void changeCheckedField(ContactsInfo cInfo,boolean isChecked){
		// Matches on dataId and stops at the first hit; the list is redrawn even when nothing
		// matched.
		for(int i=0;i<datas.size();i++){
			ContactsInfo cInfo2 = datas.get(i);
			if (cInfo2.dataId == cInfo.dataId) {
				cInfo2.isChecked = isChecked;
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	
	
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
	
	class OnContactsClick implements View.OnClickListener{
		int position;
		public OnContactsClick(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			ContactsInfo contactsInfo = datas.get(position);
			Intent intent = new Intent(getContext(), DetailContactsActivity.class);
			// The contact reaches the detail page under the "entity" extra.
			intent.putExtra("entity", contactsInfo);
			getContext().startActivity(intent);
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
	
	public void setSelected(ContactsInfo cInfo){
		changeCheckedField(cInfo, true);
	}
	
	public void cancelSelected(ContactsInfo cInfo){
		changeCheckedField(cInfo, false);
	}
}
