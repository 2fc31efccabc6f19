/*
 * Shows a full-screen popup list of text choices, marks the picked row with a check icon and
 * reports the pick to a listener. initView must have run before rows are added. addListData
 * supplies the rows and also attaches the adapter. Choosing a row checks every row whose text
 * equals the chosen text and unchecks the rest, calls the listener, and closes the dialog unless
 * dismissByItemClick is false.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.dialog.BasePopDialog;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class ListChoiceDialog extends BasePopDialog {

	private OnItemChoise callback;
	/**
	 * When false, picking a row keeps the dialog open. Setting checkMode below to false hides
	 * every check icon, whatever isChecked holds.
	 */
	public boolean dismissByItemClick = true;
	public boolean checkMode = true;

	public ListChoiceDialog(Context context) {
		super(context,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
  private View headerView;

	private ListView lv;
	private ListChoiceAdapter adapter;

	@Override
	public void initView(View rootView) {
		lv = (ListView) rootView.findViewById(R.id.lv);
		adapter = new ListChoiceAdapter(mContext);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {
				// A header added with addHeaderView(View) has no data object, so clicking it
				// yields null and is ignored. pos counts headers, so the listener receives the
				// list-view position rather than the adapter index.
				ChoiceItemInfo ci = (ChoiceItemInfo) parent.getItemAtPosition(pos);
				if(ci == null)
				return;
				adapter.choiseItem(ci);
				if(callback != null){
					callback.onChoised(ci, pos);
				}
				if(dismissByItemClick)
				dismiss();
			}
		});
		
		// A click on the view with this id closes the dialog without calling the listener.
		ViewUtil.setOnClickListener(rootView, R.id.dialog_list_choice,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void addHeaderView(View view) {
		lv.addHeaderView(view);
	}
	
	/**
	 * The adapter is attached here, not in initView, so the list shows nothing until this is first
	 * called.
	 */
	public void addListData(List<ChoiceItemInfo> list){
		lv.setAdapter(adapter);
		adapter.refreshDataAndNotifyDataSetChanged(list);
	}
	/**
	 * Empties the list passed in before handing it to the adapter, so the caller's own list is
	 * left empty too.
	 */
	public void clearListData(List<ChoiceItemInfo> list) {
		list.clear();
		adapter.refreshDataAndNotifyDataSetChanged(list);
	}

	public void setOnChoiseListener(OnItemChoise callback){
		this.callback = callback;
	}

	class ListChoiceAdapter extends BasicAdapter<ChoiceItemInfo> {
		public ListChoiceAdapter(Context context) {
			super(context);
		}
		@Override
		protected int setItemLayout() {
			return R.layout.item_list_choice;
		}

		@Override
		protected void bindData(View view, ChoiceItemInfo data, int position) {
			TextView tv = ViewHolder.get(view, R.id.tv_text);
			tv.setText(data.text);
			
			ImageView iv = ViewHolder.get(view, R.id.iv);
			iv.setVisibility(checkMode&&data.isChecked ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * Matches by text, not identity. Two rows with equal text are both checked, and the whole
		 * list is redrawn afterwards.
		 */
		public void choiseItem(ChoiceItemInfo ci){
			for(int i = 0;i < this.datas.size();i++){
				ChoiceItemInfo c2 = this.datas.get(i);
				if(c2.text.equals(ci.text)){
					c2.isChecked = true;
				}else{
					c2.isChecked = false;
				}
				
			}
			this.notifyDataSetChanged();
		}
		
	}

	@Override
	public int setContentLayout() {
		return R.layout.dialog_list_choice;
	}

}
