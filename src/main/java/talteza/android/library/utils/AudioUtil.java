/*
 * Chooses and routes audio output through AudioManager in a fixed order: a connected Bluetooth
 * headset over SCO, then A2DP, then a wired headset, then the loudspeaker. Each branch sets the
 * speakerphone flag to match its choice, and the chosen OUTPUT_* code is returned.
 */
package talteza.android.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

/**
 * 音频输出设备
 */
public final class AudioUtil {
	/** 蓝牙耳机（SCO） */
	public static final int OUTPUT_BLUETOOTH_SCO = 1;
	/** 蓝牙A2DP */
	public static final int OUTPUT_BLUETOOTH_A2DP = 2;
	/** 有线耳机 */
	public static final int OUTPUT_WIRED_HEADSET = 3;
	/** 听筒 */
	public static final int OUTPUT_EARPIECE = 4;
	/** 扬声器 */
	public static final int OUTPUT_SPEAKER = 5;

	private AudioUtil() {
	}

	/**
	 * 按已连接的设备选择输出：蓝牙 > 有线耳机 > 扬声器
	 *
	 * @return 选中的输出设备 OUTPUT_*
	 */
	public static int autoSetOutputDevice(Context c) {
		AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// SCO is chosen only when an adapter exists, is enabled and has the headset profile
		// connected.
		if (bt != null && bt.isEnabled()
				&& bt.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
			// Speakerphone is turned off first so audio goes to the SCO link instead of the
			// loudspeaker.
			am.setSpeakerphoneOn(false);
			am.startBluetoothSco();
			am.setBluetoothScoOn(true);
			return OUTPUT_BLUETOOTH_SCO;
		}
		// Without a connected headset, any SCO link left on from earlier is torn down before the
		// fallbacks are tried.
		if (am.isBluetoothScoOn()) {
			am.setBluetoothScoOn(false);
			am.stopBluetoothSco();
		}
		if (am.isBluetoothA2dpOn()) {
			am.setSpeakerphoneOn(false);
			return OUTPUT_BLUETOOTH_A2DP;
		}
		if (am.isWiredHeadsetOn()) {
			am.setSpeakerphoneOn(false);
			return OUTPUT_WIRED_HEADSET;
		}
		// Nothing attached, so route to the loudspeaker.
		am.setSpeakerphoneOn(true);
		return OUTPUT_SPEAKER;
	}

	/** 打开扬声器，关闭时声音走听筒 */
	public static void setSpeakerphoneOn(Context c, boolean on) {
		((AudioManager) c.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
	}
}
