/*
 * Builds and submits the form that books a video meeting. initView wires the view clicks to
 * onClick, fills in default start and end times, and builds the choice dialogs for recording type,
 * recording effect, repeat mode and participant source. Picking a time runs the date picker and
 * then the time picker; dateTimeDialogFlag tells both callbacks whether start or end is being
 * edited, and accepted values are kept in the time TextViews' tags. Chooser activities return
 * contacts (request 15) and groups (request 16) through onActivityResult into listC and listG,
 * which are merged into FormInfo.listParticipant and shown by the slide-item adapter. Guests are
 * typed into or appended to the guest field. The submit button copies the tags into FormInfo, runs
 * validate, and then submit posts one DataMaintain as JSON, finishing the activity when the server
 * reports success.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.AppointmentMeetingChooseGroupActivity;
import com.talteza.android.videoconference.base.activity.AppointmentMeetingChooseParticipantsActivity;
import com.talteza.android.videoconference.base.activity.SelectLocalContactActivity;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import talteza.android.library.function.sys.calendar.CalendarEvent;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.SMSUtil;
import talteza.android.library.utils.ViewHolder;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.advedit.AdvETItemData;
import talteza.android.library.view.advedit.AdvEditText;
import talteza.android.library.view.slideitemview.BaseSlideItemAdapter;
import talteza.android.library.view.slideitemview.SlideItemListView;
import talteza.android.library.view.slideitemview.SlideItemScrollView;
import talteza.android.library.view.slideitemview.SlideItemView;

/**
 * 预约会议创建类Fragment
 *
 */
