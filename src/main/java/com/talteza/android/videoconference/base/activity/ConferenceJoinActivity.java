/*
 * Dial-in screen for joining a video conference, hosted in a ConferenceJoinFragment. The return
 * button clears every other activity and goes back to the login screen. Back goes through the app
 * exit helper, whose callback resets the application.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.fragment.ConferenceJoinFragment;

import talteza.android.library.global.AppManager;
import talteza.android.library.utils.ViewUtil;

/**
 * 拨入视频会议
 *
 */
public class ConferenceJoinActivity extends BaseFragmentStructureActivity {
    @Override
    protected int setTitle() {
        return R.string.tx_join_conference;
    }

    @Override
    protected Fragment setInitialFragment() {
        return new ConferenceJoinFragment();
    }

    @Override
    protected void refreshActivityData() {

    }

    /**
     * Window attach and detach are overridden with empty bodies, so the superclass versions are
     * not invoked for this screen.
     */
    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void process() {
        ViewUtil.setOnClickListener(ConferenceJoinActivity.this, R.id.return_view, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every other activity is closed first, keeping only this one. After finish, the
                // login screen is left alone on the stack with auto login off.
                AppManager.getAppManager().finishAllActivityBarringWhichOne(ConferenceJoinActivity.class);
                Intent intent = new Intent(ConferenceJoinActivity.this, LoginActivity.class);
                intent.putExtra("isAutoLogin", false);
                startActivity(intent);
                finish();
                // The close/open animation pair runs only when finishByAnim is set; this class
                // does not set it itself.
                if (finishByAnim) {
                    ConferenceJoinActivity.this.overridePendingTransition(R.anim.activity_finish_close, R.anim.activity_finish_open);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The helper gets the prompt asking for a second back press to quit completely. Its
        // callback calls resetApp on the application instance.
        AppManager.getAppManager()
                .AppExit(this, "再次点击返回完全退出程序", new AppManager.IAppExitCallback() {
                    @Override
                    public void callback() {
                        MyApplication.getInstance().resetApp();
                    }
                });
    }

}
