/*
 * Process-wide singleton built on the application context. ring stops any current ring, returns
 * early in silent and vibrate modes, then tries the default ringtone and then the bundled beep,
 * keeping the first player that starts. stop releases that player. ring and stop both synchronize
 * on the instance around the single ringPlayer field. messageRing uses a separate player that
 * releases itself when playback completes.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.talteza.android.videoconference.base.R;

import talteza.android.library.utils.LogUtil;

/**
 * 铃声控制：来电铃声循环播放，消息提示音播放一次
 */
public class RingUtil {

	private static RingUtil instance;

	private final Context mContext;

	/** 正在播放的来电铃声，未播放时为null */
	private MediaPlayer ringPlayer;

	private RingUtil(Context context) {
		// The application context keeps the static instance from holding an Activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized RingUtil getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new RingUtil(context);
		}
		return instance;
	}

	/**
	 * 循环播放来电铃声（系统默认铃声，播放不了时用beep），静音/震动模式下不响
	 */
	public synchronized void ring() {
		// Releasing the previous player first means repeated calls do not stack two looping rings.
		stop();
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate modes both return here; the earlier stop has already run, so an old
		// ring is silenced as well.
		if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			return;
		}
		Uri beep = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.beep);
		// Fallback order: the system default ringtone first; if any step throws, for example when
		// it cannot be opened, the beep resource is tried next.
		for (Uri uri : new Uri[] { RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE), beep }) {
			MediaPlayer mp = new MediaPlayer();
			try {
				mp.setDataSource(mContext, uri);
				mp.setAudioStreamType(AudioManager.STREAM_RING);
				mp.setLooping(true);
				mp.prepare();
				mp.start();
				// The player is stored only after start succeeds, so stop sees either null or a
				// started player.
				ringPlayer = mp;
				return;
			} catch (Exception e) {
				LogUtil.d("铃声播放失败：" + uri, e);
				// Frees the failed player before the next attempt; if both attempts fail,
				// ringPlayer stays null.
				mp.release();
			}
		}
	}

	/**
	 * 停止来电铃声
	 */
	public synchronized void stop() {
		if (ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer.release();
			ringPlayer = null;
		}
	}

	/**
	 * 播放一次消息提示音
	 */
	public void messageRing() {
		MediaPlayer mp = MediaPlayer.create(mContext, R.raw.beep);
		// create returns null when the resource cannot be prepared, and then no sound plays.
		if (mp == null) {
			return;
		}
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Each call builds its own player and frees it here, so overlapping beeps do not
				// affect each other.
				player.release();
			}
		});
		mp.start();
	}
}
