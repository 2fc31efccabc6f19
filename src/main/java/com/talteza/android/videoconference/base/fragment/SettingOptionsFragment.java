/*
 * Builds a one-section settings menu of four check options and reacts to changes of one of them.
 * setPreferenceList returns a single PreferenceMenuInfo holding four PreferenceItemSimpleCheck
 * items, each identified by its idName. The receiver listens for "action.system.setting.changed"
 * only between onResume and onPause. When a broadcast reports the residentBackground check, it
 * switches the message service's foreground mode through TaltezaUtil. Changes to the other three
 * options are not handled in this class.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.view.preferencelistview.PreferenceItemSimpleCheck;
import talteza.android.library.view.preferencelistview.PreferenceMenuInfo;

public class SettingOptionsFragment extends BasePreferenceFragment {
	
	/**
	 * Registered and unregistered by ReceiverUtil in onResume and onPause, so setting changes
	 * broadcast while the fragment is paused are not seen here.
	 */
	private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.system.setting.changed";
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Filters again on the action, since onReceive is called for whatever intents reach
			// this receiver.
			if("action.system.setting.changed".equals(intent.getAction())){
				String type = intent.getStringExtra("type");
				String idName = intent.getStringExtra("idName");
				// Both extras must match: the item type and the idName given to option_resident_bg
				// below, so renaming that idName silently disables this branch.
				if("PreferenceItemSimpleCheck".equals(type) && "residentBackground".equals(idName)){
					// A missing "value" extra reads as false, which takes the same path as an
					// unchecked box.
					boolean visable = intent.getBooleanExtra("value", false);
					TaltezaUtil.switchMsgServiceForeground(getActivity(), visable);
					LogUtil.d((visable? "显示" : "隐藏") + "通知栏常驻");
				}
			}
		}
		
	};

	@Override
	protected List<PreferenceMenuInfo> setPreferenceList() {
		List<PreferenceMenuInfo> list = new ArrayList<PreferenceMenuInfo>();
		PreferenceMenuInfo basePI = new PreferenceMenuInfo();
		// The section id "1" is the only menu section this fragment returns.
		basePI.menuIDName = "1";
		basePI.menuName = getString(R.string.tx_setting_options_title);
		
		PreferenceItemSimpleCheck option_resident_bg = new PreferenceItemSimpleCheck();
		// This idName is the key the receiver compares against, so the two strings must stay
		// equal.
		option_resident_bg.idName = "residentBackground";
		option_resident_bg.preferenceName = getString(R.string.tx_setting_options_background);
		option_resident_bg.preferenceSubName = getString(R.string.tx_setting_options_background_desc);
		basePI.addPreferenceInfo(option_resident_bg);
		
		PreferenceItemSimpleCheck displayFullScreen = new PreferenceItemSimpleCheck();
		displayFullScreen.idName = "fullScreenInRenderInterface";
		displayFullScreen.preferenceName = getString(R.string.tx_setting_options_full_screen);
		displayFullScreen.preferenceSubName = getString(R.string.tx_setting_options_full_screen_desc);
		basePI.addPreferenceInfo(displayFullScreen);
		
		PreferenceItemSimpleCheck msgPopupWindow = new PreferenceItemSimpleCheck();
		msgPopupWindow.idName = "msgPopupWindow";
		msgPopupWindow.preferenceName = getString(R.string.tx_setting_options_msg_popwindow);
		msgPopupWindow.preferenceSubName = getString(R.string.tx_setting_options_msg_popwindow_desc);
		basePI.addPreferenceInfo(msgPopupWindow);
		
		PreferenceItemSimpleCheck bootCompletedLaunch = new PreferenceItemSimpleCheck();
		bootCompletedLaunch.idName = "bootCompletedAutoLaunch";
		bootCompletedLaunch.preferenceName = getString(R.string.tx_boot_completed_auto_launch);
		bootCompletedLaunch.preferenceSubName = getString(R.string.tx_boot_completed_auto_launch_desc);
		basePI.addPreferenceInfo(bootCompletedLaunch);

		list.add(basePI);
		return list;
	}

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
}
