/*
 * Dial pad page hosting a ConferencePhoneFragment under the phone conference title. Refresh
 * requests are ignored here.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ConferencePhoneFragment;

/**
 * 拨号页面
 *
 */
public class ConferencePhoneActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_phone_conference_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new ConferencePhoneFragment();
    }

    @Override
    protected void refreshActivityData() {

    }
}
