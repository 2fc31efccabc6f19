/*
 * Exposes a VideoHelper from whatever object implements it, through a single getter.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 使用VideoHelper接入视频的应用，其Application实现此接口
 */
public interface IVideoApplication {
	VideoHelper getVideoHelper();
}
