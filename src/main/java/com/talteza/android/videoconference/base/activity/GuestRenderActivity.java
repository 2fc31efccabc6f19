/*
 * Guest version of the render screen. After the parent handles each video event, it logs login and
 * input-error events and sends video login info for two further event codes. It also runs a
 * message receive timer from creation until destruction.
 */
package com.talteza.android.videoconference.base.activity;

import android.os.Bundle;

import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.utils.DESedeUtils;
import com.talteza.android.videoconference.base.utils.TaltezaMessageReceiveTimer;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.utils.LogUtil;

public class GuestRenderActivity extends RenderActivity {

    /**
     * Created in onCreateActivity and stopped in onDestroy. The stop call assumes creation ran;
     * otherwise this field is null.
     */
    private TaltezaMessageReceiveTimer msgReceiveTimer;

    @Override
    protected void handleVidyoOutEvent(VidyoEvent vidyoEvent) {
        super.handleVidyoOutEvent(vidyoEvent);
        // Runs after the parent's handling, so these cases only add logging and reporting on top
        // of it.
        int event = vidyoEvent.event;
        switch (event) {
            case -1000:
                LogUtil.d("Guest Join JniCallbackLoginSuccessful");
                break;
            case -1001:
                LogUtil.d("Guest Join JniCallbackLoginFail");
                break;
            case -1010:
                // params must be an Integer for this event. The code is logged, and the listed
                // codes return straight away.
                int messageCode = (Integer) vidyoEvent.params;
                LogUtil.d("Guest Join JniCallbackUserInputError code->" + messageCode);
                if (401 == messageCode) {
                    return;
                } else if (28 == messageCode) {
                    return;
                } else if (2002 == messageCode || 500 == messageCode) {
                    return;
                }
                break;
            case -1005:
                // Reports with the flag true, type 1 and two empty strings.
                TaltezaUtil.sendVideoLoginInfo(GuestRenderActivity.this, true, 1, "", "");
                break;
            case -1007:
                // Reports with the flag false. The last argument joins the video URL, the
                // "guestName" extra and the video password, encoded by DESedeUtils with the
                // application key. getUserInfo must be non-null here.
                TaltezaUtil.sendVideoLoginInfo(GuestRenderActivity.this, false, 1, "", DESedeUtils.encode("videoUrl->" + MyApplication.getUserInfo().videoUrl + "guestName->" + getIntent().getStringExtra("guestName") + "videoPwd->" + MyApplication.getUserInfo().videoPwd, MyApplication.getKeyStr()));
                break;
        }
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        super.onCreateActivity(savedInstanceState);
        //启动定时接收消息
        msgReceiveTimer = new TaltezaMessageReceiveTimer(this);
        // Started once per creation; the matching stop is in onDestroy.
        msgReceiveTimer.startReceiveMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msgReceiveTimer.stopReceiveMessage();
    }


}
