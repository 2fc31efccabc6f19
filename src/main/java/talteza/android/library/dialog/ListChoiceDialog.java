/*
 * Shows a full-screen pop-up with a ListView of ChoiceItemInfo rows. Clicking a row marks it as
 * the only checked entry, calls the listener and, when dismissByItemClick is set, closes the
 * dialog. Tapping the dialog_list_choice view also closes it. The adapter is created in initView,
 * so addListData only works after the view has been set up.
 */
package talteza.android.library.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class ListChoiceDialog extends BasePopDialog {

	/**
	 * 是否在点击选项自动关闭
	 */
	public boolean dismissByItemClick = true;

	/**
	 * 是否启用内置checkbox图形
	 */
	public boolean checkMode = true;

	private ListView lv;

	private OnItemChoise callback;

	private ListChoiceAdapter adapter;

	public ListChoiceDialog(Context context) {
		super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public int setContentLayout() {
		return R.layout.dialog_list_choice;
	}

	@Override
	public void initView(View view) {
		lv = (ListView) view.findViewById(R.id.lv);
		adapter = new ListChoiceAdapter(mContext);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ChoiceItemInfo tag = (ChoiceItemInfo) parent
						.getItemAtPosition(position);
				// The selection is updated before the callback runs, so the listener already sees
				// the new checked state.
				adapter.choiseItem(tag);
				if (callback != null) {
					callback.onChoised(tag, position);
				}
				if (dismissByItemClick) {
					dismiss();
				}
			}
		});

		// Any click on this view closes the dialog, whatever was chosen.
		ViewUtil.setOnClickListener(view, R.id.dialog_list_choice,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	public void addListData(List<ChoiceItemInfo> dataList) {
		adapter.refreshDataAndNotifyDataSetChanged(dataList);
	}

	public void setOnChoiseListener(OnItemChoise callback) {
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
		protected void bindData(View convertView, ChoiceItemInfo item,
				int position) {
			TextView tv = ViewHolder.get(convertView, R.id.tv_text);
			tv.setText(item.text);
			ImageView iv = ViewHolder.get(convertView, R.id.iv);
			// The tick shows only when checkMode is on and the item is checked.
			iv.setVisibility(checkMode && item.isChecked?View.VISIBLE:View.GONE);
		}

		public void choiseItem(ChoiceItemInfo item) {
			for (int i = 0; i < datas.size(); i++) {
				ChoiceItemInfo it = datas.get(i);
				// Matching is by text, not by identity: for rows "A", "B", "A", clicking either
				// "A" checks both rows and unchecks "B".
				if (it.text.equals(item.text)) {
					it.isChecked = true;
					continue;
				} else{
					it.isChecked = false;
				}
			}
			notifyDataSetChanged();
		}
	}

}
