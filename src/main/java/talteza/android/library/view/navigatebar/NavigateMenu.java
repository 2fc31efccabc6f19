/*
 * Builds a horizontally scrolling tab bar: a RadioGroup of RadioButton tabs, optionally split by
 * one-pixel dividers, sized so at most five tabs fill the screen width. initNavigateTabs must run
 * first, as it creates the container and tabs every other method reads; the builders call it, then
 * apply text and icons through TabConfig. A tab click recolours tabs, moves a linked ViewPager and
 * notifies the listener, while that pager's page changes call selectTab, keeping both on one
 * index.
 */
package talteza.android.library.view.navigatebar;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.util.LogUtils;
import com.talteza.android.library.R;

import java.util.LinkedList;
import java.util.List;

import talteza.android.library.base.callback.OnPageChangeSimpleListener;
import talteza.android.library.function.TaltezaException;
import talteza.android.library.utils.DensityUtil;

/**
 * Navigate Menu
 */
public class NavigateMenu extends HorizontalScrollView {

    /**
     * Sole child of this scroll view; with dividers its children alternate tab, divider, tab.
     */
    protected RadioGroup tabContainer; // 标签容器 RadioContainer

    protected int screenWidth = 0;// 屏幕宽度
    protected int tabWidth = 0;// 标签的宽度
    protected int tabCount = 0;// 总共几个标签

    /**
     * Tabs in creation order; a tab's position here equals its view id and its page index.
     */
    protected LinkedList<RadioButton> tabs = new LinkedList<RadioButton>();// 标签集合

    /**
     * Last index chosen by click or selectTab; reported to the listener as the previous index.
     */
    protected int checkIndex = 0;// 当前选中的标签
    protected float density;// 像素精度 、 密度

    protected NavigateMenuOptions mNavigateMenuOptions;

    protected ViewPager viewPager = null; // 关联的ViewPager

    public NavigateMenu(Context context) {
        super(context);
    }

    public NavigateMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigateMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs an Activity context, since the screen size is read through its window manager, and at
     * least one tab, since the first tab is selected at the end.
     */
    public void initNavigateTabs(int tabCount, NavigateMenuOptions mNavigateMenuOptions) {

        density = getResources().getDisplayMetrics().density;
        this.tabCount = tabCount;
        this.mNavigateMenuOptions = mNavigateMenuOptions;

        if (this.mNavigateMenuOptions == null) {
            this.mNavigateMenuOptions = new NavigateMenuOptions();
        }

        // 获取宽度
        getScreenWidthAndHeight();

        // 创建标签容器
        tabContainer = new RadioGroup(getContext());
        tabContainer.setGravity(Gravity.CENTER);
        tabContainer.setOrientation(RadioGroup.HORIZONTAL);
        tabContainer.setBackgroundResource(this.mNavigateMenuOptions.navigateMenuBackground);
        this.addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int iHeight = this.mNavigateMenuOptions.navigateMenuHeight;

        // 创建标签
        for (int i = 0; i < this.tabCount; i++) {
            // A height of -1 passes through as MATCH_PARENT; any other value is taken as dp and
            // converted to pixels.
            tabContainer.addView(createTab(), new RadioGroup.LayoutParams(
                    LayoutParams.WRAP_CONTENT, iHeight == -1 ? -1 : getPxByDip(iHeight)));
            // 添加分隔符
            if (this.mNavigateMenuOptions.isDisplaySplitDivider && i != tabCount - 1) {
                tabContainer.addView(createDivider());
            }

        }

        // 选中 第 1 个 标签
        tabContainer.check(0);
        // Id 0 checked above is the first tab because ids start at 0; text colours are set
        // directly, not by the checked state.
        checkIndex = 0;
        tabs.get(0).setTextColor(getResources().getColor(this.mNavigateMenuOptions.tabCheckedColor));

    }

    /**
     * 获取屏幕宽度
     */
    private void getScreenWidthAndHeight() {
        setHorizontalScrollBarEnabled(false);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        // At most five tabs share the width and the rest are reached by scrolling: a 1080 px
        // screen with 8 tabs and dividers gives 1080 / 5 - 1 = 215 px, the pixel left for each
        // divider.
        int count = tabCount;
        if (tabCount > 5)
            count = 5;

        tabWidth = mNavigateMenuOptions.isDisplaySplitDivider ? screenWidth / count - 1 : screenWidth
                / count;

    }

