/*
 * Copies a VidyoEvent's code and payload by reference; passing null to the constructor throws
 * NullPointerException.
 */
package com.talteza.android.framework.vidyo.decorate;

import com.talteza.android.framework.vidyo.core.VidyoEvent;

/**
 * 对外提供的视频事件，内容复制自VidyoEvent
 */
public class VideoEvent {
	public int event;
	public Object params;

	public VideoEvent(VidyoEvent vidyoEvent) {
		event = vidyoEvent.event;
		params = vidyoEvent.params;
	}
}
