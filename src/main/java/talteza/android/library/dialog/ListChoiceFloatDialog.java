/*
 * Shows a list pop-up on BaseGlobalPopDialog that works like the list choice dialog, with two
 * differences. Each row handles its own click through a listener attached in bindData, instead of
 * a ListView item listener. Each row can also show a red dot driven by its flag, which is set by
 * matching value. Clicking a row checks it by text, calls the listener and, when
 * dismissByItemClick is set, closes the dialog. The adapter exists only after initView has run.
 */
package talteza.android.library.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;

public class ListChoiceFloatDialog extends BaseGlobalPopDialog {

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

	public ListChoiceFloatDialog(Context context) {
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

		ViewUtil.setOnClickListener(view, R.id.dialog_list_choice,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * 显示红点
	 */
	public void showDot(String value) {
		// Turns on the dot for the first item whose value equals the given value.
		setItemFlag(value, true);
	}

	/**
	 * 关闭红点
	 */
	public void dismissDot(String value) {
		setItemFlag(value, false);
	}

	/**
	 * 设置对应数据的flag
	 */
	public void setItemFlag(String value, boolean flag) {
		// Only the first item with a matching value changes; when nothing matches, the list is
		// still redrawn without any change.
		for (ChoiceItemInfo info : adapter.getDatas()) {
			if (info.value.equals(value)) {
				info.flag = flag;
				break;
			}
		}
		// 通知更新
		adapter.notifyDataSetChanged();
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
				final int position) {
			TextView tv = ViewHolder.get(convertView, R.id.tv_text);
			tv.setText(item.text);
			ImageView iv = ViewHolder.get(convertView, R.id.iv);
			iv.setVisibility(checkMode && item.isChecked?View.VISIBLE:View.GONE);

			// 选项目框事件
			ViewHolder.get(convertView, R.id.layout_root).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 根据位置选择数据
							ChoiceItemInfo tag = (ChoiceItemInfo) getDatas()
									.get(position);
							// 选择
							choiseItem(tag);
							if (callback != null) {
								callback.onChoised(tag, position);
							}
							if (dismissByItemClick) {
								dismiss();
							}
						}
					});
			// The dot view is shown or hidden on every bind, so a recycled row does not keep a dot
			// from an earlier item.
			ViewHolder.get(convertView, R.id.v_chat_dot).setVisibility(
					item.flag ? View.VISIBLE : View.GONE);
		}

		public void choiseItem(ChoiceItemInfo item) {
			for (int i = 0; i < datas.size(); i++) {
				ChoiceItemInfo it = datas.get(i);
				// Matching is by text, so all rows that share the clicked row's text end up
				// checked.
				if (it.text.equals(item.text)) {
					it.isChecked = true;
					continue;
				} else {
					it.isChecked = false;
				}
			}
			notifyDataSetChanged();
		}
	}
}
