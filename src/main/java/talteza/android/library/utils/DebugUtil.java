/*
 * Measures the time between creating a trace object and stopping it, and logs the duration in
 * milliseconds.
 */
package talteza.android.library.utils;

import android.os.SystemClock;

/**
 * 调试辅助
 */
public final class DebugUtil {

	private DebugUtil() {
	}

	/** 开始统计一段代码的执行时间 */
	public static MethodExecTimeTrace startMethodExecTimeTrace() {
		return new MethodExecTimeTrace();
	}

	public static class MethodExecTimeTrace {
		/**
		 * elapsedRealtime is monotonic, so wall-clock changes do not skew the result. stopTrace
		 * can be called several times, and each call measures from this same start.
		 */
		private final long start = SystemClock.elapsedRealtime();

		/** 打印从开始到现在的耗时 */
		public void stopTrace(String label) {
			LogUtil.d(label + " 耗时:" + (SystemClock.elapsedRealtime() - start) + "ms");
		}
	}
}
