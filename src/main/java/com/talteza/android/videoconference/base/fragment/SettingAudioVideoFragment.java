/*
 * Builds the audio and video settings screen as one preference menu of on/off switches and
 * single-choice lists, and passes some changes to the native video interface. setPreferenceList
 * describes each item by an idName, a label, a subtitle and, for radio items, a list of
 * label/value pairs, and returns them to the base preference fragment. While the fragment is
 * resumed, a receiver listens for setting-changed broadcasts. For the idNames it recognises, the
 * receiver reads the new value and calls the native interface at once. The idName strings are
 * therefore keys shared by the menu and the receiver, so renaming one side breaks the other.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.dialog.ChoiceItemInfo;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.view.preferencelistview.PreferenceItemSimpleCheck;
import talteza.android.library.view.preferencelistview.PreferenceItemSimpleRadio;
import talteza.android.library.view.preferencelistview.PreferenceMenuInfo;

public class SettingAudioVideoFragment extends BasePreferenceFragment {
	

	@Override
	protected List<PreferenceMenuInfo> setPreferenceList() {
		// Every item goes into a single menu whose id name is "1".
		List<PreferenceMenuInfo> infos = new ArrayList<PreferenceMenuInfo>();
		PreferenceMenuInfo menuInfo = new PreferenceMenuInfo();
		menuInfo.menuIDName = "1";
		menuInfo.menuName = getString(R.string.tx_setting_audio_video_title);

		PreferenceItemSimpleCheck ringInCalling = new PreferenceItemSimpleCheck();
		// idName identifies the setting; the receiver below matches broadcasts against these exact
		// strings.
		ringInCalling.idName = "ringInCalling";
		ringInCalling.preferenceName = getString(R.string.tx_setting_audio_video_call_in_with_ring);
		ringInCalling.preferenceSubName = getString(R.string.tx_setting_audio_video_call_in_with_ring_desc);
		menuInfo.addPreferenceInfo(ringInCalling);
		
		PreferenceItemSimpleCheck inRenderActivityAutoMuteAudio = new PreferenceItemSimpleCheck();
		inRenderActivityAutoMuteAudio.idName = "inRenderActivityAutoMuteAudio";
		inRenderActivityAutoMuteAudio.preferenceName = getString(R.string.tx_setting_audio_video_auto_close_mic);
		inRenderActivityAutoMuteAudio.preferenceSubName = getString(R.string.tx_setting_audio_video_auto_close_mic_desc);
		menuInfo.addPreferenceInfo(inRenderActivityAutoMuteAudio);

		PreferenceItemSimpleCheck enableSelfView = new PreferenceItemSimpleCheck();
		enableSelfView.idName = "enableSelfView";
		enableSelfView.preferenceName = getString(R.string.tx_setting_audio_video_enable_self_view);
		enableSelfView.preferenceSubName = getString(R.string.tx_setting_audio_video_enable_self_view_desc);
		menuInfo.addPreferenceInfo(enableSelfView);

		PreferenceItemSimpleCheck ringOnSomeoneJoinMeeting = new PreferenceItemSimpleCheck();
		ringOnSomeoneJoinMeeting.idName = "ringOnSomeoneJoinMeeting";
		ringOnSomeoneJoinMeeting.preferenceName = getString(R.string.tx_ring_on_someone_join_meeting);
		ringOnSomeoneJoinMeeting.preferenceSubName = getString(R.string.tx_ring_on_someone_join_meeting_desc);
		menuInfo.addPreferenceInfo(ringOnSomeoneJoinMeeting);

		// No receiver branch matches autoRejoin or ringInCalling, so changing them triggers no
		// native call from this fragment.
		PreferenceItemSimpleCheck autoRejoin = new PreferenceItemSimpleCheck();
		autoRejoin.idName = "autoRejoin";
		autoRejoin.preferenceName = getString(R.string.tx_auto_reconnect);
		autoRejoin.preferenceSubName = "";
		menuInfo.addPreferenceInfo(autoRejoin);
		
		// The toolbar switch is offered only in dev mode, but the receiver acts on a
		// showVidyoToolbar broadcast whenever one arrives.
		if(MyApplication.getInstance().isDevMode()) {
			PreferenceItemSimpleCheck showToolbar = new PreferenceItemSimpleCheck();
			showToolbar.idName = "showVidyoToolbar";
			showToolbar.preferenceName = getString(R.string.tx_display_toolbar);
			showToolbar.preferenceSubName = "";
			menuInfo.addPreferenceInfo(showToolbar);
		}

		PreferenceItemSimpleRadio videoQuality = new PreferenceItemSimpleRadio();
		videoQuality.idName = "videoQuality";
		videoQuality.preferenceName = getString(R.string.tx_video_quelity);
		videoQuality.preferenceSubName = " ";

		// Each ChoiceItemInfo pairs a label with a value string; the receiver parses the chosen
		// value as an int, so picking 720p30 sends 12 to setVideoPreferences. Values must stay
		// integer strings, and they are not in ascending list order.
		ArrayList<ChoiceItemInfo> videoQualityItems = new ArrayList<ChoiceItemInfo>();
		videoQualityItems.add(new ChoiceItemInfo(getString(R.string.tx_best_quality),
				"0"));
		videoQualityItems.add(new ChoiceItemInfo(getString(R.string.tx_best_framerate),
				"1"));
		videoQualityItems.add(new ChoiceItemInfo(getString(R.string.tx_best_resolution),
				"2"));
		videoQualityItems.add(new ChoiceItemInfo(getString(R.string.tx_limited_bandwidth),
				"3"));
		videoQualityItems.add(new ChoiceItemInfo("360p30",
				"21"));
		videoQualityItems.add(new ChoiceItemInfo("450p30",
				"10"));
		videoQualityItems.add(new ChoiceItemInfo("720p15",
				"11"));
		videoQualityItems.add(new ChoiceItemInfo("720p30",
				"12"));
		videoQuality.items = videoQualityItems;
		menuInfo.addPreferenceInfo(videoQuality);

		PreferenceItemSimpleRadio activityOrientation = new PreferenceItemSimpleRadio();
		activityOrientation.idName = "activityOrientation";
		activityOrientation.preferenceName = getString(R.string.tx_render_view_orientation);
		activityOrientation.preferenceSubName = " ";
		// Orientation choices use the values 0 to 2, with auto as 0.
		ArrayList<ChoiceItemInfo> orientaionItems = new ArrayList<ChoiceItemInfo>();
		orientaionItems.add(new ChoiceItemInfo(getString(R.string.tx_auto),
				"0"));
		orientaionItems.add(new ChoiceItemInfo(getString(R.string.tx_vertical),
				"1"));
		orientaionItems.add(new ChoiceItemInfo(getString(R.string.tx_horizontal),
				"2"));
		activityOrientation.items = orientaionItems;
		menuInfo.addPreferenceInfo(activityOrientation);

		PreferenceItemSimpleRadio cameraDefualtState = new PreferenceItemSimpleRadio();
		cameraDefualtState.idName = "cameraDefaultState";
		cameraDefualtState.preferenceName = getString(R.string.tx_camera_choose);
		cameraDefualtState.preferenceSubName = getString(R.string.tx_camera_choose_desc);
		// List order differs from value order: front is 1, close is 0 and the last option is 2, so
		// reordering entries must keep each label's value.
		ArrayList<ChoiceItemInfo> defualtStateItems = new ArrayList<ChoiceItemInfo>();
		defualtStateItems.add(new ChoiceItemInfo(getString(R.string.tx_camera_front),
				"1"));
		defualtStateItems.add(new ChoiceItemInfo(getString(R.string.tx_camera_close),
				"0"));
		defualtStateItems.add(new ChoiceItemInfo(getString(R.string.tx_camera_postposition),
				"2"));
		cameraDefualtState.items = defualtStateItems;
		menuInfo.addPreferenceInfo(cameraDefualtState);

		PreferenceItemSimpleRadio cameraOrientation = new PreferenceItemSimpleRadio();
		cameraOrientation.idName = "cameraOrientation";
		cameraOrientation.preferenceName = getString(R.string.tx_camera_orientation);
		cameraOrientation.preferenceSubName = getString(R.string.tx_camera_orientation_desc);
		// Auto is -1 and the four directions are 0 to 3; no receiver branch handles
		// cameraOrientation.
		ArrayList<ChoiceItemInfo> orientationItems = new ArrayList<ChoiceItemInfo>();
		orientationItems.add(new ChoiceItemInfo(getString(R.string.tx_auto),
				"-1"));
		orientationItems.add(new ChoiceItemInfo(getString(R.string.tx_up),
				"0"));
		orientationItems.add(new ChoiceItemInfo(getString(R.string.tx_down),
				"1"));
		orientationItems.add(new ChoiceItemInfo(getString(R.string.tx_left),
				"2"));
		orientationItems.add(new ChoiceItemInfo(getString(R.string.tx_right),
				"3"));
		cameraOrientation.items = orientationItems;
		menuInfo.addPreferenceInfo(cameraOrientation);
		
		infos.add(menuInfo);

		return infos;
	}

	/**
	 * The receiver is registered only between onResume and onPause, so changes broadcast while the
	 * fragment is paused are not passed on from here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ReceiverUtil.registReceiver(receiver);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		ReceiverUtil.unRegistReceiver(receiver);
	}
	
	
	/**
	 * The receiver declares its action through setActionString and checks the same action again in
	 * onReceive.
	 */
	private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("action.system.setting.changed".equals(action)) {
				
				// type separates radio broadcasts from check broadcasts: radio values arrive as
				// strings and check values as booleans.
				String type = intent.getStringExtra("type");
				if("PreferenceItemSimpleRadio".equals(type)) {
					String idName = intent.getStringExtra("idName");
					// The text extra is read but its result is discarded.
					intent.getStringExtra("text");
					String value = intent.getStringExtra("value");
					
					if("videoQuality".equals(idName)) {
						// parseInt throws NumberFormatException on a missing or non-numeric value,
						// so every videoQuality item value must be numeric.
						int qulity = Integer.parseInt(value);
						MyApplication.getInstance().getNativeInterface().setVideoPreferences(qulity);
						LogUtil.d("视频质量"+value);
					}//end if videoQuality
					
				}//end if PreferenceItemSimpleRadio
				else if("PreferenceItemSimpleCheck".equals(type)) {
					String idName = intent.getStringExtra("idName");
					// A broadcast without a value extra reads as false, so the matched feature is
					// switched off.
					boolean value = intent.getBooleanExtra("value", false);
					// Each recognised idName maps to exactly one native call that takes the new
					// boolean.
					if("showVidyoToolbar".equals(idName)) {
						MyApplication.getInstance().getNativeInterface().showToolBar(value);
					}
					else if("inRenderActivityAutoMuteAudio".equals(idName)) {
						MyApplication.getInstance().getNativeInterface().enableMuteMicrophoneOnJoin(value);
					}
					else if("inRenderActivityAutoCloseCamera".equals(idName)) {
						MyApplication.getInstance().getNativeInterface().enableHideCameraOnJoin(value);
					}
				}
				
			}//end if setting.changed
			
		}

		// Must match the action string checked in onReceive, or no broadcast reaches the handling
		// code.
		@Override
		protected String setActionString() {
			return "action.system.setting.changed";
		}
	};
	

}
