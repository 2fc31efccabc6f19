/*
 * Shows a meeting's participants in a draggable dialog and lets a manager mute everyone's video,
 * microphone or speaker, invite contacts, or dial an outside number. Showing the window refreshes
 * the participant list at once and starts a timer that posts to a Handler every 35 seconds, and
 * each tick reruns refreshListParticipatorListener on the Handler's thread; dismissal cancels the
 * timer and returns to participant mode. The invite button's view tag holds the current mode, and
 * changeListMode swaps the ListView between the participant adapter and the invite adapter. Both
 * list loads are POSTs to search.htm carrying the user ID and session code, while the outside call
 * is a POST to dataproc.htm. setMeetingHelper touches views created in initView, and the
 * participant refresh does nothing until a MeetingHelper is set.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.RenderActivity;
import com.talteza.android.videoconference.base.adapter.ListInMeetingInvitAdapter;
import com.talteza.android.videoconference.base.adapter.ListParticipatorAdapter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.RingUtil;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.draggableview.OnDragLayoutDismissListener;
import talteza.android.library.view.preferencelistview.PreferenceUtil;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class ListParticipatorWindow extends BaseGlobalTitleDraggablePopDialog {
    private ImageView ivAudioCtrl, ivVideoCtrl, ivSpeakerCtrl;
    private FrameLayout invitContacts, change, muteVideoAll, muteMicAll, muteSpeakerAll;
    private ListView lv;
    private ProgressBar progressBar;
    public ListParticipatorAdapter listParticipatorAdapter;
    public ListInMeetingInvitAdapter listInMeetingInvitAdapter;
    public MeetingHelper meetingHelper;
    public CallThirdpartyWindow callThirdpartyWindow;
    public ChatWindow chatWindow;
    /**
     * Participant count from the last non-empty refresh; each new count is compared with it to
     * decide whether to ring, and a count above 4 shows the video dock dot.
     */
    public int participatorSize = 0;
    private LinearLayout btnCallThrid;
    private EditText et;
    private Button btn;

    public ListParticipatorWindow(Context context) {
        super(context, -1, -1);
    }

    /**
     * Non-managers lose the operation layout. The invite button is shown for the "room" group type
     * but hidden again when the user joined as a guest, since that check runs last. It uses
     * invitContacts, so initView must already have run.
     */
    public void setMeetingHelper(MeetingHelper meetingHelper) {
        this.meetingHelper = meetingHelper;
        if (meetingHelper != null) {
            if (!meetingHelper.isManager) {
                ViewUtil.gone(rootView, R.id.layout_oprate);
            }
        }
        if ("room".equals(meetingHelper.groupType)) {
            invitContacts.setVisibility(View.VISIBLE);
        }
        if (meetingHelper.joinByGuest) {
            invitContacts.setVisibility(View.GONE);
        }
    }

    @Override
    public int setContentLayout() {
        return R.layout.window_list_participator;
    }

    @Override
    public void initView(View contentView) {
        ivVideoCtrl = (ImageView) contentView.findViewById(R.id.iv_in_meeting_video_ctrl);
        ivAudioCtrl = (ImageView) contentView.findViewById(R.id.iv_in_meeting_audio_ctrl);
        ivSpeakerCtrl = (ImageView) contentView.findViewById(R.id.iv_in_meeting_speaker_ctrl);
        invitContacts = (FrameLayout) contentView.findViewById(R.id.iv_invit_contacts);
        // The tag is the invite-mode flag read by isInvitMode and flipped on each click; it starts
        // false, so the first click enters invite mode.
        invitContacts.setTag(false);
        invitContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = !(boolean) v.getTag();
                changeListMode(b);
            }
        });
        change = (FrameLayout) contentView.findViewById(R.id.iv_change);
        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        muteVideoAll = (FrameLayout) contentView.findViewById(R.id.iv_mute_video_all);
        // Each mute-all tag holds whether that medium is currently closed for everyone; it starts
        // false, meaning open.
        muteVideoAll.setTag(false);
        muteVideoAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-managers get a permission toast and the tag is left unchanged; with no
                // MeetingHelper the click does nothing.
                if (meetingHelper != null && !meetingHelper.isManager) {
                    TaltezaUtil.showToast(mContext, mContext.getString(R.string.tx_you_dont_have_permission));
                    return;
                }
                if (meetingHelper != null) {
                    // The state is flipped and stored before sending. For example, a false tag
                    // becomes true, so the close instruction goes out and the closed-video icon is
                    // shown; the next click sends open.
                    boolean close = !(boolean) v.getTag();
                    v.setTag(close);
                    if (close) {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_video_close");
                        ivVideoCtrl.setImageResource(R.drawable.ic_in_meeting_close_video);
                    } else {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_video_open");
                        ivVideoCtrl.setImageResource(R.drawable.ic_in_meeting_open_video);
                    }
                }
            }
        });
        muteMicAll = (FrameLayout) contentView.findViewById(R.id.iv_mute_mic_all);
        muteMicAll.setTag(false);
        muteMicAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetingHelper != null && !meetingHelper.isManager) {
                    TaltezaUtil.showToast(mContext, mContext.getString(R.string.tx_you_dont_have_permission));
                    return;
                }
                if (meetingHelper != null) {
                    // Same toggle as video: a false tag sends the microphone close instruction and
                    // the next click reopens it.
                    boolean close = !(boolean) v.getTag();
                    v.setTag(close);
                    if (close) {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_mic_close");
                        ivAudioCtrl.setImageResource(R.drawable.ic_in_meeting_close_audio);
                    } else {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_mic_open");
                        ivAudioCtrl.setImageResource(R.drawable.ic_in_meeting_open_audio);
                    }
                }
            }
        });
        muteSpeakerAll = (FrameLayout) contentView.findViewById(R.id.iv_mute_speaker_all);
        muteSpeakerAll.setTag(false);
        muteSpeakerAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (meetingHelper != null && !meetingHelper.isManager) {
                    TaltezaUtil.showToast(mContext, mContext.getString(R.string.tx_you_dont_have_permission));
                    return;
                }
                if (meetingHelper != null) {
                    // Same toggle for the speaker, with its own close and open instructions and
                    // icons.
                    boolean close = !(boolean) v.getTag();
                    v.setTag(close);
                    if (close) {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_speaker_close");
                        ivSpeakerCtrl.setImageResource(R.drawable.ic_in_meeting_close_speaker);
                    } else {
                        meetingHelper.sendMeetingControlInstruct("e_meeting_control_speaker_open");
                        ivSpeakerCtrl.setImageResource(R.drawable.ic_in_meeting_open_speaker);
                    }
                }
            }
        });
        progressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);

        btnCallThrid = (LinearLayout) contentView.findViewById(R.id.btn_call_thrid);
        et = (EditText) contentView.findViewById(R.id.et);
        btn = (Button) contentView.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String callNum = et.getText().toString();
                // An empty number shows a toast and sends nothing.
                if (TextUtils.isEmpty(callNum)) {
                    TaltezaUtil.showToast("啥都没填怎么呼叫");
                    return;
                }
                // One ext_call_req record is sent as a JSON array in dataList and tied to the
                // meeting by relateType and relateId, with the typed number as dataCode.
                PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
                param.addParam("ucid", MyApplication.getUserID());
                param.addParam("secode", MyApplication.getSessionCode());
                List<DataMaintain> dataMaintains = new ArrayList<>();
                DataMaintain dataMaintain = new DataMaintain();
                dataMaintain.dataModel = "ext_call_req";
                dataMaintain.opType = "req";
                // An empty group type falls back to "meeting".
                dataMaintain.relateType = TextUtils.isEmpty(meetingHelper.groupType) ? "meeting" : meetingHelper.groupType;
                long meetingID = 0;
                // A meeting ID that does not parse as an int leaves relateId at 0.
                try {
                    meetingID = Integer.parseInt(meetingHelper.meetingID);
                } catch (NumberFormatException e) {
                }
                dataMaintain.relateId = meetingID;
                dataMaintain.dataCode = callNum;
                dataMaintains.add(dataMaintain);
                param.addParam("dataList", JSONArray.toJSONString(dataMaintains));
                HttpRequestUtil.sendRequest(getContext(), 0, param, new TaltezaResultHandler() {
                    @Override
                    public void handleResultByTalteza(HttpResult result) {
                        if (!TextUtils.isEmpty(result.jsonResult)) {
                            // returnMsg is shown as a toast whenever present. Its own success key
                            // decides the outcome, and only "true" clears the number field and
                            // closes the window.
                            String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                            if (!TextUtils.isEmpty(returnMsg)) {
                                TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                                String success = JsonUtil.getValueWithKey(returnMsg, "success");
                                if ("true".equals(success)) {
                                    et.setText("");
                                    dismiss();
                                }
                            }
                        }
                    }
                }, true);
            }
        });

        lv = (ListView) contentView.findViewById(R.id.lv);
        // The participant adapter gets a back reference to this window; the invite adapter is
        // created here but attached only in invite mode.
        listParticipatorAdapter = new ListParticipatorAdapter(mContext);
        listParticipatorAdapter.listParticipatorWindow = this;
        listInMeetingInvitAdapter = new ListInMeetingInvitAdapter(mContext);
        lv.setAdapter(listParticipatorAdapter);
        // On dismiss the adapter's operation bar is closed, the list returns to participant mode,
        // the timer is cancelled and any queued refresh message is removed, so no refresh runs
        // while the window is hidden.
        setOnDismissListener(new OnDragLayoutDismissListener() {
            @Override
            public void onDismiss() {
                listParticipatorAdapter.closeOprateBar();
                changeListMode(false);
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                handler.removeMessages(1);
            }
        });
    }

    public boolean isInvitMode() {
        // Reads the mode flag set by changeListMode; a missing tag counts as participant mode.
        Object flag = invitContacts.getTag();
        return flag != null ? (boolean) flag : false;
    }

    private void changeListMode(boolean b) {
        // The tag is stored first so isInvitMode agrees with the adapter set below.
        invitContacts.setTag(b);
        if (!b) {
            invitContacts.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            btnCallThrid.setVisibility(View.GONE);
        } else {
            invitContacts.setBackgroundResource(R.drawable.bg_left_top_round_vertex_blue);
            btnCallThrid.setVisibility(View.VISIBLE);
            // The bar must be focusable, including in touch mode, for requestFocus to take effect.
            btnCallThrid.setFocusable(true);
            btnCallThrid.setFocusableInTouchMode(true);
            btnCallThrid.requestFocus();
        }
        // Entering invite mode also starts a load of the invite list. Returning to participant
        // mode reuses the adapter's existing data without a new request.
        lv.setAdapter(b ? listInMeetingInvitAdapter : listParticipatorAdapter);
        if (b) refreshListInMeetingInvitListener.onRefresh();
    }

    @Override
    public void showAtScreenCenter() {
        super.showAtScreenCenter();
        // The throttled refresh runs first. The timer below also fires immediately, with delay 0,
        // and then every 35 000 ms, and that path skips the throttle.
        refreshParticipator();
        // Any earlier timer is cancelled so repeated shows keep only one schedule.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so it only posts a message; the
                // Handler then runs the refresh on its Looper's thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 35 * 1000);
    }

    private Timer timer;
    /**
     * Handler() with no arguments binds to the Looper of the thread that builds this window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 1 triggers a refresh, and the dismiss listener removes exactly these
            // messages.
            if (msg.what == 1) {
                if (refreshListParticipatorListener != null) {
                    refreshListParticipatorListener.onRefresh();
                }
            }
        }
    };

    public void refreshParticipator() {
        // Refreshes only if more than 1000 ms passed since the last call, and always records the
        // call time, so a burst keeps postponing the refresh. With refreshTime at T, a call at
        // T+500 is skipped and moves refreshTime to T+500. A call at T+1200 sees 700 ms and is
        // skipped too, while one at T+1600 sees 1100 ms and refreshes.
        if (System.currentTimeMillis() - refreshTime > 1000) {
            refreshListParticipatorListener.onRefresh();
        }
        refreshTime = System.currentTimeMillis();
    }

    /**
     * 获取参会者列表
     */
    public List<ContactsInfo> getParicipatorList() {
        // Returns the adapter's current data, which after a refresh is the filtered list with the
        // current user first.
        return listParticipatorAdapter.getDatas();
    }

    /**
     * Holds the entries filtered out of the last non-empty participant response; it is cleared and
     * rebuilt each time.
     */
    private List<ContactsInfo> groupInfos = new ArrayList<>();
    public SwipeRefreshLayout.OnRefreshListener refreshListParticipatorListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Without a MeetingHelper there is no meeting ID or group type to query, so no request
            // is made.
            if (meetingHelper == null) {
                return;
            }
            PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "meeting_member");
            param.addParam("dataClfy", meetingHelper.groupType);
            param.addParam("dataId", meetingHelper.meetingID);
            LogUtil.d("list participatror meetingId->" + meetingHelper.meetingID);
            HttpRequestUtil.sendRequest(getContext(), 0, param,
                    loading, new TaltezaResultHandler() {
                        @Override
                        public void handleResultByTalteza(HttpResult result) {
                            List<ContactsInfo> temp = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
                            // A null or empty result leaves the shown list, the count and
                            // groupInfos untouched; loading is still stopped below.
                            if (temp != null && !temp.isEmpty()) {
                                groupInfos.clear();
                                // Groups and idle entries with negative ids are kept out of the participator list
                                for (int i = 0; i < temp.size(); i++) {
                                    ContactsInfo item = temp.get(i);
                                    if ("group".equals(item.dataClfy) ||
                                            item.dataId < 0 && item.getUserStatusInt() == 0) {
                                        groupInfos.add(item);
                                        // Removing shifts later items down by one, so i is stepped
                                        // back to check the item that moved into slot i.
                                        temp.remove(i);
                                        i--;
                                    }
                                }
                                // The current user goes first
                                ArrayList<ContactsInfo> list = new ArrayList<>();
                                for (int i = 0; i < temp.size(); i++) {
                                    ContactsInfo ci = temp.get(i);
                                    // Only the first entry matching the logged-in user ID moves to
                                    // the front; if none matches, the order is unchanged.
                                    if (ci.dataId == MyApplication.getUserID()) {
                                        list.add(ci);
                                        temp.remove(ci);
                                        break;
                                    }
                                }
                                if (!temp.isEmpty()) list.addAll(temp);
                                int tempSize = list.size();
                                // The ring plays only when the count grew and the
                                // ringOnSomeoneJoinMeeting preference is checked. Because
                                // participatorSize starts at 0, the first non-empty load counts as
                                // growth. For example, 3 before and 4 now rings, but 4 before and
                                // 4 now does not.
                                if (tempSize > participatorSize) {
                                    if (PreferenceUtil.getSimpleCheckValue("ringOnSomeoneJoinMeeting")) {
                                        RingUtil.getInstance(mContext).messageRing();
                                    }
                                }
                                participatorSize = tempSize;
                                List<ContactsInfo> oldList = listParticipatorAdapter.getDatas();
                                // flag0 and flag1 are copied from the old entry with the same
                                // dataId onto the new one, so per-row state kept in those flags
                                // survives the refresh; new participants keep their parsed values.
                                for (ContactsInfo old : oldList) {
                                    for (ContactsInfo temp_item : list) {
                                        if (old.dataId == temp_item.dataId) {
                                            temp_item.flag0 = old.flag0;
                                            temp_item.flag1 = old.flag1;
                                            break;
                                        }
                                    }
                                }
                                listParticipatorAdapter.refreshDataAndNotifyDataSetChanged(list);
                                // chatWindow must be set before the first response arrives, and
                                // mContext must be a RenderActivity for the dock dot casts.
                                chatWindow.refreshChatObjList();
                                // More than 4 participants shows the dock dot, so 5 shows it and 4
                                // hides it.
                                if (participatorSize > 4) ((RenderActivity) mContext).showVideoDockDot();
                                else ((RenderActivity) mContext).dismissVideoDockDot();
                            }
                            result.stopLoading();
                        }
                    }
            );
        }
    };

    /**
     * Time of the last refreshParticipator call in milliseconds; starting at 0 makes the first
     * call always refresh.
     */
    private long refreshTime = 0;

    /**
     * Fetches realtime users for invite mode, sorted by TaltezaUtil.sortOnline. It does not need
     * meetingHelper. An empty response keeps the previous list.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListInMeetingInvitListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "user_realtime");
            HttpRequestUtil.sendRequest(mContext, 0, param,
                    loading, new TaltezaResultHandler() {
                        @Override
                        public void handleResultByTalteza(HttpResult result) {
                            List<ContactsInfo> temp = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
                            if (temp != null && !temp.isEmpty()) {
                                listInMeetingInvitAdapter.refreshDataAndNotifyDataSetChanged(TaltezaUtil.sortOnline(temp));
                            }
                            // Loading is stopped whether or not the list changed.
                            result.stopLoading();
                        }
                    }
            );
        }
    };

    /**
     * Passed to both search requests as their loading indicator; each of its callbacks sets
     * progressBar to GONE.
     */
    private ILoadingDialog loading = new ILoadingDialog() {
        @Override
        public void startLoadingDialog() {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void stopLoadingDialog() {
            progressBar.setVisibility(View.GONE);
        }
    };
}
