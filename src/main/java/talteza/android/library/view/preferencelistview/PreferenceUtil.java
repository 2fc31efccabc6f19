/*
 * Static bridge from preference rows to the shared AppSharedPreferences instance, keyed by idName:
 * check rows are stored as boolean flags and radio rows as string values.
 */
package talteza.android.library.view.preferencelistview;

import talteza.android.library.global.AppSharedPreferences;

public class PreferenceUtil {
    public static boolean getSimpleCheckValue(String idName) {
        return AppSharedPreferences.getInstance().isFlagTrue(idName);
    }

    public static void setSimpleCheckValue(String idName, boolean value) {
        AppSharedPreferences.getInstance().setFlag(idName, value);
    }

    public static String getSimpleRadioValue(String idName) {
        return AppSharedPreferences.getInstance().getValue(idName);
    }

    public static void setSimpleRadioValue(String idName, String value) {
        AppSharedPreferences.getInstance().setValue(idName, value);
    }
}
