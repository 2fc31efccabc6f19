/*
 * Shows a full-screen floating list of text choices, with a check icon on the picked row and an
 * optional dot on any row. initView attaches the adapter, and addListData supplies the rows.
 * showDot and dismissDot toggle the dot on the first row whose value equals the given string. Each
 * row's root view gets a click listener during binding: it checks that row, informs the listener,
 * and closes the dialog unless dismissByItemClick is false.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.dialog.BaseGlobalPopDialog;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class ListChoiceFloatDialog extends BaseGlobalPopDialog {

	private OnItemChoise callback;
	public boolean dismissByItemClick = true;
	public boolean checkMode = true;

	public ListChoiceFloatDialog(Context context) {
		super(context,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private ListView lv;
	private ListChoiceAdapter adapter;
	
	@Override
	public void initView(View rootView) {
		lv = (ListView) rootView.findViewById(R.id.lv);
		adapter = new ListChoiceAdapter(mContext);
		lv.setAdapter(adapter);

		// A click on the view with this id closes the dialog without calling the listener.
		ViewUtil.setOnClickListener(rootView, R.id.dialog_list_choice,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public void showDot(String itemValue){
		setItemFlag(itemValue, true);
	}
	
	public void dismissDot(String itemValue){
		setItemFlag(itemValue, false);
	}
	
	/**
	 * Stops at the first row whose value matches. If no row matches, nothing changes, but the list
	 * is still redrawn.
	 */
	public void setItemFlag(String itemValue,boolean flag){
		List<ChoiceItemInfo> list = adapter.getDatas();
		for(ChoiceItemInfo ci:list){
			if(ci.value.equals(itemValue)){
				ci.flag = flag;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void addListData(List<ChoiceItemInfo> list){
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
		protected void bindData(View view, ChoiceItemInfo data, final int position) {
			TextView tv = ViewHolder.get(view, R.id.tv_text);
			tv.setText(data.text);
			ImageView iv = ViewHolder.get(view, R.id.iv);
			iv.setVisibility(checkMode&&data.isChecked ? View.VISIBLE : View.GONE);
			
			View bt = ViewHolder.get(view, R.id.layout_root);
			// A new listener is set each time the row is bound, capturing that row's position. The
			// click then reads whatever data sits at that position in the adapter.
			bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChoiceItemInfo data = getDatas().get(position);
					choiseItem(data);
					if(callback != null){
						callback.onChoised(data, position);
					}
					if(dismissByItemClick)
						dismiss();
					
				}
			});

			// The dot follows the flag that setItemFlag sets, independently of the check icon.
			View dot = ViewHolder.get(view, R.id.v_chat_dot);
			dot.setVisibility(data.flag ? View.VISIBLE : View.GONE);
		}
		
		/**
		 * Checks every row whose text equals the chosen text, clears the rest, and then redraws
		 * the list.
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
