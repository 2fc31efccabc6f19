/*
 * Shows and hides the soft keyboard through InputMethodManager. The Activity overloads fall back
 * to a forced toggle or the window's decor view when nothing has focus.
 */
package talteza.android.library.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的显示与隐藏
 */
public final class InputMethodUtil {

	private InputMethodUtil() {
	}

	private static InputMethodManager imm(Context c) {
		return (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/** 为当前获得焦点的控件弹出软键盘 */
	public static void showInputMethod(Activity a) {
		View v = a.getCurrentFocus();
		if (v != null) {
			showInputMethod(a, v);
		} else {
			// With no focused view there is nothing to attach to, so the keyboard is toggled; if
			// it is already showing, this hides it.
			imm(a).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	public static void showInputMethod(Context c, View v) {
		// Focus is requested first because showSoftInput acts only on the view that has focus.
		v.requestFocus();
		imm(c).showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void dismissInputMethod(Activity a) {
		View v = a.getCurrentFocus();
		// Any view in the window supplies its token, so the decor view works when no view is
		// focused.
		if (v == null) v = a.getWindow().getDecorView();
		dismissInputMethod(a, v);
	}

	public static void dismissInputMethod(Context c, View v) {
		imm(c).hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
}
