/*
 * Plain mutable pair of an event code and its payload; toString prints both and shows a null
 * payload as "null".
 */
package com.talteza.android.framework.vidyo.core;

/**
 * 通信库回调事件：event为VidyoCoreInterface中的JniCallback*编码(-1000…-1014)，
 * params为该事件附带的数据（Integer、String、OutEventSignIn、OutEventLisence或null）
 */
public class VidyoEvent {
	public int event;
	public Object params;

	@Override
	public String toString() {
		return "VidyoEvent{event=" + event + ", params=" + params + "}";
	}
}
