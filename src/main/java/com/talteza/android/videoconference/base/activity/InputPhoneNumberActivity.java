/*
 * Page for entering a phone number to call in, hosting an InputPhoneNumberFragment under the
 * invite-contact title. Refresh does nothing.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.InputPhoneNumberFragment;

/**
 * 输入呼入的电话号码
 *
 */
public class InputPhoneNumberActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_select_invite_contact_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new InputPhoneNumberFragment();
    }

    @Override
    protected void refreshActivityData() {

    }
}
