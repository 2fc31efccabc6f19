/*
 * Builds list rows as SlideItemView wrappers that hold the subclass's content layout and an
 * operation layout, and keeps at most one row slid open. getView creates or reuses the wrapper,
 * registers this adapter as the row's slide listener and hands the row to the subclass's bindData.
 * onSlide then shrinks the previously opened row whenever a different row reports a slide.
 */
package talteza.android.library.view.slideitemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import talteza.android.library.base.BasicAdapter;

/**
 * 可以滑动删除的适配器抽象类(可滑动删除的组件，布局直接用{@link SlideItemView}包裹了，先天支持滑动~~)
 */
public abstract class BaseSlideItemAdapter<T> extends BasicAdapter<T> implements OnSlideListener {

    /**
     * Row that last reported SLIDE_STATUS_ON; onSlide compares it by identity so that row is not
     * shrunk by its own events.
     */
    private SlideItemView mLastSlideViewWithStatusOn;
    protected int oprateItemLayoutId;

    public BaseSlideItemAdapter(Context context) {
        super(context);
        // Runs from the constructor, so a subclass's override executes before that subclass's own
        // fields are initialised.
        oprateItemLayoutId = setOprateItemLayoutId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        T entity = datas.get(position);
        SlideItemView itemView=null ;

        if (convertView == null) {
            convertView = new SlideItemView(mctx);
            itemView = ((SlideItemView)convertView);
            itemView.setContentView(LayoutInflater.from(mctx).inflate(layoutId, null));
            itemView.setOprateView(LayoutInflater.from(mctx).inflate(oprateItemLayoutId, null));
        } else {
            itemView = ((SlideItemView)convertView);
        }

        itemView.setOnSlideListener(this);
        bindData(((SlideItemView)convertView), entity, position);
        
        // The subclass's bindData must leave a tag on the row view; without one, getView throws
        // instead of returning the row.
        if (convertView.getTag() != null) {
            return itemView;
        }
        throw new NullPointerException("bindData中请调用ViewHolder的get静态方法去实例化组件");
    }

    @Override
    public void onSlide(View view, int status) {
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }
        
        if (status == SLIDE_STATUS_ON) {
            mLastSlideViewWithStatusOn = (SlideItemView) view;
        }
        
    }

    /**
     * @return 删除附属组件的layout布局
     */
    protected abstract int setOprateItemLayoutId();

    /**
     * 用于初始化数据data，注意在方法最后一定要调用{@link ViewHolder#get(View)}静态方法实例化组件
     * 
     * @param itemView
     * @param entity
     * @param position 
     */
    protected abstract void bindData(SlideItemView itemView, T entity, int position);

    /**
     * The View-typed overload is left empty; rows are bound through the SlideItemView overload
     * that getView calls.
     */
    @Override
    protected void bindData(View convertView, T entity, int position) {
    }
    
}
