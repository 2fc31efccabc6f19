/*
 * Immutable wrapper around one failure code that is fixed at construction; toString prints the
 * code.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 视频连线失败的原因
 */
public class VideoLinkResult {
	/** 1 会话信息解析失败，2 返回结果为空，3 视频组件初始化失败，4 房间/会议登录失败 */
	public final int code;

	public VideoLinkResult(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "VideoLinkResult{code=" + code + "}";
	}
}
