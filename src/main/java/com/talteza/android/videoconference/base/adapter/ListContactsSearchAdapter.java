/*
 * Renders contact search results on a white background, each row with a name, a status icon and a
 * check box drawn with a favourite-style selector. The box's shown state comes from bindFlag. A
 * tap writes the new state to isChecked and passes it to an optional OnItemCheckedListener, and
 * changeCheckedField sets isChecked by dataId and redraws.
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
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;

/**
 * 描述：联系人查询页面使用的适配器
 */
public class ListContactsSearchAdapter extends BasicAdapter<ContactsInfo>{

	private OnItemCheckedListener mOnItemCheckedListener;
	
	public ListContactsSearchAdapter(Context context) {
		super(context);
	}
	
	@Override
	protected void bindData(View v, ContactsInfo cInfo, int position) {
		// The background is set on every bind, so every row is white regardless of the layout or a
		// previous use of the view.
		v.setBackgroundColor(mctx.getResources().getColor(R.color.white));
		TextView tvName = ViewHolder.get(v, R.id.contacts_name);
		tvName.setText(""+cInfo.dataName);
		ImageView iv = ViewHolder.get(v, R.id.iv_icon);
		TaltezaUtil.showContactsIcon(iv, cInfo);
		CheckBox cb = ViewHolder.get(v, R.id.cb);
		cb.setButtonDrawable(this.mctx.getResources().getDrawable(R.drawable.selector_cb_fav_50));
		cb.setVisibility(View.VISIBLE);
		// Any nonzero bindFlag shows the box as checked; isChecked is not read when binding.
		cb.setChecked(cInfo.bindFlag != 0);
		// A new listener is bound each time with the current position, so a recycled box reports
		// the row it now shows.
		cb.setOnClickListener(new ContactsOnCheckChangeListener(position));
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
		// Stops at the first contact with a matching dataId and redraws even when none matched.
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
	
	public interface OnItemCheckedListener{
		void onItemChecked(CompoundButton buttonView,ContactsInfo cInfo,int position,boolean isChecked);
	}
	
	/**
	 * @param mOnItemCheckedListener the mOnItemCheckedListener to set
	 */
	public void setOnItemCheckedListener(OnItemCheckedListener mOnItemCheckedListener) {
		this.mOnItemCheckedListener = mOnItemCheckedListener;
	}
}
