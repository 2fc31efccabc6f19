/*
 * Receives the system volume-change broadcast and unpacks the stream type, the new volume and the
 * previous volume into a typed callback for subclasses.
 */
package talteza.android.library.receiver;

import android.content.Context;
import android.content.Intent;

/**
 * 系统音量变化广播（隐藏的 android.media.VOLUME_CHANGED_ACTION）
 */
public abstract class VolumeChangedReceiver extends BaseBroadcastReceiver {

	@Override
	protected String setActionString() {
		return "android.media.VOLUME_CHANGED_ACTION";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras default to -1 for the stream type and 0 for both volumes, so -1 marks an
		// unknown stream. The raw intent is passed along for any other extras.
		onVolumeChangedReceive(context, intent,
				intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1),
				intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0),
				intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0));
	}

	protected abstract void onVolumeChangedReceive(Context context, Intent intent, int streamType, int newVolume, int oldVolume);
}
