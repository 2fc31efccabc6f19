/*
 * Shows the recent chats list in a ChatLatelyFragment under its own title. A data refresh is
 * forwarded to the fragment's onRefresh, and process turns on the finishByAnim flag.
 */
package com.talteza.android.videoconference.base.activity;

import android.support.v4.app.Fragment;

import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ChatLatelyFragment;

public class ChatLatelyActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_lately_chat_title;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new ChatLatelyFragment();
    }

    @Override
    protected void refreshActivityData() {
        ((ChatLatelyFragment) initialFragment).onRefresh();
    }

    @Override
    public void process() {
        finishByAnim = true;
    }
}