    /**
     * 创建标签 RadioButton.
     * 
     * @return
     */
    private RadioButton createTab() {
        RadioButton button = new RadioButton(getContext());
        // The id is the tab's future index in tabs, so ids run 0, 1, 2... and serve as page
        // indexes in the click handler and in check().
        button.setId(tabs.size());
        button.setMinWidth(tabWidth);
        button.setSingleLine();
        button.setGravity(Gravity.CENTER);
        button.setTextSize(mNavigateMenuOptions.tabTextSize);
        button.setButtonDrawable(android.R.color.transparent);

        // 填充
        button.setPadding(getPxByDip(mNavigateMenuOptions.tabPaddingLeft),
                getPxByDip(mNavigateMenuOptions.tabPaddingTop),
                getPxByDip(mNavigateMenuOptions.tabPaddingRight),
                getPxByDip(mNavigateMenuOptions.tabPaddingBottom));
        // 图片与文字间距离
        button.setCompoundDrawablePadding(getPxByDip(mNavigateMenuOptions.tabDrawablePadding));

        // 是否显示底部标签
        if (mNavigateMenuOptions.isDisplayIndicatorLine) {
            // This writes into the shared options object, so every later tab also gets the
            // indicator drawable.
            mNavigateMenuOptions.tabBackground = R.drawable.navigate_tab_indicator;
        }
        button.setBackgroundResource(this.mNavigateMenuOptions.tabBackground);

        button.setTextColor(getResources().getColor(mNavigateMenuOptions.tabDefaultTextColor));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                // The old index is captured before checkIndex changes so the listener gets both
                // old and new.
                int lastIndex = checkIndex;
                setTabTextSelect(vId);
                if (viewPager != null) {
                    // When the page actually changes, the pager's listener set in relateViewPager
                    // calls back into selectTab with this index.
                    viewPager.setCurrentItem(vId);
                }
                if (mOnTabChangedListener != null) {
                    mOnTabChangedListener.onTabChanged(tabContainer, vId, lastIndex);
                }
                checkIndex = vId;
            }
        });
        // 存入集合
        tabs.add(button);
        return button;
    }

    /**
     * 改变标签文本颜色.
     * 
     * @param selectIndex
     */
    private void setTabTextSelect(int selectIndex) {
        // An index outside 0..tabCount-1 leaves every tab in the default colour.
        for (int i = 0; i < tabCount; i++) {
            if (selectIndex == i) {
                tabs.get(i).setTextColor(
                        getResources().getColor(mNavigateMenuOptions.tabCheckedColor));
            } else {
                tabs.get(i).setTextColor(
                        getResources().getColor(mNavigateMenuOptions.tabDefaultTextColor));
            }
        }
    }

    /**
     * 创建分隔符
     * 
     * @return
     */
    private View createDivider() {
        View wraper = new View(getContext());
        // One pixel wide, matching the pixel taken off tabWidth, and 16 dp tall.
        wraper.setLayoutParams(new RadioGroup.LayoutParams(1, DensityUtil.dip2px(getContext(), 16)));
        wraper.setBackgroundResource(R.drawable.tab_indicator_divider);
        return wraper;
    }

    /**
     * 创建空白占位视图
     * 
     * @return
     */
    @SuppressWarnings("unused")
    protected View createBlankView() {
        // Half of a tab plus its divider, rounded up: 215 px tabs give (215 + 1) / 2 = 108 px.
        int width = (tabWidth + 1) / 2;
        View view = new View(getContext());
        view.setLayoutParams(new RadioGroup.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        view.setBackgroundResource(R.color.white);
        return view;
    }

    /************************************ public ******************************/

    /**
     * 配置标签 Text，Icon
     * 
     * @param index
     * @param tabConfig
     */
    public void setTab(int index, TabConfig tabConfig) {
        if (tabConfig != null) {
            // index must name a created tab; LinkedList.get throws for any other.
            tabConfig.setConfig(getContext(), this.tabs.get(index));
        } else {
            LogUtils.e("标签配置为空！");
        }
    }

    /**
     * 选中标签
     * 
     * @param index
     */
    public void selectTab(int index) {
        if (index > tabCount) {
            return;
        }
        tabContainer.check(index);
        setTabTextSelect(index);
        // 设置tab可见部分居中
        this.checkIndex = index;
        // The first tab needs no scroll; otherwise the bar scrolls so the tab sits one tabWidth
        // from the left edge, keeping its neighbour visible, e.g. a tab at 648 px with 215 px tabs
        // scrolls to x = 433.
        if (index == 0 || index == tabCount) {

        } else {
            int targetX = (int) getTabX(index) - tabWidth;
            this.smoothScrollTo(targetX, 0);
        }
    }

    /**
     * 获取标签左边位置
     * 
     * @param index
     * @return
     */
    public float getTabX(int index) {
        // Measured inside the scroll view's child, so it matches smoothScrollTo coordinates; it is
        // 0 until layout has run.
        return tabs.get(index).getLeft();
    }

    /**
     * 取消所有选中
     */
    public void cancelSelectAll() {
        // checkIndex is left as it was, so the next click reports that tab as the previous one.
        tabContainer.clearCheck();
        for (int i = 0; i < this.tabs.size(); i++) {
            this.tabs.get(i).setTextColor(
                    getResources().getColor(mNavigateMenuOptions.tabDefaultTextColor));
        }
    }

    /**
     * 与ViewPager 关联
     * 
     * @param viewPager
     */
    public void relateViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Replaces the pager's single page change listener; swipes now drive selectTab.
        this.viewPager.setOnPageChangeListener(new OnPageChangeSimpleListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    protected onTabChangedListener mOnTabChangedListener;

    public void setOnTabChangedListener(onTabChangedListener mOnTabChangedListener) {
        this.mOnTabChangedListener = mOnTabChangedListener;
    }

    /**
     * Called only after a tab click, not from selectTab or page swipes.
     */
    public interface onTabChangedListener {
        /**
         * 事件响应
         * 
         * @param group
         *            radioGroup组
         * @param checkedId
         *            选中ID
         * @param lastCheckedId
         *            上一个选中ID
         */
        void onTabChanged(RadioGroup group, int checkedId, int lastCheckedId);
    }

    /************************************ tool ******************************/

    private int getPxByDip(float dip) {
        // Uses the density stored by initNavigateTabs, the only caller path.
        return DensityUtil.dip2px(density, dip);
    }

    /**
     * 快速创建TabMenu Builder (自定义TabText，Icon)
     */
    public static class NavigateMenuBuilder {

        /**
         * 快速创建 自定义TabText，Icon 导航菜单 Menu.
         * 
         * @param context
         * @param tabsConfig
         * @param mNavigateMenuOptions
         * @return
         */
        public static NavigateMenu buildCustomStyleNavigateMenu(Context context,
                List<TabConfig> tabsConfig, NavigateMenuOptions mNavigateMenuOptions) {
            // Null options fall back to defaults, then each TabConfig is applied to the tab at the
            // same index.
            TaltezaException.isNull(tabsConfig, "标签配置不能为空");
            NavigateMenu mNavigateMenu = new NavigateMenu(context);
            if (mNavigateMenuOptions == null) {
                mNavigateMenuOptions = new NavigateMenuOptions();
            }
            mNavigateMenu.initNavigateTabs(tabsConfig.size(), mNavigateMenuOptions);

            for (int i = 0; i < tabsConfig.size(); i++) {
                TabConfig tabConfig = tabsConfig.get(i);
                mNavigateMenu.setTab(i, tabConfig);
            }
            return mNavigateMenu;
        }

        /**
         * 快速创建 文本 导航菜单 Menu.
         * 
         * @param context
         * @param tabTexts
         * @param mNavigateMenuOptions
         * @return
         */
        public static NavigateMenu buildCustomStyleNavigateMenu(Context context,
                String[] tabTexts, NavigateMenuOptions mNavigateMenuOptions) {
            // Each string becomes a text-only TabConfig with icon id -1.
            TaltezaException.isNull(tabTexts, "标签不能为空");
            NavigateMenu mNavigateMenu = new NavigateMenu(context);
            if (mNavigateMenuOptions == null) {
                mNavigateMenuOptions = new NavigateMenuOptions();
            }
            mNavigateMenu.initNavigateTabs(tabTexts.length, mNavigateMenuOptions);

            for (int i = 0; i < tabTexts.length; i++) {
                TabConfig tabConfig = new TabConfig(tabTexts[i]);
                mNavigateMenu.setTab(i, tabConfig);
            }
            return mNavigateMenu;
        }
    }

    /**
     * 标签配置信息
     */
    public static class TabConfig {
        /**
         * 构造函数
         * 
         * @param text
         *            标签文本
         */
        public TabConfig(String text) {
            this(text, -1);
        }

        /**
         * 构造函数
         * 
         * @param text
         *            文本
         * @param iconId
         *            icon
         */
        public TabConfig(String text, int iconId) {
            super();
            this.text = text;
            this.iconId = iconId;
        }

        String text; // 文字
        int iconId; // 图标

        /**
         * 配置标签参数
         * 
         * @param context
         * @param button
         */
        public void setConfig(Context context, RadioButton button) {
            // 文字
            button.setText(text != null ? text : "");
            // 图标
            if (iconId != -1) {
                // Null text shows as empty; an icon id of -1 leaves the button's drawables
                // untouched, any other is drawn above the text at intrinsic size.
                button.setCompoundDrawablesWithIntrinsicBounds(null,
                        context.getResources().getDrawable(iconId), null, null);
            }

        }
    }

}
