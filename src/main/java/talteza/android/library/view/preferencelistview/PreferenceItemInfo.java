/*
 * Base for one preference row: its display texts and storage key, plus the view-building contract
 * each subclass fulfils.
 */
package talteza.android.library.view.preferencelistview;

public abstract class PreferenceItemInfo<T> implements PreferenceCreater {

    /**
     * 显示的文字
     */
    public String preferenceName;

    /**
     * 显示文字的次级说明
     */
    public String preferenceSubName;

    /**
     * 用于存储的ID
     */
    public String idName;

    public abstract void setInitialValue(String preferenceIDName, T value);
}
