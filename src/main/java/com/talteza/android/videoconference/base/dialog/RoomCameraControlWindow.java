/*
 * A draggable full-screen panel that steers a remote participant's camera through the native
 * conference interface. showAtScreenCenter takes the target contact, resolves that contact's name
 * to a participant uri and stores it. Every button then sends a turn, zoom-in or zoom-out command
 * for that uri, so when no participant matched, the commands carry a null uri.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.framework.vidyo.jni.ParticipantInfo;
import com.talteza.android.framework.vidyo.jni.ParticipantList;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ContactsInfo;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;
import talteza.android.library.utils.ViewUtil;

public class RoomCameraControlWindow extends BaseGlobalTitleDraggablePopDialog {

    /**
     * Taken once from the application in the constructor and used both for the participant lookup
     * and for every camera command.
     */
    private ICoreInterface<?> vidyoInterface;
    private ContactsInfo controlObj;
    /**
     * Set by each showAtScreenCenter call; the click listeners read it at click time, so they
     * always follow the latest lookup.
     */
    private String uri;

    public RoomCameraControlWindow(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vidyoInterface = MyApplication.getInstance().getNativeInterface();
    }

    @Override
    public int setContentLayout() {
        return R.layout.window_room_camera_control;
    }

    @Override
    public void initView(View rootView) {
        // The turn buttons pass a direction code: 1 for btn_left, 2 for btn_up, 3 for btn_right
        // and 4 for btn_down.
        ViewUtil.setOnClickListener(rootView, R.id.btn_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlTrun(uri, 1);
            }
        });
        ViewUtil.setOnClickListener(rootView, R.id.btn_up, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlTrun(uri, 2);
            }
        });
        ViewUtil.setOnClickListener(rootView, R.id.btn_right, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlTrun(uri, 3);
            }
        });
        ViewUtil.setOnClickListener(rootView, R.id.btn_down, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlTrun(uri, 4);
            }
        });
        ViewUtil.setOnClickListener(rootView, R.id.btn_zoom_in, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlZoomIn(uri);
            }
        });
        ViewUtil.setOnClickListener(rootView, R.id.btn_zoom_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vidyoInterface.cameraControlZoomOut(uri);
            }
        });
    }

    /**
     * Keeps the uri of the participant whose name equals controlObj.dataName. If dataName is empty
     * or no name matches, uri is null.
     */
    public void showAtScreenCenter(ContactsInfo controlObj) {
        this.controlObj = controlObj;
        ParticipantList participantInfoList = vidyoInterface.getParticipantInfoList();
        // Cleared first, so a uri from an earlier contact does not carry over when the new name
        // has no match.
        uri = null;
        // Walks numParticipants entries by index, and the check inside the loop skips each lookup
        // when participantInfos is null or empty. For example, with participants A and B and
        // dataName B, index 0 misses, index 1 matches and uri becomes B's uri.
        for (int i = 0; i < participantInfoList.numParticipants; i++) {
            if (participantInfoList.participantInfos != null && !participantInfoList.participantInfos.isEmpty()) {
                ParticipantInfo part = participantInfoList.participantInfos.get(i);
                if (!TextUtils.isEmpty(controlObj.dataName) && controlObj.dataName.equals(part.name)) {
                    uri = part.uri;
                    break;
                }
            }
        }
        super.showAtScreenCenter();
    }
}
