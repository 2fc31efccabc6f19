/*
 * One group of the preference list: a titled menu with an icon and an ID that holds its items in
 * insertion order, with both add methods appending to that list.
 */
package talteza.android.library.view.preferencelistview;

import java.util.ArrayList;
import java.util.List;

public class PreferenceMenuInfo {

    /**
     * 菜单图标
     */
    public int menuIcon;

    /**
     * 菜单名
     */
    public String menuName;

    /**
     * 菜单ID名称
     */
    public String menuIDName;

    /**
     * 菜单包含的设置项
     */
    public List<PreferenceItemInfo> preferenceInfos = new ArrayList<>();

    public void addPreferenceInfo(PreferenceItemInfo preferenceItemInfo) {
        preferenceInfos.add(preferenceItemInfo);
    }

    public void addListPreferenceInfo(List<PreferenceItemInfo> list) {
        preferenceInfos.addAll(list);
    }
}
