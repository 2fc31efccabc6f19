/*
 * Routes the user at launch. With no user or detail info loaded, it opens the login screen.
 * Otherwise, if this activity is alone in its task, it opens the update prompt or the main menu.
 * Afterwards it finishes itself, except when the update prompt was started.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.utils.AppVersionControler;

import java.util.List;

import talteza.android.library.base.activity.BaseActivity;
import talteza.android.library.utils.LogUtil;

/**
 * 未登录时跳转到登录页；作为任务中唯一的Activity时跳转到升级页或主菜单
 *
 */
public class CanReturnActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set only when the update window is launched. Every other path, including a
        // caught exception, finishes this activity at the end.
        boolean enter = false;
        try {
            // Missing either piece of session info counts as logged out. Auto login is turned off,
            // so the login screen waits for input.
            if (MyApplication.getUserInfo() == null || MyApplication.getUserDetailInfo() == null) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("isAutoLogin", false);
                startActivity(intent);
            } else {
                ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                // Only the top task is requested, and its activity count shows whether anything
                // sits beneath this screen. A SecurityException from this call is caught below;
                // navigation is skipped and the activity finishes.
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
                LogUtil.d("ActivityNums->" + runningTaskInfos.get(0).numActivities);
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(0);
                // When other activities remain in the task, no screen is started, and finishing
                // simply returns to the one below.
                if (runningTaskInfo.numActivities == 1) {
                    // Both conditions must hold: for example, a new version that was not skipped
                    // gives the update window, while a skipped one gives the main menu.
                    if (AppVersionControler.getInstance().hasNewVersion && !AppVersionControler.getInstance().skipUpdate) {
                        Intent intent = new Intent(this, AppUpdateWindow.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        enter = true;
                    } else {
                        startActivity(new Intent(this, MainMenuActivity.class));
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (!enter)
            finish();
    }

}
