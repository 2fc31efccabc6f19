/*
 * Presents a form for joining a video conference as a guest, either by typing a conference number
 * or for a conference passed in through the launching intent, and opens the render screen once the
 * server accepts the login. initView wires the views and reads the intent extras, then initializes
 * the video interface on a worker thread, after which lisenceMechanism keeps the join button
 * disabled until the licence login task finishes. guestLogin validates the form through
 * inspectParams, posts one login record and, on an accepted reply, stores the returned LoginInfo
 * in MyApplication and calls joinConference, which saves the name and history and starts
 * GuestRenderActivity. The fields joinMeetingByNumber, hasPwd, type, dataId and conferenceInfo are
 * set in initView and decide which request fields and intent extras are filled.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.DetailConferenceActivity;
import com.talteza.android.videoconference.base.activity.GuestRenderActivity;
import com.talteza.android.videoconference.base.activity.SettingGuestActivity;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.utils.DESedeUtils;
import com.talteza.android.videoconference.base.utils.LisenceHelper;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import talteza.android.library.callback.SimpleTextWatcher;
import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

public class ConferenceJoinFragment extends BaseVidyoFragment
        implements
        View.OnClickListener {

    private AutoCompleteTextView etConfNum;
    private AutoCompleteTextView etName;
    private EditText etPwd;
    /**
     * Read from the "cd" intent extra and sent as dataId in every login request, in both join
     * modes.
     */
    private String dataId;

    View btnJoin;
    private CheckBox cbVideo, cbMicrophone;
    /**
     * Set only in the by-conference branch of initView, so it stays false when joining by number;
     * when true, inspectParams demands a password.
     */
    private boolean hasPwd;
    /**
     * Intent extra "type", used as the login dataType only when not joining by number.
     */
    private String type;
    private TaltezaLoadingDialog loadingDialog;
    private TaltezaMessageDialog messageDialog;
    private ConferenceInfo conferenceInfo;

    /**
     * Defaults to true when the intent lacks the extra; true means the user types the number,
     * false means conferenceInfo from the intent describes the meeting.
     */
    private boolean joinMeetingByNumber;
    /**
     * audio picks the type extra for the render screen (1 audio, 0 video), and both shown callers
     * of guestLogin set it false first; autoLogin, together with the by-conference mode, makes
     * lisenceMechanism log in without a click.
     */
    boolean audio, autoLogin = false;

    /**
     * Fallback posted 20 seconds after an unfinished licence task starts: it closes the loading
     * dialog and re-enables the join button even if the task has not reported success; onSuccess
     * removes it.
     */
    Runnable enableVideo = new Runnable() {

        @Override
        public void run() {
            loadingDialog.stopLoadingDialog();
            enable();
        }
    };

    @Override
    public void initView(final View contentView) {
        loadingDialog = new TaltezaLoadingDialog(getActivity());
        messageDialog = new TaltezaMessageDialog(getActivity());
        messageDialog.setTitle("提示");
        messageDialog.setLeftBtn("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        // Read first because the branch at the end of this method and every later request depend
        // on it.
        Intent intent = getActivity().getIntent();
        joinMeetingByNumber = intent.getBooleanExtra("joinMeetingByNumber", true);

        etConfNum = (AutoCompleteTextView) contentView.findViewById(R.id.et_conf_num);

        etConfNum.setDropDownBackgroundResource(R.color.white);
        // The detail icon is visible only while the number field has text, so the lookup in
        // onClick is offered only for a non-empty number.
        etConfNum.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable etable) {
                contentView.findViewById(R.id.iv_detail).setVisibility(
                        TextUtils.isEmpty(etable.toString()) ? View.GONE : View.VISIBLE);
            }
        });
        // Binds the field to the suggestion history that joinConference saves under the same key
        // after a successful join.
        ViewUtil.setAutoComplete(getActivity(), "act_guest_conf_num", etConfNum, 5);

        etName = (AutoCompleteTextView) contentView.findViewById(R.id.et_name);
        etName.setDropDownBackgroundResource(R.color.white);
        etName.setText("");
        ViewUtil.setAutoComplete(getActivity(), "act_guest_name", etName, 5);

        etPwd = (EditText) contentView.findViewById(R.id.et_pwd);
        btnJoin = contentView.findViewById(R.id.btn_video);

        // The by-conference branch below and joinConference read this without a null check, so
        // that mode needs the entity in the intent.
        conferenceInfo = (ConferenceInfo) this.getEntityFromIntent();

        type = getActivity().getIntent().getStringExtra("type");
        dataId = getActivity().getIntent().getStringExtra("cd");

        ViewUtil.setOnClickListener(contentView, R.id.btn_video, this);
        ViewUtil.setOnClickListener(contentView, R.id.btn_audio, this);
        ViewUtil.setOnClickListener(contentView, R.id.iv_detail, this);

        cbVideo = (CheckBox) contentView.findViewById(R.id.cb_video);
        // Checked means the camera stays on, so the stored "auto close" flag is the inverse;
        // onResume inverts it back when setting the box.
        cbVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setSimpleCheckValue(
                        "inRenderActivityAutoCloseCamera", !isChecked);
            }
        });

        cbMicrophone = (CheckBox) contentView.findViewById(R.id.cb_audio);
        // Same inversion for the microphone, and the native interface is also told to join muted
        // when the box is unchecked.
        cbMicrophone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setSimpleCheckValue(
                        "inRenderActivityAutoMuteAudio", !isChecked);
                MyApplication.getInstance().getNativeInterface()
                        .enableMuteMicrophoneOnJoin(!isChecked);
            }
        });
        ViewUtil.setOnClickListener(contentView, R.id.tv_setting, this);

        // The pause, certificate write and initialize call run off the UI thread; lisenceMechanism
        // runs only in the completion callback, so licence handling starts after initialize has
        // returned.
        ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {

            @Override
            public Boolean runInWorkThread() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                CertificateManager.writeCaCertificates();

                return getVidyoInterface().initialize(getActivity());
            }

            @Override
            public void workThreadIsDone(Boolean result) {
                lisenceMechanism();
            }
        }).startThread();

        // Runs after the empty text set above, so the saved or derived name replaces it.
        setName();

        // By number, the input row is shown and the meeting detail lines hidden; otherwise the
        // details come from conferenceInfo and its dataCode prefills the number field.
        if (joinMeetingByNumber) {
            ViewUtil.visiable(contentView, R.id.layout_meeting_number);
            ViewUtil.gone(contentView, R.id.tv_meeting_name);
            ViewUtil.gone(contentView, R.id.tv_zhuchiren);
            ViewUtil.gone(contentView, R.id.tv_start_time);
            ViewUtil.gone(contentView, R.id.tv_meeting_state);
            ViewUtil.setText(contentView, R.id.tv_meeting_name, getString(R.string.tx_mainmenu_join_conference));
        } else {
            String state = conferenceInfo.getStateString(getActivity());
            ViewUtil.setText(contentView, R.id.tv_meeting_name, conferenceInfo.dataName);
            etConfNum.setText(conferenceInfo.dataCode);
            ViewUtil.setText(contentView, R.id.tv_zhuchiren, TextUtils
                    .isEmpty(conferenceInfo.moderatorInfo) ? "主持人：无" : conferenceInfo.moderatorInfo);
            ViewUtil.setText(contentView, R.id.tv_start_time, "开始时间：" + conferenceInfo.startTimeStr);
            ViewUtil.setText(contentView, R.id.tv_meeting_state, "状态：" + state);

            // Rooms show neither moderator nor start time.
            if ("room".equals(conferenceInfo.dataClfy)) {
                ViewUtil.gone(contentView, R.id.tv_zhuchiren);
                ViewUtil.gone(contentView, R.id.tv_start_time);
            }
            LogUtil.d("info:" + conferenceInfo.toString());
            // Any nonzero pwdFlag means a password is required.
            hasPwd = conferenceInfo.pwdFlag == 0 ? false : true;
        }
    }

    /**
     * Takes the first non-empty of: the name saved by the last successful join, the logged-in
     * account's user name, the device's phone name; if none exists the field is cleared and
     * autoLogin turned off, matching inspectParams, which rejects an empty name.
     */
    private void setName() {
        String name = AppSharedPreferences.getInstance().getValue("joinConferenceFragment_name");

        if (!TextUtils.isEmpty(name))
            etName.setText(name);
        else {
            LoginInfo info = AppConfig.getInstance().getAcctInfo();
            String userName = info != null ? info.getUserName() : null;
            if (!TextUtils.isEmpty(userName)) {
                etName.setText(userName);
            } else if (!TextUtils.isEmpty(PhoneUtil.getPhoneName())) {
                etName.setText(PhoneUtil.getPhoneName());
            } else {
                etName.setText("");
                autoLogin = false;
            }
        }
    }

    /**
     * If the licence task is already complete, only the automatic login may follow. Otherwise the
     * join button is disabled, the loading dialog is scheduled for 800 ms later, enableVideo is
     * armed for 20 s and the licence login starts; its success cancels both pending runnables and
     * re-enables the button.
     */
    private void lisenceMechanism() {
        boolean finished = LisenceHelper.completeLisenceTask();
        if (!finished) {
            final Runnable showInitDialog = new Runnable() {

                @Override
                public void run() {
                    loadingDialog.setMessage("第一次运行需要初始化，请耐心等待");
                    loadingDialog.startLoadingDialog();
                }
            };
            // Posting through etName uses that view's message queue, so removeCallbacks on the
            // same view can cancel these runnables.
            etName.postDelayed(showInitDialog, 800);

            etName.postDelayed(enableVideo, 20000);
            disable();
            LisenceHelper.getInstance().setLoginListener(new LisenceHelper.Callback() {

                @Override
                public void onSuccess(int taskId) {
                    // In automatic mode the dialog is left open here, because guestLogin restarts
                    // it and the login reply closes it.
                    if (!joinMeetingByNumber && autoLogin) {
                        audio = false;
                        guestLogin();
                    } else {
                        loadingDialog.stopLoadingDialog();
                    }
                    enable();
                    etName.removeCallbacks(enableVideo);
                    etName.removeCallbacks(showInitDialog);
                }

                @Override
                public void onFailed(int taskId, int errorCode) {
                }
            }).login(getActivity());
        } else if (!joinMeetingByNumber && autoLogin) {
            audio = false;
            guestLogin();
        }

    }

    private void enable() {
        ViewUtil.enable(btnJoin);
        btnJoin.setBackgroundResource(R.drawable.selector_round_vertex_blue_btn);
    }

    private void disable() {
        ViewUtil.disable(btnJoin);
        btnJoin.setBackgroundResource(R.drawable.selector_round_vertex_gray_btn);
    }

    /**
     * The audio button only shows a not-yet-available toast; joining always goes through
     * btn_video.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_video) {
            audio = false;
            guestLogin();
        } else if (v.getId() == R.id.btn_audio) {
            TaltezaUtil.showToastDeveloping(getActivity());
        } else if (v.getId() == R.id.tv_setting) {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent(activity, SettingGuestActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_detail) {
            if (joinMeetingByNumber) {
                String conferenceNum = etConfNum.getText().toString();
                String url = MyApplication.serverInfo().serverHttpsURL;
                PostParam param = new PostParam(url, "search.htm");
                param.addParam("bizType", "guest_participants_info");
                // A leading "R" marks a room and anything else a meeting, e.g. "R1001" is sent as
                // dataClfy room and "1001" as meeting.
                param.addParam("dataClfy",
                        conferenceNum.startsWith("R") ? "room" : "meeting");
                param.addParam("dataId", conferenceNum);

                HttpRequestUtil.sendRequest(getActivity(), 0, param, new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        List<ConferenceInfo> conferenceInfoList = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
                        // A missing or empty resultList means no match and shows a message;
                        // otherwise the first entry opens the detail screen with its buttons
                        // hidden.
                        if (conferenceInfoList == null || conferenceInfoList.isEmpty()) {
                            messageDialog.setContentText("会议不存在，请检查");
                            messageDialog.showAtScreenCenter();
                        } else {
                            ConferenceInfo conferenceInfo = conferenceInfoList.get(0);
                            LogUtil.d("conferenceInfo->" + conferenceInfo.toString());
                            Intent intent = new Intent(getActivity(), DetailConferenceActivity.class);
                            putEntity(intent, conferenceInfo);
                            intent.putExtra("showButton", false);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onException(HttpResult result) {

                    }

                    @Override
                    public void onCancel(HttpResult result) {

                    }
                }, true);
            } else {
                // In by-conference mode the entity from the intent is shown directly, without a
                // request.
                if (conferenceInfo != null) {
                    FragmentActivity activity = getActivity();

                    Intent intent = new Intent(activity, DetailConferenceActivity.class);
                    putEntity(intent, conferenceInfo);
                    intent.putExtra("showButton", false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * An existing user session is reset first, so the reply's LoginInfo becomes the only stored
     * user info. A failed check returns before the loading dialog appears.
     */
    private void guestLogin() {

        if (MyApplication.getUserInfo() != null)
            MyApplication.getInstance().resetApp();

        if (!inspectParams())
            return;

        btnJoin.requestFocus();

        loadingDialog.startLoadingDialog();
        loadingDialog.setMessage("登陆中");

        String url = MyApplication.serverInfo().serverHttpsURL;
        PostParam param = new PostParam(url, "dataproc.htm");
        List<DataMaintain> dataList = new ArrayList<DataMaintain>();
        DataMaintain dataMaintain = new DataMaintain();
        dataMaintain.dataModel = "guest_participants_login";
        dataMaintain.opType = "login";
        // By number, dataCode and the room/meeting type come from the typed text with the same "R"
        // prefix rule as the lookup, and an empty number leaves the type unset; otherwise the
        // intent's type is used and dataCode stays unset.
        if (joinMeetingByNumber) {
            dataMaintain.dataCode = getConferenceNum();
            if (!TextUtils.isEmpty(dataMaintain.dataCode))
                dataMaintain.dataType = dataMaintain.dataCode.startsWith("R")
                        ? "room" : "meeting";
        } else
            dataMaintain.dataType = type;
        dataMaintain.dataId = dataId;
        dataMaintain.particName = getUserName();
        // encodePwd returns null for an empty field, so no password value is sent when none was
        // typed.
        if (hasPwd || joinMeetingByNumber)
            dataMaintain.particPwd = encodePwd();
        dataMaintain.clientType = "android";
        dataMaintain.clientInfo = TaltezaUtil
                .getDeviceInfo(getActivity());
        dataList.add(dataMaintain);
        // The single record is serialized as a one-element JSON array under dataList.
        param.addParam("dataList", JSONArray.toJSONString(dataList));
        HttpRequestUtil.sendRequest(getActivity(), 0, param,
                new RequestCallback() {
                    @Override
                    public void onSuccess(HttpResult result) {
                        LogUtil.d("join json->" + result.jsonResult);
                        List<LoginInfo> resultList = JsonUtil.getList(
                                result.jsonResult, "resultList", LoginInfo.class);

                        // No LoginInfo: a non-empty body shows returnMsg.message if returnMsg is
                        // present and nothing otherwise, an empty body shows a generic failure
                        // text, and the loading dialog is closed in every case.
                        if (resultList == null || resultList.isEmpty()) {
                            if (!TextUtils.isEmpty(result.jsonResult)) {
                                String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                                if (!TextUtils.isEmpty(returnMsg)) {
                                    messageDialog.setContentText(JsonUtil.getValueWithKey(returnMsg, "message"));
                                    messageDialog.showAtScreenCenter();
                                }
                            } else {
                                messageDialog.setContentText("加入会议失败");
                                messageDialog.showAtScreenCenter();
                            }
                            loadingDialog.stopLoadingDialog();
                            return;
                        }

                        LoginInfo resultBean = resultList.get(0);
                        // videoPwd arrives DESede-encoded and is decoded with the key this
                        // LoginInfo supplies, before the info is stored globally.
                        resultBean.videoPwd = DESedeUtils.decode(resultBean.videoPwd, resultBean.getDESKeyStr());
                        MyApplication.setUserInfo(resultBean);

                        String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                        // The join proceeds only when returnMsg.success is the string "true";
                        // otherwise the stored info's own message is shown. The info is stored in
                        // both cases.
                        boolean boolValue = "true".equals(JsonUtil.getValueWithKey(returnMsg, "success"));

                        if (boolValue) {
                            loadingDialog.setMessage("初始化视频组件");
                            joinConference(resultBean.dataName);
                        } else {
                            loadingDialog.stopLoadingDialog();
                            messageDialog.setContentText(
                                    MyApplication.getUserInfo().getReturnMsg().message);
                            messageDialog.showAtScreenCenter();
                        }
                    }

                    @Override
                    public void onException(HttpResult result) {
                        loadingDialog.stopLoadingDialog();
                        messageDialog.setContentText("加入会议失败");
                        messageDialog.showAtScreenCenter();
                    }

                    @Override
                    public void onCancel(HttpResult result) {
                        loadingDialog.stopLoadingDialog();
                    }
                }, true);
    }

    /**
     * The name and number history are saved only here, after an accepted login, so a failed
     * attempt leaves them unchanged. By number, the meeting id, group type and moderator flag come
     * from the stored LoginInfo and meetingName from the argument; otherwise they come from
     * conferenceInfo.
     */
    public void joinConference(String username) {
        AppSharedPreferences.getInstance().setValue("joinConferenceFragment_name",
                etName.getText().toString());

        ViewUtil.saveHistory("act_guest_name", etName);
        ViewUtil.saveHistory("act_guest_conf_num", etConfNum);

        loadingDialog.stopLoadingDialog();
        Intent intent = new Intent(getActivity(),
                GuestRenderActivity.class);
        intent.putExtra("joinByGuest", true);
        intent.putExtra("guestName", getUserName());
        if (joinMeetingByNumber) {
            intent.putExtra("meetingID",
                    MyApplication.getUserInfo() != null ? MyApplication.getUserInfo().dataId : null);
            if (MyApplication.getUserInfo() != null)
                intent.putExtra("groupType", MyApplication.getUserInfo().dataType);
            intent.putExtra("type", audio ? 1 : 0);
            // A moderatorFlag above zero marks the guest as manager.
            intent.putExtra("isManager", MyApplication.getUserInfo()
                    .moderatorFlag > 0 ? true : false);
            intent.putExtra("meetingName", username);
            startActivity(intent);
        } else {
            intent.putExtra("meetingID", "" + conferenceInfo.dataId);
            intent.putExtra("meetingName", conferenceInfo.dataName);
            intent.putExtra("meetingMode", conferenceInfo.dataMode);
            intent.putExtra("groupType",
                    conferenceInfo.dataClfy);
            if (!TextUtils.isEmpty(conferenceInfo.moderatorIds)) {
                // moderatorIds is split on runs of non-digits, so "12, 34;56" gives 12, 34 and 56,
                // and the user is manager when MyApplication.getUserID() as text equals one of
                // them; otherwise isManager is not put at all.
                if (Arrays.asList(conferenceInfo.moderatorIds.split("\\D+"))
                        .contains("" + MyApplication.getUserID()))
                    intent.putExtra("isManager", true);
            }
            intent.putExtra("entity", conferenceInfo);
            // Audio (1) when audio is set or joinMode is "audio", e.g. joinMode "audio" with audio
            // false still gives 1; otherwise video (0).
            intent.putExtra(
                    "type",
                    audio
                            || (!TextUtils.isEmpty(conferenceInfo.joinMode)
                            && "audio"
                            .equals(conferenceInfo.joinMode)) ? 1
                            : 0);
            startActivity(intent);
        }
    }

    /**
     * Each of these getters returns the field's text, or null when getText gives null.
     */
    public String getConferenceNum() {
        return etConfNum.getText() != null ? etConfNum.getText().toString() : null;
    }

    public String getUserName() {
        return etName.getText() != null ? etName.getText().toString() : null;
    }

    public String getPassword() {
        return etPwd.getText() != null ? etPwd.getText().toString() : null;
    }

    /**
     * Returns null for an empty password, otherwise the Base64 of the platform-default-charset
     * bytes with no line breaks, e.g. "abc" becomes "YWJj".
     */
    public String encodePwd() {
        String pwdStr = getPassword();
        if (TextUtils.isEmpty(pwdStr))
            return null;
        byte[] pwd = getPassword().getBytes();
        return new String(Base64.encode(pwd, Base64.NO_WRAP));
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_join_conference;
    }

    /**
     * @return true if pass
     */
    private boolean inspectParams() {
        // Checks run in order and stop at the first failure, putting the error on that field:
        // number (only when joining by number), name, then password (only when hasPwd).
        if (joinMeetingByNumber && TextUtils.isEmpty(getConferenceNum())) {
            etConfNum.setError("请输入会议编号");
            return false;
        }
        if (TextUtils.isEmpty(getUserName())) {
            etName.setError("请输入参会名称");
            return false;
        }
        if (hasPwd && TextUtils.isEmpty(getPassword())) {
            etPwd.setError("请输入密码");
            return false;
        }
        return true;
    }

    /**
     * Re-reads both flags on every resume so changes made while the fragment was paused are shown,
     * inverting them as the listeners stored them.
     */
    @Override
    public void onResume() {
        super.onResume();
        cbVideo.setChecked(!PreferenceUtil.getSimpleCheckValue("inRenderActivityAutoCloseCamera"));
        cbMicrophone.setChecked(!PreferenceUtil.getSimpleCheckValue("inRenderActivityAutoMuteAudio"));
    }
}
