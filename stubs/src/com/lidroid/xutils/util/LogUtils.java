/* Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils): error logging under the caller's class name. */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void e(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		Log.e(tag.substring(tag.lastIndexOf('.') + 1), caller.getMethodName() + ": " + content);
	}
}
