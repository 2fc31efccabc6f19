/*
 * Single-method callback interface that receives one VidyoEvent per call.
 */
package com.talteza.android.framework.vidyo.core;

/**
 * 通信库事件监听，通过ICoreInterface#addOutputEventListener注册，在Handler所在线程回调
 */
public interface VidyoEventListener {
	void onEvent(VidyoEvent event);
}
