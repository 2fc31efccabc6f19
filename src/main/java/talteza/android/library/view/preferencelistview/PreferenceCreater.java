package talteza.android.library.view.preferencelistview;

import android.content.Context;
import android.view.View;

/**
 * Builds the row view for one settings item. PreferenceView returns the result directly as the
 * child view, so it must never be null.
 */
public interface PreferenceCreater {

    /**
     * convertView 为 空时，一定要返回一个非空的View，不能返回null，否则程序会Crash
     * 在 PreferenceView 中的手动创建的View不一定是convertView，而是由 PreferenceCreater 创建的
     * @param ctx
     * @param convertView
     * @param groupPosition
     * @param childPosition
     * @param info
     * @return
     */
    View getPreferenceView(Context ctx, View convertView, int groupPosition, int childPosition, PreferenceItemInfo info);
}