public class AppointmentMeetingFragment extends BaseVidyoFragment
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {
    /**
     * Fragment-manager tags passed when the date and time pickers are shown from onClick and
     * onDateSet.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";

    /**
     * Rows are set from mFormInfo.listParticipant, so adapter positions match that list;
     * OnDelClick relies on this when it removes by position.
     */
    private AlreadyChooseParticipantAdapter alreadyChooseParticipantAdapter;

    private SlideItemScrollView svRoot;


    /**
     * Guest field whose getValues map is read by parseGuestList, where a value of "false" marks an
     * entry that failed its input check.
     */
    private AdvEditText etGuest;
    private EditText etMeetingName;
    private EditText etMeetingContent;
    private EditText etMeetingPwd;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private SlideItemListView lvAlreadyChoose;
    private TextView tvClearParticipantList;

    private ImageView ivModeratorMode;
    private ImageView ivPublicMeeting;
    private ImageView ivAddParticitants;
    private ListChoiceDialog groupOrContactsDialog;
    private ListChoiceDialog recordTypeChoiceDialog;
    private ListChoiceDialog recordEffectChoiceDialog;
    private ListChoiceDialog repeatModeChoiceDialog;
    private TaltezaMessageDialog smsPromptDialog;

    /**
     * Toggled in onClick; submit sends moderatorMode as dataMode "ctrl" or "free" and
     * publicMeeting as publicFlag 1 or 0.
     */
    private boolean moderatorMode = false;
    private boolean publicMeeting = false;

    /**
     * Minutes added to the current time for the default start; opened at 10:00, the form shows
     * start 10:05 and end 11:05.
     */
    int autoSetTimeOffset = 5;

    /**
     * listC holds contacts from request 15 and listG holds groups from request 16. Each is passed
     * back to its chooser as "chooseData" so the previous selection is preloaded, and both are
     * merged into listParticipant after every chooser result.
     */
    ArrayList<ContactsInfo> listC = new ArrayList<>();
    ArrayList<ContactsInfo> listG = new ArrayList<>();
    ArrayList<ContactsInfo> listTemp = new ArrayList<>();

    /**
     * Set by changeChooseParticipantMode from whether the last chooser returned anything; it picks
     * the edit or add icon.
     */
    boolean editMode = false;
    /**
     * True while the pickers edit the start time and false for the end time; onClick sets it
     * before the date picker opens and both onDateSet and onTimeSet branch on it.
     */
    boolean dateTimeDialogFlag = true;

    /**
     * 包含页面所有表单相关信息
     */
    class FormInfo {
        /**
         * Read from the meeting-name field only when the submit button is clicked.
         */
        public String name;
        public String content;
        /**
         * Groups first, then contacts, rebuilt on every chooser result.
         */
        public ArrayList<ContactsInfo> listParticipant = new ArrayList<>();
        public List<String> listGuest = new ArrayList<>();  //来宾手机号数据列表
        public List<SMSUtil.SMSInfo> listGuestPhone = new ArrayList<>();  //来宾手机号数据列表
        /**
         * Full values use "yyyy-MM-dd HH:mm". Between onDateSet and onTimeSet they hold only the
         * unpadded date part, and they are null after a rejected pick.
         */
        public String startTimeStr;
        public String endTimeStr;
        /**
         * 重复模式,其值有：
         * 0:永不,1:每天,2:每周,3:每月,4:每年
         */
        public String repeatMode;
        /**
         * "" means no recording, otherwise "record" or "record_broadcast"; it stays null until the
         * recording dialog is used.
         */
        public String replayType;
        /**
         * "SD", "SOUND" or "HD"; set to null when recording is turned off.
         */
        public String replayMode;

        /**
         * listGuest is filled only by parseGuestList, so validate has to call that first for this
         * check to include guests.
         */
        public boolean isParticipantEmpty() {
            if (listParticipant.isEmpty() && listGuest.isEmpty()){
                return true;
            }
            return false;
        }

        /**
         * 解析来宾输入框中的来宾名单，有输入错误的项时返回false
         */
        public boolean parseGuestList() {
            // Rebuilds listGuest from the guest field. On the first invalid entry it clears the
            // list and returns false, so no partial guest list is left behind. HashMap iteration
            // order is unspecified, so guest order is not kept.
            HashMap<String, String> hm = etGuest.getValues();
            listGuest.clear();
            for (Map.Entry<String, String> entry : hm.entrySet()) {
                if ("false".equals(entry.getValue())){
                    listGuest.clear();
                    return false;
                }else{
                    listGuest.add(entry.getKey());
                }
            }
            return true;
        }

        /**
         * Returns null when there are no participants and no guests; validate rejects that case
         * before submit runs.
         */
        public List<DataMaintain.ContactsID> parseDataItemList() {
            if (isParticipantEmpty()) {
                return null;
            }
            List<DataMaintain.ContactsID> listItem = new ArrayList<>();
            /**
             * 1 videoMember 视频会员
             2 audio 发言人
             3 listen 监听人
             4 agent  主持人*/
            for (int i = 0; i < listParticipant.size(); i++) {
                ContactsInfo contactsInfo = listParticipant.get(i);
                String role = "video";
                if (contactsInfo.memberNum == 2) {
                    role = "audio";
                }else if (contactsInfo.memberNum == 3) {
                    role = "listen";
                }
                listItem.add(new DataMaintain.ContactsID("" + contactsInfo.dataId, "group".equals(contactsInfo.dataClfy) ? "group" : "user", role));
            }

            // Each guest is sent with its mobile number as the id, type "guest" and role "video".
            for (int i = 0; i < listGuest.size(); i++) {
                String mobileNum = listGuest.get(i);
                listItem.add(new DataMaintain.ContactsID(mobileNum, "guest", "video"));
            }
            return listItem;
        }

        public boolean isModeratorEmpty() {
            return TextUtils.isEmpty(getModeratorIds());
        }

        /**
         * Joins the dataId of every participant whose memberNum is 4 and strips the trailing
         * comma. Ids 3 and 9 give "3,9"; with no moderators the result is an empty string, which
         * isModeratorEmpty reports as empty.
         */
        public String getModeratorIds() {
            StringBuilder sbModeratorIds = new StringBuilder();
            for (int i = 0; i < listParticipant.size(); i++) {
                ContactsInfo contactsInfo = listParticipant.get(i);
                if (contactsInfo.memberNum == 4) {
                    sbModeratorIds.append(contactsInfo.dataId + ",");
                }
            }
            String moderatorIdStr = sbModeratorIds.toString();
            if (!TextUtils.isEmpty(moderatorIdStr) && moderatorIdStr.endsWith(",")) {
                moderatorIdStr = moderatorIdStr.substring(0, moderatorIdStr.length() - 1);
            }
            return moderatorIdStr;
        }
    }

    /**
     * The single form shared by the dialog callbacks, the pickers, validate and submit.
     */
    private FormInfo mFormInfo = new FormInfo();

    @Override
    public int setLayoutId() {
        return R.layout.fragment_meeting_appointment;
    }

    @Override
    public void initView(final View rootView) {
        // Every click on these views is dispatched by id in onClick.
        ViewUtil.setOnClickListener(rootView, R.id.btn_submit, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_start_time, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_stop_time, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_meeting_detail, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_edit_particitants, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_adv_option, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_choose_compere, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_public_meeting, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_open_record, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_record_effect, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_repeat, this);
        ViewUtil.setOnClickListener(rootView, R.id.iv_choose_from_local_contacts, this);

        svRoot = (SlideItemScrollView) rootView.findViewById(R.id.sv_root);

        etMeetingName = (EditText) rootView.findViewById(R.id.et_meeting_name);
        etMeetingPwd = (EditText) rootView.findViewById(R.id.et_meeting_pwd);
        etMeetingContent = (EditText) rootView.findViewById(R.id.et_meeting_content);

        etGuest = (AdvEditText) rootView.findViewById(R.id.et_guest);
        // Tapping or focusing the guest field scrolls the page so the guest title sits at the top.
        etGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                svRoot.smoothScrollTo(0, rootView.findViewById(R.id.layout_guest_title).getTop());
            }
        });
        etGuest.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    svRoot.smoothScrollTo(0, rootView.findViewById(R.id.layout_guest_title).getTop());
                }
            }
        });

        ivModeratorMode = (ImageView) rootView.findViewById(R.id.iv_choose_compere);
        ivPublicMeeting = (ImageView) rootView.findViewById(R.id.iv_public_meeting);
        ivAddParticitants = (ImageView) rootView.findViewById(R.id.iv_add_particitants);

        tvClearParticipantList = (TextView) rootView.findViewById(R.id.tv_clear_participant_list);
        tvClearParticipantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the merged list, both source lists and the adapter together so none of
                // them still holds a removed participant, then hides the list and restores the add
                // icon.
                mFormInfo.listParticipant.clear();
                listC.clear();
                listG.clear();
                alreadyChooseParticipantAdapter.clearDatas();
                alreadyChooseParticipantAdapter.notifyDataSetChanged();
                lvAlreadyChoose.setVisibility(View.GONE);
                tvClearParticipantList.setVisibility(View.INVISIBLE);
                ivAddParticitants.setImageResource(R.drawable.btn_add);
            }
        });
        lvAlreadyChoose = (SlideItemListView) rootView.findViewById(R.id.lv_already_choose);
        svRoot.relateSlideItemListView(lvAlreadyChoose);
        alreadyChooseParticipantAdapter = new AlreadyChooseParticipantAdapter(getActivity());
        lvAlreadyChoose.setAdapter(alreadyChooseParticipantAdapter);
        /**
         * 确定基准时间
         */
        long timeNew = System.currentTimeMillis() + autoSetTimeOffset * 60 * 1000;
        // The default start is now plus autoSetTimeOffset minutes and the default end is one hour
        // after that. The tags get the same strings as the text because onClick reads the times
        // from the tags.
        tvStartTime = (TextView) rootView.findViewById(R.id.tv_start_time);
        mFormInfo.startTimeStr = DateUtil.transDate(timeNew, "yyyy-MM-dd HH:mm");
        tvStartTime.setText(mFormInfo.startTimeStr);
        tvStartTime.setTag(mFormInfo.startTimeStr);
        tvEndTime = (TextView) rootView.findViewById(R.id.tv_end_time);
        mFormInfo.endTimeStr = DateUtil.transDate(timeNew + 1 * 60 * 60 * 1000, "yyyy-MM-dd HH:mm");
        tvEndTime.setText(mFormInfo.endTimeStr);
        tvEndTime.setTag(mFormInfo.endTimeStr);

        Calendar calendar = Calendar.getInstance();
        // The date picker opens on today and only offers years from the current year through five
        // years ahead.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 5);

        // The default picker time is the current time plus six minutes, carrying into the next
        // hour: 10:58 becomes 11:04 and 23:57 becomes 00:03.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = minute + 6;
        if (second >= 60) {
            second = second - 60;
            hour = (hour + 1) % 24;
        }
        timePickerDialog = TimePickerDialog.newInstance(this, hour, second, true, true);

        // The send button of this prompt calls submit directly, without going through validate.
        smsPromptDialog = new TaltezaMessageDialog(getActivity());
        smsPromptDialog.setContentText("您在来宾邀请栏中填入了手机号，");
        smsPromptDialog.setBottomBtn(getString(R.string.tx_cancel), getString(R.string.tx_send), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Values 0 to 4 follow the repeatMode codes documented on FormInfo; a choice updates
        // repeatMode and the repeat label.
        repeatModeChoiceDialog = new ListChoiceDialog(getActivity());
        ArrayList<ChoiceItemInfo> listChoice = new ArrayList<>();
        listChoice.add(new ChoiceItemInfo("永不", "0", true));
        listChoice.add(new ChoiceItemInfo("每天", "1"));
        listChoice.add(new ChoiceItemInfo("每周", "2"));
        listChoice.add(new ChoiceItemInfo("每月", "3"));
        listChoice.add(new ChoiceItemInfo("每年", "4"));
        repeatModeChoiceDialog.addListData(listChoice);
        repeatModeChoiceDialog.setOnChoiseListener(new OnItemChoise() {
            @Override
            public void onChoised(ChoiceItemInfo selectedItem, int position) {
                mFormInfo.repeatMode = selectedItem.value;
                ViewUtil.setText(rootView, R.id.tv_repeat, selectedItem.text);
            }
        });

        // SD is marked as the initial selection, matching the replayMode that is set when
        // recording is turned on.
        recordEffectChoiceDialog = new ListChoiceDialog(getActivity());
        final ArrayList<ChoiceItemInfo> listEffectChoice = new ArrayList<>();
        listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_sd), "SD", true));
        listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_audio), "SOUND"));
        listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_hd), "HD"));
        recordEffectChoiceDialog.addListData(listEffectChoice);
        recordEffectChoiceDialog.setOnChoiseListener(new OnItemChoise() {

            @Override
            public void onChoised(ChoiceItemInfo selectedItem, int position) {
                mFormInfo.replayMode = selectedItem.value;
                ViewUtil.setText(rootView, R.id.tv_record_effect, selectedItem.text);
            }
        });

        //联系人/群组选择框
        groupOrContactsDialog = new ListChoiceDialog(getActivity());
        final ArrayList<ChoiceItemInfo> listGroup = new ArrayList<>();
        listGroup.add(new ChoiceItemInfo("联系人", "", true));
        listGroup.add(new ChoiceItemInfo("群组", ""));

        groupOrContactsDialog.addListData(listGroup);
        groupOrContactsDialog.setOnChoiseListener(new OnItemChoise() {
            @Override
            public void onChoised(ChoiceItemInfo selectedItem, int position) {
                // The first entry opens the contact chooser with listC under request code 15, and
                // any other entry opens the group chooser with listG under 16. The codes must
                // match the branches in onActivityResult.
                if (!selectedItem.text.isEmpty() && selectedItem.text.equals("联系人")) {
                    Intent intent = new Intent(getActivity(), AppointmentMeetingChooseParticipantsActivity.class);
                    intent.putExtra("chooseData", listC);
                    startActivityForResult(intent, 15);
                } else {
                    Intent intent = new Intent(getActivity(), AppointmentMeetingChooseGroupActivity.class);
                    intent.putExtra("chooseData", listG);
                    startActivityForResult(intent, 16);
                }
            }

        });

        // An empty value means no recording; that is the initial selection.
        recordTypeChoiceDialog = new ListChoiceDialog(getActivity());
        ArrayList<ChoiceItemInfo> listChoiceRecord = new ArrayList<>();
        listChoiceRecord.add(new ChoiceItemInfo(getString(R.string.tx_record_not), "", true));
        listChoiceRecord.add(new ChoiceItemInfo(getString(R.string.tx_record_yes), "record"));
        listChoiceRecord.add(new ChoiceItemInfo(getString(R.string.tx_record_and_broast), "record_broadcast"));
        recordTypeChoiceDialog.addListData(listChoiceRecord);
        recordTypeChoiceDialog.setOnChoiseListener(new OnItemChoise() {
            @Override
            public void onChoised(ChoiceItemInfo selectedItem, int position) {
                mFormInfo.replayType = selectedItem.value;
                ViewUtil.setText(rootView, R.id.tv_record_mode, selectedItem.text);
                // Turning recording off clears replayMode and resets the effect label. Turning it
                // on resets replayMode to SD and rebuilds the effect list so that SD is the
                // selected entry again, which keeps the dialog and the form value consistent.
                if (mFormInfo.replayType.equals("")) {
                    mFormInfo.replayMode = null;
                    ViewUtil.setText(rootView, R.id.tv_record_effect, R.string.tx_record_not);
                } else {
                    mFormInfo.replayMode = "SD";
                    recordEffectChoiceDialog.clearListData(listEffectChoice);
                    listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_sd), "SD", true));
                    listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_audio), "SOUND"));
                    listEffectChoice.add(new ChoiceItemInfo(getString(R.string.tx_record_hd), "HD"));
                    recordEffectChoiceDialog.addListData(listEffectChoice);
                    ViewUtil.setText(rootView, R.id.tv_record_effect, R.string.tx_record_sd);
                }
            }
        });
    }

    /**
     * Resets the picker to today each time it opens, so it does not start from an earlier pick.
     */
    public void initDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        datePickerDialog.initialize(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
    }

    /**
     * Runs the checks in order and stops at the first failure, showing a message and usually
     * scrolling to the faulty field. A name that is missing or shorter than three characters, such
     * as "ab", fails.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(mFormInfo.name)) {
            etMeetingName.setError(getString(R.string.tx_must_input_meeting_name));
            svRoot.smoothScrollTo(0, 0);
            return false;
        }
        if (mFormInfo.name.length() < 3) {
            etMeetingName.setError(getString(R.string.tx_input_error_meeting_name));
            svRoot.smoothScrollTo(0, 0);
            return false;
        }

        // If a start pick was rejected, startTimeStr is null and the user must pick again.
        if (TextUtils.isEmpty(mFormInfo.startTimeStr)) {
            TaltezaUtil.showToast(R.string.tx_form_meeting_start_time_select_first);
            return false;
        } else {
            if (DateUtil.getTimeMillis(mFormInfo.endTimeStr, "yyyy-MM-dd HH:mm") <
                    DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm")) {
                TaltezaUtil.showToast(getActivity(), getString(R.string.tx_input_error_meeting_date));
                return false;
            }
        }
        // This has to come before isParticipantEmpty and submit, because it is the only place
        // listGuest is filled; an entry-only guest list would otherwise count as empty.
        if (!mFormInfo.parseGuestList()) {
            TaltezaUtil.showToast(getActivity(), "请检查来宾项输入是否有误");
            svRoot.smoothScrollTo(0, rootView.findViewById(R.id.layout_guest_title).getTop());
            return false;
        }
        if (mFormInfo.isParticipantEmpty()) {
            TaltezaUtil.showToast(getActivity(), getString(R.string.tx_input_error_meeting_participant));
            View view = rootView.findViewById(R.id.layout_edit_particitants);
            int top = view.getTop();
            svRoot.smoothScrollTo(0, top);
            return false;
        }
        return true;
    }

    public void submit() {
        // Authenticates the POST to dataproc.htm with the user id and session code, and sends the
        // meeting as a one-element JSON array under "dataList".
        ServerInfo serverInfo = MyApplication.serverInfo();
        PostParam httpParam = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
        httpParam.addParam("ucid", MyApplication.getUserID());
        httpParam.addParam("secode", MyApplication.getSessionCode());

        ArrayList<DataMaintain> listDataItem = new ArrayList<>();
        DataMaintain dataMaintain = new DataMaintain();
        dataMaintain.dataModel = "meeting_appointment";
        dataMaintain.opType = "create";
        dataMaintain.dataMode = moderatorMode ? "ctrl" : "free";
        dataMaintain.publicFlag = publicMeeting ? 1 : 0;
        dataMaintain.timeZone = DateUtil.getTimeZoneWithGMT();
        dataMaintain.remindMode = null;
        dataMaintain.dataName = mFormInfo.name;
        // The meeting content is read here rather than in onClick, so it is current even when
        // submit is reached from the SMS prompt.
        mFormInfo.content = etMeetingContent.getText().toString();
        dataMaintain.dataContent = mFormInfo.content;
        dataMaintain.startTimeStr = mFormInfo.startTimeStr;
        dataMaintain.endTimeStr = mFormInfo.endTimeStr;
        dataMaintain.moderatorIds = mFormInfo.getModeratorIds();
        dataMaintain.password = etMeetingPwd.getText() != null ? etMeetingPwd.getText().toString() : "";
        dataMaintain.replayType = mFormInfo.replayType;
        dataMaintain.replayMode = mFormInfo.replayMode;
        // Uses the listGuest that validate filled through parseGuestList.
        dataMaintain.setParticipants(mFormInfo.parseDataItemList());
        listDataItem.add(dataMaintain);
        httpParam.addParam("dataList", JSONArray.toJSONString(listDataItem));
        // The handler stops the loading dialog and shows the server's returnMsg. When returnMsg
        // carries success "true", it builds a calendar event from the form times with an alarm
        // five minutes before the start, then finishes the hosting activity.
        HttpRequestUtil.sendRequest(getActivity(), 0, httpParam, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                result.stopLoading();
                if (!TextUtils.isEmpty(result.jsonResult)) {
                    String msg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                    if (!TextUtils.isEmpty(msg)) {
                        TaltezaUtil.showToastAccordingSystemLanguage(msg);
                        if ("true".equals(JsonUtil.getValueWithKey(msg, "success"))) {
                            CalendarEvent calendarEvent = new CalendarEvent();
                            calendarEvent.title = String.format("参加\"%s\"会议",mFormInfo.name);
                            calendarEvent.description = "会议内容：" + mFormInfo.content;
                            calendarEvent.start = DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm");
                            calendarEvent.end = DateUtil.getTimeMillis(mFormInfo.endTimeStr, "yyyy-MM-dd HH:mm");
                            calendarEvent.remindBeforeStart = 5;
                            calendarEvent.hasAlarm = true;
                            getActivity().finish();
                        }
                    }
                }
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The times come from the TextView tags, which hold only accepted picks. A rejected
            // pick leaves the tag null, which validate then reports, and a tag that is not a
            // String makes both times null.
            mFormInfo.name = etMeetingName.getText() != null ? etMeetingName.getText().toString() : null;
            try{
                mFormInfo.startTimeStr = tvStartTime.getTag() == null ? null : (String) tvStartTime.getTag();
                mFormInfo.endTimeStr = tvEndTime.getTag() == null ? null : (String) tvEndTime.getTag();
            } catch (Exception e){
                mFormInfo.startTimeStr = null;
                mFormInfo.endTimeStr = null;
            }
            if (validate()) {
                submit();
            }
        } else if (v.getId() == R.id.layout_start_time) {
            // The flag is set before the picker is shown so that onDateSet and onTimeSet write the
            // start time; the next branch does the same for the end time.
            initDatePickerDialog();
            dateTimeDialogFlag = true;
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
        } else if (v.getId() == R.id.layout_stop_time) {
            initDatePickerDialog();
            dateTimeDialogFlag = false;
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
        } else if (v.getId() == R.id.layout_meeting_detail) {

        } else if (v.getId() == R.id.layout_edit_particitants) {
            groupOrContactsDialog.showAtScreenCenter();
        } else if (v.getId() == R.id.layout_adv_option) {
            // Toggles the advanced-options section between visible and gone.
            View view = rootView.findViewById(R.id.layout_advanced_options);
            if (view.getVisibility() == View.VISIBLE) {
                ViewUtil.gone(rootView, R.id.layout_advanced_options);
            } else {
                ViewUtil.visiable(rootView, R.id.layout_advanced_options);
            }
        } else if (v.getId() == R.id.layout_choose_compere) {
            // Flips the flag and shows the matching checked or unchecked box; submit reads the
            // flag.
            moderatorMode = !moderatorMode;
            ivModeratorMode.setImageResource(moderatorMode ? R.drawable.cb_gray_50_c : R.drawable.cb_gray_50);
        } else if (v.getId() == R.id.layout_public_meeting) {
            publicMeeting = !publicMeeting;
            ivPublicMeeting.setImageResource(publicMeeting ? R.drawable.cb_gray_50_c : R.drawable.cb_gray_50);
        } else if (v.getId() == R.id.layout_open_record) {
            recordTypeChoiceDialog.showAtScreenCenter();
        } else if (v.getId() == R.id.layout_repeat) {
            TaltezaUtil.showToastDeveloping(getActivity());
        } else if (v.getId() == R.id.iv_choose_from_local_contacts) {
            // Request code 11 returns local contacts that onActivityResult appends to the guest
            // field.
            Intent intent = new Intent(getActivity(), SelectLocalContactActivity.class);
            startActivityForResult(intent, 11);
        } else if (v.getId() == R.id.layout_record_effect) {
            // The effect dialog opens only after a recording type other than "no recording" has
            // been chosen.
            if (null == mFormInfo.replayType || mFormInfo.replayType.equals("")) {
                TaltezaUtil.showToast(R.string.tx_record_no_choose);
            } else {
                recordEffectChoiceDialog.showAtScreenCenter();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A contact result replaces listC and then rebuilds the merged list with groups first.
        // With listG [G1] and the result [A, B], listParticipant becomes [G1, A, B], and adapter
        // rows follow that order.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            ArrayList<ContactsInfo> listChoose = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
            listC.clear();
            listC.addAll(listChoose);
            mFormInfo.listParticipant.clear();
            mFormInfo.listParticipant.addAll(listG);
            mFormInfo.listParticipant.addAll(listC);

            // The icon follows whether this chooser returned anything, even though the merged list
            // may still hold entries from the other chooser.
            changeChooseParticipantMode(!listChoose.isEmpty());
            alreadyChooseParticipantAdapter.refreshDataAndNotifyDataSetChanged(mFormInfo.listParticipant);
            lvAlreadyChoose.setVisibility(View.VISIBLE);
            ViewUtil.setListViewHeightBasedOnChildren(lvAlreadyChoose);
            tvClearParticipantList.setVisibility(View.VISIBLE);

        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Each chosen contact is appended as a span of name and mobile number, and
            // parseGuestList later reads these back from etGuest.getValues.
            ArrayList<ContactsInfo> listChoose = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
            for (int i = 0; i < listChoose.size(); i++) {
                ContactsInfo contactsInfo = listChoose.get(i);
                etGuest.appendSpan(new AdvETItemData(contactsInfo.dataName, contactsInfo.mobileNum));
            }
        } else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // Same rebuild as for contacts, but listG is the list replaced.
            ArrayList<ContactsInfo> listChoose = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
            listG.clear();
            listG.addAll(listChoose);
            mFormInfo.listParticipant.clear();
            mFormInfo.listParticipant.addAll(listG);
            mFormInfo.listParticipant.addAll(listC);

            changeChooseParticipantMode(!listChoose.isEmpty());
            alreadyChooseParticipantAdapter.refreshDataAndNotifyDataSetChanged(mFormInfo.listParticipant);
            lvAlreadyChoose.setVisibility(View.VISIBLE);
            ViewUtil.setListViewHeightBasedOnChildren(lvAlreadyChoose);
            tvClearParticipantList.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 日历选择
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Stores only the date part, unpadded and with the zero-based month shifted: monthOfYear 0
        // and dayOfMonth 5 give "Y-1-5". onTimeSet then appends the time, so the time picker is
        // shown next.
        if (dateTimeDialogFlag) {
            mFormInfo.startTimeStr = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
        } else {
            mFormInfo.endTimeStr = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
        }
        timePickerDialog.show(getActivity().getSupportFragmentManager(), TIMEPICKER_TAG);
    }

    /**
     * 时间选择
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if (dateTimeDialogFlag) {
            // temp keeps the date-only start so the default end can reuse the same date.
            String temp = mFormInfo.startTimeStr;
            // Appends an unpadded time: hour 9 and minute 5 give " 9:5".
            mFormInfo.startTimeStr += String.format(" %d:%d", hourOfDay, minute);
            tvStartTime.setText(mFormInfo.startTimeStr);
            tvStartTime.setTag(mFormInfo.startTimeStr);

            long timeDate = DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm");
            // A start earlier than now is rejected: the label asks for a new pick, and both the
            // tag and startTimeStr are cleared, so the form holds no start until one is accepted.
            if (timeDate < System.currentTimeMillis()) {
                TaltezaUtil.showToast(R.string.tx_form_meeting_start_time_avalid_hint);
                tvStartTime.setText(R.string.tx_form_meeting_start_time_select_again);
                tvStartTime.setTag(null);
                mFormInfo.startTimeStr = null;
                return;
            }
            // An accepted start also moves the end to the same date one hour later; a 14:30 start
            // gives a 15:30 end.
            mFormInfo.endTimeStr = temp + String.format(" %d:%d", hourOfDay + 1, minute);
            tvEndTime.setText(mFormInfo.endTimeStr);
            tvEndTime.setTag(mFormInfo.endTimeStr);
        } else {
            // An end can only be picked once a start is set; startTimeStr may be the last accepted
            // value or a date-only value left by an unfinished pick.
            if (TextUtils.isEmpty(mFormInfo.startTimeStr)) {
                TaltezaUtil.showToast(R.string.tx_form_meeting_start_time_select_first);
                return;
            }
            mFormInfo.endTimeStr += String.format(" %d:%d", hourOfDay, minute);
            long startTime = DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm");
            long endTime = DateUtil.getTimeMillis(mFormInfo.endTimeStr, "yyyy-MM-dd HH:mm");
            // The end must be strictly after the start. On success the text and tag take the value
            // and endTimeStr is cleared, so the end reaches the form again only through the tag
            // when onClick copies it. On failure the tag is cleared.
            if (endTime > startTime) {
                tvEndTime.setText(mFormInfo.endTimeStr);
                tvEndTime.setTag(mFormInfo.endTimeStr);
                this.mFormInfo.endTimeStr = null;
            } else {
                TaltezaUtil.showToast(R.string.tx_form_meeting_end_time_avalid_hint);
                tvEndTime.setText(R.string.tx_form_meeting_end_time_select_again);
                tvEndTime.setTag(null);
                mFormInfo.endTimeStr = null;
            }
        }
    }

    /**
     * Records whether participants are being edited and swaps the add icon for the edit icon when
     * they are.
     */
    public void changeChooseParticipantMode(boolean change) {
        editMode = change;
        ivAddParticitants.setImageResource(editMode ? R.drawable.ic_meeting_appointment_edit : R.drawable.btn_add);
    }

    /**
     * Lists the merged participants with a slide-out delete action, using the item layout and the
     * operation layout given below.
     */
    class AlreadyChooseParticipantAdapter extends BaseSlideItemAdapter<ContactsInfo> {

        public AlreadyChooseParticipantAdapter(Context context) {
            super(context);
        }

        @Override
        protected int setItemLayout() {
            return R.layout.item_already_choose_participant;
        }

        @Override
        protected int setOprateItemLayoutId() {
            return R.layout.layout_slide_op;
        }

        @Override
        protected void bindData(SlideItemView view, final ContactsInfo model, int position) {
            ImageView iv = ViewHolder.get(view, R.id.iv_join_type);
            TextView tv = ViewHolder.get(view, R.id.tv_name);
            tv.setTextColor(getResources().getColor(R.color.tx_gray));
            /**
             * 1 videoMember 视频会员
             2 audio 发言人
             3 listen 监听人
             4 agent  主持人
             */
            switch (model.memberNum) {
                case 1:
                    iv.setImageResource(R.drawable.ic_meeting_appointment_video_c);
                    break;
                case 2:
                    iv.setImageResource(R.drawable.ic_meeting_appointment_microphone_c);
                    break;
                case 3:
                    iv.setImageResource(R.drawable.ic_meeting_appointment_audio_c);
                    break;
                case 4:
                    tv.setTextColor(getResources().getColor(R.color.blue_theme_color));
                    iv.setImageResource(R.drawable.ic_meeting_appointment_video_c);
                    break;
            }
            tv.setText(model.dataName);
            TextView tvDel = ViewHolder.get(view, R.id.tv_del);
            // The delete handler captures this row's position, which indexes both listParticipant
            // and the adapter data.
            tvDel.setOnClickListener(new OnDelClick(position));
        }

        /**
         * Deletes the row's participant from the merged list, the adapter data and whichever
         * source list holds it. Removing it from listC and listG stops the chooser from preloading
         * it and the next merge from bringing it back.
         */
        class OnDelClick implements View.OnClickListener {
            private int position;

            public OnDelClick(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                lvAlreadyChoose.shrinkListItem(position);
                ContactsInfo removed = mFormInfo.listParticipant.remove(position);
                listC.remove(removed);
                listG.remove(removed);
                datas.remove(position);
                notifyDataSetChanged();
                // When the last row is removed the list and the clear link are hidden and the add
                // icon returns; otherwise the list height is recomputed for the remaining rows.
                if (datas.isEmpty()) {
                    lvAlreadyChoose.setVisibility(View.GONE);
                    tvClearParticipantList.setVisibility(View.INVISIBLE);
                    ivAddParticitants.setImageResource(R.drawable.btn_add);
                } else {
                    lvAlreadyChoose.setVisibility(View.VISIBLE);
                    ViewUtil.setListViewHeightBasedOnChildren(lvAlreadyChoose);
                    tvClearParticipantList.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
