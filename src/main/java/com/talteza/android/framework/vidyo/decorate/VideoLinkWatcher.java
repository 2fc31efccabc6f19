/*
 * Callbacks for one link attempt: start, seat found, success, or failure with a reason object.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 视频连线过程监听
 */
public interface VideoLinkWatcher {
	void onLinkStart();

	void onLinkObjectHaveFind(String seatCode);

	void onLinkSuccess();

	void onLinkFailure(VideoLinkResult result);
}
