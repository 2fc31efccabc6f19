/*
 * Opens the audio and video settings screen by hosting SettingAudioVideoFragment under a fixed
 * title; it adds no behavior of its own.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.SettingAudioVideoFragment;

/**
 * 视音频设置页面容器
 * 
 * 
 */
public class SettingAudioVideoActivity extends BaseFragmentStructureActivity {

	@Override
	protected Fragment setInitialFragment() {
		return new SettingAudioVideoFragment();
	}

	@Override
	protected void refreshActivityData() {
	}

	@Override
	protected int setTitle() {
		return R.string.tx_setting_audio_video_title;
	}

}
