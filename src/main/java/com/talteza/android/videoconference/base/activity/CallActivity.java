/*
 * Outgoing-call screen shown while a meeting invitation waits for an answer. initView marks the
 * app as in a call, opens the front camera and shows the invitee's display name. It also arms a
 * 40-second timeout and listens for system message broadcasts. An invite-answer message opens
 * RenderActivity as manager with the same invite code, and the cancel button sends an
 * invite-cancel event. The timeout shows a notice and closes the screen three seconds later.
 * onDestroy clears the in-call flag, the pending timeout, the receiver and the camera.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.surfaceview.CameraInterface;
import talteza.android.library.view.surfaceview.CameraSurfaceView;

public class CallActivity extends BaseVidyoActivity implements CameraInterface.CamOpenOverCallback {

    private CameraSurfaceView csv;
    private TextView tvName;
    private TextView tvCancel;
    private MessageParam msg;
    private String inviteCode;
    private String mode;
    private String receiverType;

    @Override
    public void initView() {
        // isInCalling is set here and cleared in onDestroy, so it stays true for the whole life of
        // this screen.
        MyApplication.getInstance().isInCalling = true;

        setContentView(R.layout.activity_call);

        csv = (CameraSurfaceView) findViewById(R.id.csv);
        tvName = (TextView) findViewById(R.id.tv_title);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel event reuses the invitation's msgId and from/to user IDs, and carries
                // the invite code in its extension params.
                MessageParam entity = new MessageParam();
                entity.msgId = msg.msgId;
                entity.msgType = "event";
                entity.msgCode = "e_meeting_invite_cancel";
                entity.fromGroupType = "meeting";
                entity.toGroupType = "meeting";
                entity.fromUserId = msg.fromUserId;
                entity.toUserId = msg.toUserId;
                CfgParams dbEntity = MyApplication.getUserDetailInfo();
                // fromDesc is set only when the user details are available.
                if (dbEntity != null) {
                    entity.fromDesc = "" + dbEntity.userName;
                }
                entity.feedbackFlag = "1";

                MessageParamExt extEntity = new MessageParamExt();
                extEntity.inviteCode = inviteCode;
                entity.setMsgParams(extEntity);
                TaltezaUtil.sendMessage(CallActivity.this, entity);
                finish();
            }
        });
        // The preview is not started here; it starts in the cameraHasOpened callback.
        CameraInterface.getInstance().openFrontCamera(this);

        msg = (MessageParam) super.getEntityFromIntent();
        inviteCode = getIntent().getStringExtra("inviteCode");
        mode = getIntent().getStringExtra("mode");
        receiverType = getIntent().getStringExtra("receiverType");
        String receiverDesc = getIntent().getStringExtra("display");
        tvName.setText(TextUtils.isEmpty(receiverDesc) ? "" : receiverDesc);
        // 40 * 1000 ms gives 40 seconds for an answer before the timeout runs; onDestroy removes
        // it if the screen closes first.
        tvName.postDelayed(timeout, 40 * 1000);

        ReceiverUtil.registReceiver(answerMsgReceiver);
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().isInCalling = false;
        tvName.removeCallbacks(timeout);
        ReceiverUtil.unRegistReceiver(answerMsgReceiver);
        CameraInterface.getInstance().stopCamera();
        super.onDestroy();
    }

    @Override
    public void cameraHasOpened(int cameraId) {
        // Starts the preview on the surface view's holder once the front camera reports that it is
        // open.
        CameraInterface.getInstance().doStartPreview(CallActivity.this, csv.getSurfaceHolder());
    }

    @Override
    public void cameraNotFound(int cameraId) {
    }

    private BaseBroadcastReceiver answerMsgReceiver = new BaseBroadcastReceiver() {

        @Override
        protected String setActionString() {
            return "action.talteza.system.message";
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // This local msg is the broadcast's message, not the invitation held in the field;
            // only its msgCode is checked.
            MessageParam msg = (MessageParam) intent.getSerializableExtra("msgEntity");
            if (msg != null) {
                // 应答
                if ("e_meeting_invite_answer".equals(msg.msgCode)) {

                    Intent i = new Intent(CallActivity.this, RenderActivity.class);
                    i.putExtra("entityId", MyApplication.getEntityID());
                    i.putExtra("inviteCode", inviteCode);
                    // Audio mode adds type 1 to the RenderActivity intent; other modes leave type
                    // unset.
                    if ("audio".equals(mode)) {
                        i.putExtra("type", 1);
                    }
                    i.putExtra("isManager", true);
                    startActivity(i);
                    finish();
                }
            }
        }
    };

    Runnable timeout = new Runnable() {
        @Override
        public void run() {
            // After the 40-second timeout, the notice stays visible for 3000 ms before the screen
            // finishes.
            ViewUtil.visiable(CallActivity.this, R.id.tv_timeout);
            tvName.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 3000);
        }
    };
}
