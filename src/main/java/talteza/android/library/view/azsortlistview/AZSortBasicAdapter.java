/*
 * Adapter base that keeps its items sorted by a one-letter key and shows a letter header above the
 * first row of each letter. Each update builds a new list, re-keys and sorts it in
 * initSortLettersAndSort on a ThreadUtil worker, then swaps the result into datas and notifies. A
 * section is identified by the char code of a key's first character. getSectionForPosition and
 * getPositionForSection map rows to the first row with the same letter. getView uses that to
 * decide header visibility, and the side bar and AZSortListView use it to jump.
 */
package talteza.android.library.view.azsortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talteza.android.library.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.function.TaltezaException;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewHolder;

public abstract class AZSortBasicAdapter<T extends AZSortBaseBean> extends BasicAdapter<T> implements SectionIndexer {

    private String defaultLetter = "#";
    private AZComparator mAZComparator = new AZComparator();
    /**
     * The comparator places this key before every other key, while defaultLetter "#" goes after
     * every other key.
     */
    public String favoriteLeftter = "☆"; // 收藏的字母

    public AZSortBasicAdapter(Context context) {
        super(context);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = datas.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mctx).inflate(layoutId, null);
        }
        TextView textView = (TextView) ViewHolder.get(convertView, R.id.az_sort_item_letter_textview);
        if (textView == null) {
            throw new TaltezaException(
                    "要实现AZSortBasicAdapter必须在布局中要添加id为az_sort_item_letter_textview的TextView组件，以显示以A-Z命名的的Section栏");
        }
        // A row shows its header only when it is the first row with its letter. With keys A, A, B,
        // rows 0 and 2 show it and row 1 hides it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(favoriteLeftter.equals(item.getSortLetters()) ? favoriteLeftter : item.getSortLetters());
            // 字母部分可见的时候，子类可以进行一些操作。 如设置视图的Margin。
            onSectionVisiable(convertView, item, position);
        } else {
            textView.setVisibility(View.GONE);
            // 字母部分不可见的时候，子类可以进行一些操作。如反向设置可见时LayoutParam的操作。
            onSectionGone(convertView, item, position);
        }
        // 绑定各个视图的数据
        bindData(convertView, item, position);
        // bindData must leave a tag on the view, for example through ViewHolder.get; a view
        // without one is rejected with NullPointerException.
        if (convertView.getTag() == null) {
            throw new NullPointerException("bindData中请调用ViewHolder的get静态方法去实例化组件");
        } else {
            return convertView;
        }
    }

    /**
     * 当Section字母视图显示的时候调用。子类可以自己设置其他视图的状态。
     *
     * @param convertView
     * @param item
     * @param position
     */
    protected void onSectionVisiable(View convertView, T item, int position) {
    }

    /**
     * 当Section字母视图不显示的时候调用。子类可以自己设置其他视图的状态。
     *
     * @param convertView
     * @param item
     * @param position
     */
    protected void onSectionGone(View convertView, T item, int position) {

    }

    /**
     * 为每个数据初始化排序字母，并按a-z排序。<br/>
     * 会在工作线程中被调用。
     *
     * @return 返回处理过的排序
     */
    public List<? extends T> initSortLettersAndSort(final List<? extends T> newDatas) {
        // Items are not copied, so this changes the keys of the same objects that datas may still
        // be showing.
        for (int i = 0; i < newDatas.size(); i++) {
            // 每个sort对象调用setSortLetters。然后去做拼音和String的处理。就把复杂的事情丢给每次更新的对象去做了
            // 省去了对Array的整体处理
            newDatas.get(i).initSortLetters(defaultLetter);
        }
        // 根据a-z进行排序源数据
        Collections.sort(newDatas, mAZComparator);
        // The returned list is the argument itself, now sorted in place.
        return newDatas;
    }

    /**
     * 每次重新修改datas之后，在工作线程中排序，完成后刷新ui
     *
     * @param newDatas
     */
    @Override
    public void refreshDataAndNotifyDataSetChanged(final List<? extends T> newDatas) {
        // datas is replaced only in workThreadIsDone, so the shown list keeps its old order until
        // sorting finishes. The worker sorts a copy, which may be given datas itself.
        final List<T> copy = new ArrayList<T>(newDatas);
        ThreadUtil.SyncInterface<List<? extends T>> syncInterface = new ThreadUtil.SyncInterface<List<? extends T>>() {

            @Override
            public List<? extends T> runInWorkThread() {
                return initSortLettersAndSort(copy);
            }

            @Override
            public void workThreadIsDone(List<? extends T> result) {
                // The contents of datas are replaced in place rather than assigning a new list to
                // the field.
                datas.clear();
                datas.addAll(result);
                notifyDataSetChanged();
            }
        };
        ThreadUtil.syncRun(syncInterface).startThread();
    }

    @Override
    public void addDataAndNotifyDataSetChanged(List<? extends T> newDatas) {
        // 首先将datas的内容都加到里面去
        final List<T> merged = new ArrayList<T>(this.datas);
        // New items go after the current ones, and the whole merged list is re-keyed and
        // re-sorted, not just the new part.
        merged.addAll(newDatas);
        // 再在副本中操作数据，使其按a-z排序，完成后替换datas
        ThreadUtil.SyncInterface<List<? extends T>> syncInterface = new ThreadUtil.SyncInterface<List<? extends T>>() {

            @Override
            public List<? extends T> runInWorkThread() {
                return initSortLettersAndSort(merged);
            }

            @Override
            public void workThreadIsDone(List<? extends T> result) {
                datas.clear();
                datas.addAll(result);
                notifyDataSetChanged();
            }
        };
        ThreadUtil.syncRun(syncInterface).startThread();
    }

    /**
     * The replacement is used from the next sort onward. It must be an AZComparator, so it has to
     * subclass this inner class.
     */
    public void setDataComparator(final AZComparator azComparator) {
        this.mAZComparator = azComparator;
    }

    /**
     * datas 根据a-z进行排序 的比较器
     */
    class AZComparator implements Comparator<AZSortComparable> {
        @Override
        public int compare(AZSortComparable o1, AZSortComparable o2) {
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            }
            // Equal keys come first, then favorite always before and default always after,
            // otherwise String order. For keys "B", "☆" and "#", the order is ☆, B, #.
            if (o1.getSortLetters().equals(favoriteLeftter) || o2.getSortLetters().equals(defaultLetter)) {
                return -1;
            } else if (o1.getSortLetters().equals(defaultLetter) || o2.getSortLetters().equals(favoriteLeftter)) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the char code, not a 0-based index; "B" gives 66.
        return datas.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A linear scan returns the first row whose key starts with that char, or -1 when none
        // does. After sorting, that is the top row of the section.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = datas.get(i).getSortLetters().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section labels are given; lookups here go through the letter's char code instead.
        return null;
    }
}
