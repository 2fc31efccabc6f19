/*
 * List adapter base that inflates one item layout, taken from setItemLayout in the constructor,
 * and leaves binding to the subclass. It shows either the full datas list or, after filterData,
 * the filtered rows in queryData. The showFilterData flag decides which list getCount, getItem and
 * getView read, and any add or refresh switches back to the full list. getView throws if bindData
 * leaves the row without a tag.
 */
package talteza.android.library.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.thread.IDataFilter;
import talteza.android.library.utils.ViewHolder;

/**
 * 数据适配器框架基类
 * @param <T>
 */
public abstract class BasicAdapter <T> extends BaseAdapter {

	protected List<T> datas;
	
	protected int layoutId;
	
	protected Context mctx;
	
	protected List<T> queryData = new ArrayList<T>();
	
	private boolean showFilterData = false;
	
	public Context getContext() {
		return mctx;
	}

	public List<T> getDatas() {
		return datas;
	}

	public BasicAdapter(Context ctx) {
		this.mctx = ctx;
		this.datas = new ArrayList<T>();
		// setItemLayout runs inside the base constructor, before the subclass's field
		// initializers, so it should return a constant layout id rather than read subclass fields.
		layoutId = setItemLayout();
	}
	
	public BasicAdapter(Context ctx, List<T> datas) {
		this.mctx = ctx;
		this.datas = datas;
		layoutId = setItemLayout();
	}
	
	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
	
	@Override
	public int getCount() {
		if (showFilterData) {
			return queryData.isEmpty() ? 0 : queryData.size();
		}
		// A null datas list, which the second constructor allows, counts as zero rows.
		return datas == null||datas.isEmpty() ? 0 : datas.size();
	}

	@Override
	public Object getItem(int index) {
		return (showFilterData ? queryData : datas).get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T data = (showFilterData ? queryData : datas).get(position);
		if (convertView == null)
			convertView = LayoutInflater.from(mctx).inflate(layoutId, null);
		bindData(convertView, data, position);
		if (convertView.getTag() == null) { //bindData中须通过get(...)获取组件，由它设置Tag
			throw new NullPointerException("bindData中请调用ViewHolder的get静态方法去实例化组件");
		}
		return convertView;
	}
	
	protected abstract int setItemLayout();
	
	protected abstract void bindData(View v, T t, int position);
	
	public void refreshDataAndNotifyDataSetChanged(List<? extends T> ls) {
		// A null or empty list is ignored, so this cannot empty the adapter. clearDatas empties it
		// but does not notify.
		if (ls == null || ls.isEmpty()) {
			return;
		}
		datas.clear();
		datas.addAll(ls);
		showFilterData = false;
		notifyDataSetChanged();
	}
	
	public void addDataAndNotifyDataSetChanged(List<? extends T> ls) {
		if (ls == null || ls.isEmpty()) {
			return;
		}
		datas.addAll(ls);
		showFilterData = false;
		notifyDataSetChanged();
	}
	
	public void addDataAndNotifyDataSetChanged(T t) {
		if (t == null) {
			return;
		}
		datas.add(t);
		showFilterData = false;
		notifyDataSetChanged();
	}
	
	public BasicAdapter clearDatas() {
		datas.clear();
		return this;
	}
	
	public List<T> filterData(IDataFilter<T> filter) {
		queryData.clear();
		// Filtering always scans the full datas list, so successive filters do not stack.
		for (T t : datas) {
			if (filter.filter(t)) {
				queryData.add(t);
			}
		}
		showFilterData = true;
		notifyDataSetChanged();
		return queryData;
	}
	
	public void recoveryFullData() {
		queryData.clear();
		showFilterData = false;
		notifyDataSetChanged();
	}
	
	/**
	 * 替代ViewHolder作用方式<br/>
	 * @param view
	 * @param id
	 * @return
	 */
	public <V extends View> V get(View view, int id) {
		return ViewHolder.get(view, id);
	}
}
