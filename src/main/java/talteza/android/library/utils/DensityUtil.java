/*
 * Converts dp to pixels from a Context or a given density.
 */
package talteza.android.library.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public final class DensityUtil {

	private DensityUtil() {
	}

	public static int dip2px(Context c, float dp) {
		return dip2px(c.getResources().getDisplayMetrics().density, dp);
	}

	public static int dip2px(float density, float dp) {
		// Adding 0.5 before truncation rounds to nearest. Example: 3dp at density 1.5 is 4.5 + 0.5
		// = 5 px, and 10dp gives 15.5, which becomes 15.
		return (int) (dp * density + 0.5f);
	}
}
