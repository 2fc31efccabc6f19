/*
 * A screen for booking a quick meeting. The user picks participants, either through an editor
 * activity or from a list passed in the launching Intent, types or imports guest phone entries,
 * and picks start and end times through chained date and time dialogs. On submit, it validates the
 * form and posts a single "meeting_appointment" create record to the server. The inner FormInfo
 * holds the form state that validation and the request body read. The participant list in FormInfo
 * and the adapter's data are edited side by side, and they must stay in the same order, because
 * deletions remove the same index from both. The text views' tags, not FormInfo's time fields,
 * carry the last accepted start and end times into the submit click.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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
import com.talteza.android.videoconference.base.activity.AppointmentMeetingChooseParticipantsActivity;
import com.talteza.android.videoconference.base.activity.SelectLocalContactActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
 * Acts as its own click listener and as the listener for both picker dialogs. The date dialog
 * always opens first and then opens the time dialog, and dateTimeDialogFlag tells both callbacks
 * whether the start or the end time is being edited.
 */
public class RapidMeetingAppointmentFragment extends BaseVidyoFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Fragment-manager tags used when showing the two picker dialogs.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    public static final String TIMEPICKER_TAG = "timepicker";
    private TextView tvClearParticipantList;
    private ImageView ivAddParticitants;//加号（或编辑）按钮
    private SlideItemListView lvAlreadyChoose;//已添加人员列表
    private AlreadyChooseParticipantAdapter alreadyChooseParticipantAdapter;
    private SlideItemScrollView svRoot;
    /**
     * Offset in minutes that submit adds to the current time to get the start time, so 1 gives
     * 60000 ms.
     */
    private int defaultTimeOffset = 1; //默认时差

    /**
     * Written by changeChooseParticipantMode: true while at least one participant is listed, which
     * also switches the add button to the edit icon.
     */
    boolean editMode = false;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private TextView tvStartTime, tvEndTime;
    private AdvEditText etGuest;

    /**
     * True means the start time is being picked and false means the end time. It is set in onClick
     * before the date dialog is shown, and onDateSet and onTimeSet both read it.
     */
    boolean dateTimeDialogFlag = true; //日期时间设置的flag，用来区分开始时间或结束时间

    /**
     * Holds the form state for the fragment's lifetime. validate, submit, the picker callbacks and
     * the adapter's delete handler all read or change it.
     */
    private FormInfo mFormInfo = new FormInfo();

    /**
     * Wires the click targets, builds the participant list and its adapter, shows the initial time
     * strings, and creates the two picker dialogs before any click can show them. It then seeds
     * the participant list from the Intent: a single contact is handled first, and a list, if
     * present, replaces it.
     */
    @Override
    public void initView(View rootView) {
        ViewUtil.setOnClickListener(rootView, R.id.btn_submit, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_start_time, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_stop_time, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_meeting_detail, this);
        ViewUtil.setOnClickListener(rootView, R.id.layout_edit_particitants, this);
        ViewUtil.setOnClickListener(rootView, R.id.iv_choose_from_local_contacts, this);
        svRoot = (SlideItemScrollView) rootView.findViewById(R.id.sv_root);//主页面滚动容器
        etGuest = (AdvEditText) rootView.findViewById(R.id.et_guest);//来宾输入框
        ivAddParticitants = (ImageView) rootView.findViewById(R.id.iv_add_particitants);
        tvClearParticipantList = (TextView) rootView.findViewById(R.id.tv_clear_participant_list);
        // Clearing must empty both FormInfo's participant list and the adapter's data. Otherwise
        // later deletions by position would no longer line up.
        tvClearParticipantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFormInfo.listParticipant.clear();
                alreadyChooseParticipantAdapter.clearDatas();
                alreadyChooseParticipantAdapter.notifyDataSetChanged();
                lvAlreadyChoose.setVisibility(View.GONE);
                tvClearParticipantList.setVisibility(View.INVISIBLE);
                ivAddParticitants.setImageResource(R.drawable.btn_add);
            }
        });

        lvAlreadyChoose = (SlideItemListView) rootView.findViewById(R.id.lv_already_choose);
        svRoot.relateSlideItemListView(lvAlreadyChoose); // 设置滚动联动
        alreadyChooseParticipantAdapter = new AlreadyChooseParticipantAdapter(getActivity());
        lvAlreadyChoose.setAdapter(alreadyChooseParticipantAdapter);

        tvStartTime = (TextView) rootView.findViewById(R.id.tv_start_time);
        // The tag is set along with the text because onClick reads the tag, not the text, when it
        // builds the submitted times.
        tvStartTime.setText(mFormInfo.startTimeStr);
        tvStartTime.setTag(mFormInfo.startTimeStr);
        tvEndTime = (TextView) rootView.findViewById(R.id.tv_end_time);
        tvEndTime.setText(mFormInfo.endTimeStr);
        tvEndTime.setTag(mFormInfo.endTimeStr);
        // The date dialog opens on today and allows the current year through five years later.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 5);
        // The time dialog starts six minutes ahead of now. For example, 9:58 becomes 10:04 and
        // rolls the hour over.
        calendar.add(Calendar.MINUTE, 6);
        timePickerDialog = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true, true);

        //若Intent中传入了单个联系人，则将该项添加到已选名单
        ContactsInfo info = (ContactsInfo) getEntityFromIntent();
        // Each putAlreadyChooseList call replaces the whole list, so if both extras are present
        // the list extra wins.
        if (info != null) {
            putAlreadyChooseList(info);
        }
        //若Intent中传入了多个联系人
        List<ContactsInfo> list = getListEntityFromIntent();
        if (list != null && !list.isEmpty()) {
            putAlreadyChooseList(list);
        }

    }

    /**
     * Resets the existing date dialog to today on every open, so the dialog does not keep the date
     * from an earlier pick.
     */
    public void initDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();

        datePickerDialog.initialize(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
    }

    @Override
    public int setLayoutId() {
        return R.layout.fragment_rapid_meeting_appointment;
    }

    /**
     * Checks the form in order and stops at the first failure with a toast. The order is end not
     * before start, then a well-formed guest list, then at least one participant or guest.
     */
    public boolean validate() {
        // The time comparison is skipped when no start time is set. Both strings are parsed with
        // the same "yyyy-MM-dd HH:mm" pattern.
        if (!TextUtils.isEmpty(mFormInfo.startTimeStr)) {
            if (DateUtil.getTimeMillis(mFormInfo.endTimeStr, "yyyy-MM-dd HH:mm") < DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm")) {
                TaltezaUtil.showToast(getActivity(), getString(R.string.tx_input_error_meeting_date));
                return false;
            }
        }
        // parseGuestList also refills listGuest, so the guests must be parsed here, before
        // isParticipantEmpty checks them.
        if (!mFormInfo.parseGuestList()) {
            TaltezaUtil.showToast(getActivity(), "请检查来宾项输入是否有误");
            return false;
        }
        if (mFormInfo.isParticipantEmpty()) {
            TaltezaUtil.showToast(getActivity(), getString(R.string.tx_input_error_meeting_participant));
            return false;
        }

        return true;
    }


    /**
     * Builds one DataMaintain record, wraps it in a JSON array, and posts it to "dataproc.htm"
     * with the user id and session code. The result callback decides whether the host activity
     * finishes.
     */
    public void submit() {
        ServerInfo serverInfo = MyApplication.serverInfo();
        final PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());

        List<DataMaintain> usersDatamaintainList = new ArrayList<DataMaintain>();
        DataMaintain usersDataMaintain = new DataMaintain();

        usersDataMaintain.dataModel = "meeting_appointment";
        usersDataMaintain.opType = "create";
        usersDataMaintain.dataMode = "free";
        usersDataMaintain.timeZone = DateUtil.getTimeZoneWithGMT();

        // The meeting name is the current user's name followed by a fixed suffix.
        mFormInfo.name = MyApplication.getUserDetailInfo().userName + "预约的会议";

        // The submitted times are computed here from the clock, replacing the values onClick
        // copied from the tags. For example, with an offset of 1, a press at 10:00 gives a start
        // of 10:01 and, after 3600000 ms more, an end of 11:01.
        long now = System.currentTimeMillis();
        now += 60000 * defaultTimeOffset;
        mFormInfo.startTimeStr = DateUtil.transDate(now, "yyyy-MM-dd HH:mm");//默认开始时间设置为提交时的系统时间+规定的默认时差(单位:分钟)
        now += 3600000;
        mFormInfo.endTimeStr = DateUtil.transDate(now, "yyyy-MM-dd HH:mm");
        usersDataMaintain.dataName = mFormInfo.name;
        usersDataMaintain.startTimeStr = mFormInfo.startTimeStr;
        usersDataMaintain.endTimeStr = mFormInfo.endTimeStr;
        // Moderators are sent separately as a comma-joined id string, and they also appear in the
        // participant list below.
        usersDataMaintain.moderatorIds = mFormInfo.getModeratorIds();
        usersDataMaintain.typeCode = "quick";
        // parseDataItemList returns null only when there are no participants and no guests, which
        // validate has already rejected.
        usersDataMaintain.setParticipants(mFormInfo.parseDataItemList());
        usersDatamaintainList.add(usersDataMaintain);

        // The server expects a JSON array, even though only one record is sent.
        param.addParam("dataList", JSONArray.toJSONString(usersDatamaintainList));

        // The request shows a loading dialog. The handler stops it first, then shows the server's
        // returnMsg as a toast. Only a returnMsg whose "success" key equals "true" sets RESULT_OK
        // and closes the activity. An empty response leaves the screen open.
        HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                result.stopLoading();
                if (!TextUtils.isEmpty(result.jsonResult)) {
                    String jsonReturnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                    if (!TextUtils.isEmpty(jsonReturnMsg)) {
                        TaltezaUtil.showToastAccordingSystemLanguage(jsonReturnMsg);
                        boolean isSuccess = "true".equals(JsonUtil.getValueWithKey(jsonReturnMsg, "success"));
                        if (isSuccess) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }

                }
            }
        }, true);

    }


    /**
     * Routes every click by view id. The submit, time, participant-editor and local-contact
     * buttons each lead to validation, a picker, or an activity whose result arrives in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The tags hold the last accepted picks, or null after a rejected start time. If a tag
            // is not a String, the cast failure nulls both times instead of crashing.
            try {
                mFormInfo.startTimeStr = (String) tvStartTime.getTag();
                mFormInfo.endTimeStr = (String) tvEndTime.getTag();
            } catch (Exception e) {
                mFormInfo.startTimeStr = null;
                mFormInfo.endTimeStr = null;
            }
            if (validate()) {
                submit();
            }
        } else if (v.getId() == R.id.layout_start_time) {//设置开始时间
            initDatePickerDialog();
            dateTimeDialogFlag = true;
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
        } else if (v.getId() == R.id.layout_stop_time) {//设置结束时间
            initDatePickerDialog();
            dateTimeDialogFlag = false;
            datePickerDialog.show(getActivity().getSupportFragmentManager(), DATEPICKER_TAG);
        } else if (v.getId() == R.id.layout_meeting_detail) {//会议备注，不做处理

        } else if (v.getId() == R.id.layout_edit_particitants) {//编辑参会人员
            // Passes the current participants to the editor so they show as preselected. Request
            // code 15 is matched in onActivityResult.
            Intent intent = new Intent(getActivity(), AppointmentMeetingChooseParticipantsActivity.class);
            intent.putExtra("chooseData", mFormInfo.listParticipant);
            startActivityForResult(intent, 15);
        } else if (v.getId() == R.id.layout_adv_option) {
            // 切换高级选项的显示
            if (rootView.findViewById(R.id.layout_advanced_options).getVisibility() == View.VISIBLE) {
                ViewUtil.gone(rootView, R.id.layout_advanced_options);
            } else
                ViewUtil.visiable(rootView, R.id.layout_advanced_options);
        } else if (v.getId() == R.id.iv_choose_from_local_contacts) {
            // Request code 11 brings back local contacts, which are appended as guests rather than
            // as participants.
            startActivityForResult(new Intent(getActivity(), SelectLocalContactActivity.class), 11);

        }
    }

    /**
     * Handles the results of the two activities started from onClick. Any other code, or a non-OK
     * result, passes straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The editor returns the complete new selection, which replaces the current list rather
        // than being merged into it.
        if (requestCode == 15 && resultCode == Activity.RESULT_OK) {//参会人员编辑返回
            List<ContactsInfo> list = (List<ContactsInfo>) data.getSerializableExtra("chooseData");
            putAlreadyChooseList(list);
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {//本地联系人选择返回
            // Each chosen contact becomes a span in the guest field, built from its name and
            // mobile number, and parseGuestList later reads it back.
            List<ContactsInfo> contactsInfos = (ArrayList<ContactsInfo>) data.getSerializableExtra("chooseData");
            for (ContactsInfo info : contactsInfos) {
                AdvETItemData itemData = new AdvETItemData(info.dataName, info.mobileNum);
                etGuest.appendSpan(itemData);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Wraps a single contact in a one-item list, so both entry points go through the same
     * replacing logic.
     */
    public void putAlreadyChooseList(ContactsInfo info) {
        List<ContactsInfo> list = new ArrayList<ContactsInfo>();
        list.add(info);
        putAlreadyChooseList(list);
    }

    /**
     * Replaces the selection with the given list. The add button shows the edit icon only when the
     * list is non-empty, but the list view and the clear link are made visible in every case.
     */
    public void putAlreadyChooseList(List<ContactsInfo> list) {
        mFormInfo.listParticipant.clear(); // 先清空，再录入
        mFormInfo.listParticipant.addAll(list);
        if (!list.isEmpty()) {
            changeChooseParticipantMode(true);
        } else {
            changeChooseParticipantMode(false);
        }
        // The adapter's data is refreshed from the same list, in the same order, that was just
        // copied into listParticipant. This keeps the positions in OnDelClick valid.
        alreadyChooseParticipantAdapter.refreshDataAndNotifyDataSetChanged(list);
        lvAlreadyChoose.setVisibility(View.VISIBLE);
        ViewUtil.setListViewHeightBasedOnChildren(lvAlreadyChoose);
        tvClearParticipantList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        if (dateTimeDialogFlag) {
            // The date is kept unpadded and gets the time appended in onTimeSet. For example,
            // 2016, 2, 5 and then 9:07 gives "2016-3-5 9:7", the string later parsed with the
            // "yyyy-MM-dd HH:mm" pattern.
            mFormInfo.startTimeStr = String.format("%d-%d-%d", year, month + 1, day);
        } else
            mFormInfo.endTimeStr = String.format("%d-%d-%d", year, month + 1, day);

        // Picking a date always leads straight to the time dialog, which finishes the string
        // started above.
        timePickerDialog.show(getActivity().getSupportFragmentManager(), TIMEPICKER_TAG);

    }

    /**
     * Appends the unpadded time to the date string left by onDateSet. It then applies the rules
     * for a start pick or an end pick, and only accepted values reach the text views' tags.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        if (dateTimeDialogFlag) {
            // Keeps the date-only string so that the default end time can reuse the same date.
            String tmp = mFormInfo.startTimeStr;
            mFormInfo.startTimeStr += String.format(" %d:%d", hourOfDay, minute);
            tvStartTime.setText(mFormInfo.startTimeStr);
            tvStartTime.setTag(mFormInfo.startTimeStr);

            // A start earlier than the current moment is rejected. Its text, tag and field are
            // cleared, so a later submit reads a null start.
            if (DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm") < System.currentTimeMillis()) {
                TaltezaUtil.showToast(getActivity(), "请选择大于5分钟以后的时间");
                tvStartTime.setText("请重新选择开始时间");
                tvStartTime.setTag(null);
                mFormInfo.startTimeStr = null;
                return;
            }

            //默认结束时间比开始时间晚1小时
            mFormInfo.endTimeStr = tmp + String.format(" %d:%d", hourOfDay + 1, minute);
            tvEndTime.setText(mFormInfo.endTimeStr);
            tvEndTime.setTag(mFormInfo.endTimeStr);

        } else {
            // An end time can only be picked after a start time has been accepted, because the end
            // check below parses the start string.
            if (TextUtils.isEmpty(mFormInfo.startTimeStr)) {
                TaltezaUtil.showToast(getActivity(), "请先选择开始时间");
                return;
            }
            // onDateSet has already replaced endTimeStr with the date alone, so this append builds
            // the full end string.
            mFormInfo.endTimeStr += String.format(" %d:%d", hourOfDay, minute);
            // The end must be strictly later than the start, so an equal time is rejected.
            if (DateUtil.getTimeMillis(mFormInfo.endTimeStr, "yyyy-MM-dd HH:mm") > DateUtil.getTimeMillis(mFormInfo.startTimeStr, "yyyy-MM-dd HH:mm")) {
                tvEndTime.setText(mFormInfo.endTimeStr);
                tvEndTime.setTag(mFormInfo.endTimeStr);
                // After an accepted end, the field is cleared and the tag becomes the only copy.
                // onClick copies it back into the field on submit.
                mFormInfo.endTimeStr = null;
            } else {
                TaltezaUtil.showToast(getActivity(), "结束时间不能小于开始时间");
                // On rejection, only the text changes. The tag keeps the last accepted end time,
                // and submit reads that tag.
                tvEndTime.setText("请重新选择结束时间");
                mFormInfo.endTimeStr = null;
                return;
            }

        }

    }

    /**
     * Records whether participants are listed and swaps the add button's icon to match.
     */
    public void changeChooseParticipantMode(boolean edit) {
        editMode = edit;
        ivAddParticitants.setImageResource(edit ? R.drawable.ic_meeting_appointment_edit : R.drawable.btn_add);
    }


    /**
     * 包装的表单信息数据类
     */
    class FormInfo {
        /*以下对应表单字段*/
        public String name;
        /**
         * Both time strings use the unpadded "year-month-day hour:minute" form built by the picker
         * callbacks, which is parsed with the pattern "yyyy-MM-dd HH:mm".
         */
        public String startTimeStr;
        public String endTimeStr;
        public String content;//会议详细信息
        /*对应集合*/
        public ArrayList<ContactsInfo> listParticipant = new ArrayList<ContactsInfo>();//已选择人员集合
        /**
         * Guest keys collected from the guest field by parseGuestList. They are rebuilt on every
         * validation.
         */
        public List<String> listGuest = new ArrayList<String>();
        public List<SMSUtil.SMSInfo> listGuestPhone = new ArrayList<SMSUtil.SMSInfo>();

        /**
         * The form counts as having invitees if either internal participants or guests exist.
         */
        public boolean isParticipantEmpty() {
            return listParticipant.isEmpty() && listGuest.isEmpty();
        }

        //解析guest输入框，如有非法项返回false
        public boolean parseGuestList() {
            // Walks every entry of the guest field's value map. A single entry whose value is
            // "false" empties listGuest and rejects the whole field. Otherwise each key is kept as
            // a guest. An empty field returns true with no guests.
            HashMap<String, String> hashMap = etGuest.getValues();
            listGuest.clear();
            Iterator iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                if ("false".equals(val)) {
                    listGuest.clear();
                    return false;
                }
                listGuest.add((String) key);
            }
            return true;
        }

        /**
         * Converts participants and guests into the request's contact entries. Participants come
         * first as "user" entries keyed by dataId, and guests follow as "guest" entries that
         * always join by video.
         */
        public List<DataMaintain.ContactsID> parseDataItemList() {
            if (isParticipantEmpty()) {
                return null;
            }
            ArrayList<DataMaintain.ContactsID> list = new ArrayList<DataMaintain.ContactsID>();
            for (int i = 0; i < listParticipant.size(); i++) {
                ContactsInfo contactsInfo = listParticipant.get(i);
                String roleCode = "video";
                // memberNum 2 maps to "audio" and 3 to "listen". Any other value, including 1 and
                // the moderator value 4, maps to "video".
                if (contactsInfo.memberNum == 2)
                    roleCode = "audio";
                else if (contactsInfo.memberNum == 3)
                    roleCode = "listen";
                list.add(new DataMaintain.ContactsID(contactsInfo.dataId + "", "user", roleCode));
            }
            for (int j = 0; j < listGuest.size(); j++) {
                String number = listGuest.get(j);
                list.add(new DataMaintain.ContactsID(number, "guest", "video"));
            }

            return list;
        }

        public boolean isModeratorEmpty() {
            return TextUtils.isEmpty(getModeratorIds());
        }

        /**
         * Joins the dataIds of participants with memberNum 4 using commas and drops the trailing
         * comma. For example, ids 7 and 9 give "7,9". With no moderators, it returns an empty
         * string.
         */
        public String getModeratorIds() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < listParticipant.size(); i++) {
                ContactsInfo contactsInfo = listParticipant.get(i);
                if (contactsInfo.memberNum == 4)
                    builder.append(contactsInfo.dataId + ",");
            }
            String string = builder.toString();
            if (!TextUtils.isEmpty(string) && string.endsWith(","))
                string = string.substring(0, string.length() - 1);
            return string;
        }

    }

    /**
     * 已选择人员列表适配器
     */
    class AlreadyChooseParticipantAdapter extends BaseSlideItemAdapter<ContactsInfo> {

        /**
         * Rows come from item_already_choose_participant, and each has a slide-out panel from
         * layout_slide_op that holds the delete action.
         */
        public AlreadyChooseParticipantAdapter(Context context) {
            super(context);
        }

        /**
         * Picks the join-type icon from memberNum. Values outside 1–4 set no icon. The delete
         * handler is bound to this row's position.
         */
        @Override
        protected void bindData(SlideItemView view, final ContactsInfo info, final int position) {
            ImageView ivJoinType = (ImageView) ViewHolder.get(view, R.id.iv_join_type);
            TextView tvName = (TextView) ViewHolder.get(view, R.id.tv_name);
            // The color is reset to gray on every bind, so only rows whose memberNum is 4 end up
            // with the blue moderator color.
            tvName.setTextColor(RapidMeetingAppointmentFragment.this.getResources().getColor(R.color.tx_gray));
            switch (info.memberNum) {
                case 1://视频
                    ivJoinType.setImageResource(R.drawable.ic_meeting_appointment_video_c);
                    break;
                case 2://音频
                    ivJoinType.setImageResource(R.drawable.ic_meeting_appointment_microphone_c);
                    break;
                case 3://旁听
                    ivJoinType.setImageResource(R.drawable.ic_meeting_appointment_audio_c);
                    break;
                case 4://主持人
                    tvName.setTextColor(RapidMeetingAppointmentFragment.this.getResources().getColor(R.color.blue_theme_color));
                    ivJoinType.setImageResource(R.drawable.ic_meeting_appointment_video_c);
                    break;
            }
            tvName.setText(info.dataName);
            TextView tvDel = (TextView) get(view, R.id.tv_del);
            tvDel.setOnClickListener(new OnDelClick(position));
        }

        @Override
        protected int setItemLayout() {
            return R.layout.item_already_choose_participant;
        }

        @Override
        protected int setOprateItemLayoutId() {
            return R.layout.layout_slide_op;
        }

        /**
         * Deletes a row by the position it was bound with. Removing an item shifts later indices,
         * and the notifyDataSetChanged call rebinds rows with their new positions.
         */
        class OnDelClick implements View.OnClickListener {

            private int position;

            public OnDelClick(int position) {
                super();
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // The same index is removed from listParticipant and from the adapter data, so
                // both must have stayed in the same order.
                lvAlreadyChoose.shrinkListItem(position);
                mFormInfo.listParticipant.remove(position);
                datas.remove(position);
                notifyDataSetChanged();
                // When the last row is removed, the form goes back to add mode and hides the list
                // and the clear link. Otherwise the list height is recomputed for the remaining
                // rows.
                if (datas.isEmpty()) {
                    changeChooseParticipantMode(false);
                    lvAlreadyChoose.setVisibility(View.GONE);
                    tvClearParticipantList.setVisibility(View.INVISIBLE);
                } else {
                    lvAlreadyChoose.setVisibility(View.VISIBLE);
                    ViewUtil.setListViewHeightBasedOnChildren(lvAlreadyChoose);
                    tvClearParticipantList.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
