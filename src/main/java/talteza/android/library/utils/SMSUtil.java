/*
 * Holds the name and phone number of one SMS recipient.
 */
package talteza.android.library.utils;

/**
 * 短信相关
 */
public final class SMSUtil {

	private SMSUtil() {
	}

	/** 一条短信接收人（来宾手机号） */
	public static class SMSInfo {
		public String name;
		public String phoneNumber;
	}
}
