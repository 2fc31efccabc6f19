/*
 * Builds a one-section network preference list holding a single checkbox, and while the screen is
 * resumed listens for a settings-changed broadcast that carries the checkbox state. On a checkbox
 * change it passes the new value to the native interface's force-proxy switch. The receiver is
 * registered in onResume and unregistered in onPause, so changes arrive only while the screen is
 * in the foreground.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Context;
import android.content.Intent;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.view.preferencelistview.PreferenceItemSimpleCheck;
import talteza.android.library.view.preferencelistview.PreferenceMenuInfo;

/**
 * 网络设置
 *
 */
public class SettingNetWorkFragment extends BasePreferenceFragment {

    @Override
    protected List<PreferenceMenuInfo> setPreferenceList() {
        List<PreferenceMenuInfo> list = new ArrayList<PreferenceMenuInfo>();

        // A single section with id "1" holds the only item, a checkbox whose idName is
        // "vidyoProxy".
        PreferenceMenuInfo menu1 = new PreferenceMenuInfo();
        menu1.menuIDName = "1";
        menu1.menuName = getString(R.string.tx_setting_network_title);

        PreferenceItemSimpleCheck pisc = new PreferenceItemSimpleCheck();
        pisc.idName = "vidyoProxy";
        pisc.preferenceName = getString(R.string.tx_setting_network_proxy);
        pisc.preferenceSubName = getString(R.string.tx_setting_network_proxy_desc);

        menu1.addPreferenceInfo(pisc);


        list.add(menu1);

        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        ReceiverUtil.registReceiver(receiver);
    }

    /**
     * Listens for the same action string that onReceive checks again before acting.
     */
    private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {
        @Override
        protected String setActionString() {
            return "action.system.setting.changed";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.system.setting.changed".equals(intent.getAction())) {
                // Only checkbox-type changes are acted on; a missing "value" extra reads as false.
                if ("PreferenceItemSimpleCheck".equals(intent.getStringExtra("type"))) {
                    String idName = intent.getStringExtra("idName");
                    boolean value = intent.getBooleanExtra("value", false);

                    // The checkbox value goes directly to the force-proxy switch.
                    MyApplication.getInstance().getNativeInterface().enableForceProxy(value);

                    LogUtil.d("代理被设置"+ value);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so that the receiver is not left registered
        // while the screen is paused.
        ReceiverUtil.unRegistReceiver(receiver);
    }
}
