/*
 * Unchecked exception for this library, plus static guards that throw it with the given message
 * when an object is null or a string is null or empty.
 */
package talteza.android.library.function;

/**
 * 本系统异常类，提供一系列自定义异常相关方法
 */
public class TaltezaException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TaltezaException(String e) {
		super(e);
	}

	/** 判断指定对象是否为空，如果为空则抛出指定异常 */
	public static void isNull(Object obj, String errorMsg) {
		if (obj == null) {
			throw new TaltezaException(errorMsg);
		}
	}

	/** 判断指定字符串是否为空，如果为空则抛出指定异常 */
	public static void isNullByString(String obj, String errorMsg) {
		if (obj == null || "".equals(obj)) {
			throw new TaltezaException(errorMsg);
		}
	}

}
