/*
 * Plain mutable holder for a meeting id and password; it performs no validation itself.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 视频会议，meetingId不能为空
 */
public class VideoMeeting {
	public String meetingId;
	public String meetingPwd;
}
