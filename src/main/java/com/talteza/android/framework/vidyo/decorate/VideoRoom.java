/*
 * Plain mutable holder for a room's id, URL and password, with no validation of its own.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 视频房间，roomId与roomUrl至少一个有值
 */
public class VideoRoom {
	public String roomId;
	public String roomUrl;
	public String roomPwd;
}
