package talteza.android.library.view.navigatebar;

import com.talteza.android.library.R;

/**
 * NavigateMenu 配置选项.
 * 1. {@link #navigateMenuBackground} 导航菜单 背景
 * 2. {@link #tabDefaultTextColor} 标签 默认状态字体颜色
 * 3. {@link #tabCheckedColor} 标签  选中 状态字体颜色
 * 4. {@link #isDisplayIndicatorLine} 是否显示 指示线
 * 5. {@link #tabBackground}  当 isDisplayIndicatorLine = false. 标签背景
 * 6. {@link #isDisplaySplitDivider}
 * 7. {@link #tabTextSize}
 *
 */
public class NavigateMenuOptions {

    /**
     * In dp. -1 makes each tab MATCH_PARENT in height.
     */
    public int navigateMenuHeight = 48;// 标签 导航菜单 高度
    
    public int navigateMenuBackground = R.color.white;// 标签导航菜单背景颜色
    
    public boolean isDisplaySplitDivider = true; // 标签间是否有 分隔符
    
    public boolean isDisplayIndicatorLine = true; // 当前选中标签下方是否显示指示线
    
    /**
     * Passed to setTextSize(float), so the value is in sp.
     */
    public float tabTextSize = 14; // 标签字体大小
    
    /**
     * Ignored while isDisplayIndicatorLine is true, because createTab replaces it with the
     * indicator drawable.
     */
    public int tabBackground = R.color.white;// 标签背景
    
    public int tabDefaultTextColor = R.color.gray;// 默认的文本颜色
    
    public int tabCheckedColor = R.color.blue_theme_color;// 被选中后文字显示的颜色
    
    /**
     * Padding values are in dp and are converted to px for each tab.
     */
    public int tabPaddingLeft = 4;// 标签填充 Left,pxByDp
    
    public int tabPaddingTop= 4;// 标签填充 Top
    
    public int tabPaddingRight= 4;// 标签填充 Right
    
    public int tabPaddingBottom= 4;// 标签填充 Bottom
    
    public int tabDrawablePadding = 2; // 图片与文字 填充距离

}
