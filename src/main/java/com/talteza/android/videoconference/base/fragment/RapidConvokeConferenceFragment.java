/*
 * Shows a refreshable contact list in which the user checks people, mirrors each checked contact
 * as a chip in a header strip, and starts a video invitation, a phone conference or a third-party
 * number call from the bottom buttons. The selection lives in choiceItems and choiceViews, both
 * keyed by dataId, while originalDatas holds the last full list; the add and remove methods keep
 * these, the list entries' isChecked flags and the adapter's selection in step. Results from
 * search.htm fill the list, and dataStateSync copies checked state from the selection onto freshly
 * loaded entries. Phone conference creation posts the selected IDs and, when the server answers
 * need_confirm, offers a retry with forceParam 1.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.CallThirdpartyActivity;
import com.talteza.android.videoconference.base.activity.ConferencePhoneActivity;
import com.talteza.android.videoconference.base.activity.RapidAppointmentMeetingActivity;
import com.talteza.android.videoconference.base.activity.RapidConvokeConferenceActivity;
import com.talteza.android.videoconference.base.activity.UserInfoActivity;
import com.talteza.android.videoconference.base.adapter.ListContactsMultipleChoiceAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaMessageDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.InvitHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;
import com.talteza.android.videoconference.base.view.ContactChoiceItemViewHorizontal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.dialog.ChoiceItemInfo;
import talteza.android.library.dialog.ListChoiceDialog;
import talteza.android.library.dialog.OnItemChoise;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ToastUtil;
import talteza.android.library.utils.ViewUtil;

public class RapidConvokeConferenceFragment extends BaseRefreshListFragment implements OnItemChoise{
    /**
     * Shown when the phone conference button is pressed with nothing selected; the chosen row is
     * passed on to the host activity through onChoised.
     */
    ListChoiceDialog addModeChoiceDialog;
    private LinearLayout headerView;
    private View hintView;
    private View bottomOperate;
    /**
     * Last full list loaded by a refresh, sorted by TaltezaUtil.sortOnline; keyword searches
     * replace only the adapter's data, so recoverOriginalData can bring this list back.
     */
    private List<ContactsInfo> originalDatas = new ArrayList<ContactsInfo>();
    /**
     * Selected contacts keyed by dataId; adding a contact whose dataId is already present replaces
     * the earlier entry.
     */
    private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();
    /**
     * Header chip for each selected dataId, kept with the same keys as choiceItems so
     * removeChoiceView can find the view to drop.
     */
    private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();
    /**
     * Offline warning dialog, built on the first partly offline call and reused afterwards.
     */
    TaltezaMessageDialog hintDialog;
    public InvitHelper invitHelper;



    @Override
    public int setLayoutId() {
        return R.layout.fragment_rapid_convoke_conference;
    }

    public void initView(View view) {
        super.initView(view);
        setLoadingShowOneTimeOnSuccess();

        bottomOperate = view.findViewById(R.id.layout_rapid_convoke_bottom_operate);
        ViewUtil.setOnClickListener(view, R.id.btn_number_convoke, onBottomOperateListener);
        ViewUtil.setOnClickListener(view, R.id.btn_video_convoke, onBottomOperateListener);
        ViewUtil.setOnClickListener(view, R.id.btn_audio_convoke, onBottomOperateListener);

        // The adapter casts in this class rely on setAdapter returning a
        // ListContactsMultipleChoiceAdapter.
        headerView = (LinearLayout) view.findViewById(R.id.layout_header);
        hintView = view.findViewById(R.id.tv_hint);
        ((ListContactsMultipleChoiceAdapter) adapter).setOnItemCheckedListener(onItemChekedListener);
        lv.setDividerHeight(0);
        lv.setBackgroundColor(Color.parseColor("#F5F5F5"));

        // Start and end callbacks do nothing; only an answer matters here.
        invitHelper = new InvitHelper(getActivity());
        invitHelper.setInvitCallback(new InvitHelper.InvitCallback() {
            @Override
            public void onInvitStart() {

            }

            @Override
            public void onSomeoneAnswer(MessageParam messageParam, String result) {
                // The helper's default answer handling runs first, then the hosting activity is
                // closed.
                invitHelper.defaultCallback.onSomeoneAnswer(messageParam, result);

                RapidConvokeConferenceFragment.this.getActivity().finish();
            }

            @Override
            public void onInvitEnd() {

            }
        });

        // Two rows with values "0" and "1"; onChoised maps list position 0 to picking from phone
        // contacts and any other position to typing a number.
        addModeChoiceDialog = new ListChoiceDialog(getActivity());
        ArrayList<ChoiceItemInfo> listData = new ArrayList<>();
        listData.add(new ChoiceItemInfo("手机通讯录", "0"));
        listData.add(new ChoiceItemInfo("输入电话号码", "1"));
        addModeChoiceDialog.addListData(listData);
        addModeChoiceDialog.setOnChoiseListener(this);
        addModeChoiceDialog.checkMode = false;

    }


    /**
     * One listener serves all three bottom buttons and branches on the clicked view's id.
     */
    private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_audio_convoke) {
                // A phone conference needs the user's mobileNum or contactInfo; when both are
                // empty a dialog offers to open UserInfoActivity and nothing is created.
                CfgParams userInfo = MyApplication.getUserDetailInfo();
                if (TextUtils.isEmpty(userInfo.mobileNum) && TextUtils.isEmpty(userInfo.contactInfo)) {
                    final TaltezaMessageDialog dialog = new TaltezaMessageDialog(getActivity());
                    dialog.setTitle(R.string.tx_hint).setContentText("召开电话会议前需要先录入您的手机号码或电话号码，请先跳转到“个人信息”界面进行添加");
                    dialog.showBtnBoth(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }).showAtScreenCenter();
                    return;

                }
                // forceParam 0 marks a first attempt; 1 is sent only after the user confirms a
                // need_confirm reply.
                createPhoneConference(0);
            } else if (v.getId() == R.id.btn_video_convoke) {
                call("video");

            } else if (v.getId() == R.id.btn_number_convoke) {
                // The number button ignores the current selection and just opens the third-party
                // call screen.
                Intent intent = new Intent(getActivity(), CallThirdpartyActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Checkbox changes reported by the adapter go through the same onContactClick path as row
     * taps.
     */
    private ListContactsMultipleChoiceAdapter.OnItemCheckedListener onItemChekedListener = new ListContactsMultipleChoiceAdapter.OnItemCheckedListener() {

        @Override
        public void onItemChecked(CompoundButton buttonView, ContactsInfo mItem, int position,
                                  boolean isChecked) {
            onContactClick(mItem, isChecked);

        }
    };

    /**
     * Sends an invitation of the given type to the selected contacts, warning about or rerouting
     * offline members. An empty selection only shows a toast.
     */
    private void call(String invitType) {
        if (choiceItems.isEmpty()) {
            TaltezaUtil.showToast("先勾选一个人吧");
            return;
        }

        int noLineNum = 0;
        boolean needHint = false;
        // Each offline contact gets memberNum set to 1 on the shared ContactsInfo object, so the
        // change is also visible in choiceItems later.
        for (ContactsInfo info : choiceItems.values()) {
            if (!info.isOnline()) {
                noLineNum++;
                info.memberNum = 1;
                needHint = true;
            }
        }

        // 0: everyone online, 1: some offline, 2: everyone offline
        int callMode = noLineNum == choiceItems.size() ? 2 : (needHint ? 1 : 0);

        // Example: 3 selected with 1 offline gives noLineNum 1, not equal to 3, and needHint true,
        // so mode 1; with all 3 offline the mode is 2.
        switch (callMode) {
            case 0:
                // The screen closes right after the invitation is handed to the helper.
                invitHelper.invit(invitType, choiceItems);
                getActivity().finish();
                break;
            case 1:
                // The dialog and its confirm listener are created only once; later partly offline
                // calls just show it again.
                if (hintDialog == null) {
                    hintDialog = new TaltezaMessageDialog(getActivity());
                    hintDialog.setTitle(R.string.tx_hint);
                    hintDialog.setContentText("参会人中有不在线人员，他们可能收不到邀请信息参加不了会议，你确定要召开吗");
                    hintDialog.showBtnBoth(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            invitHelper.invit(invitType, choiceItems);
                            getActivity().finish();
                        }
                    });
                }
                hintDialog.showAtScreenCenter();
                break;
            case 2:
                // With nobody online, the selection is passed to RapidAppointmentMeetingActivity
                // instead, started from the host activity with request code 11, so the result
                // arrives at the activity rather than at this fragment.
                Intent intent = new Intent(getActivity(), RapidAppointmentMeetingActivity.class);
                putListEntity(intent, new ArrayList<ContactsInfo>(choiceItems.values()));
                getActivity().startActivityForResult(intent, 11);
        }
    }

    /**
     * Creates a phone conference for the current selection; an empty selection opens the add-mode
     * dialog instead. The reply decides the outcome: empty jsonResult gives a network toast,
     * success opens ConferencePhoneActivity, need_confirm offers a retry, and any other reply
     * shows the server message; an empty returnMsg shows nothing.
     */
    void createPhoneConference(final int forceParam) {
        if (choiceItems.isEmpty()) {
            addModeChoiceDialog.showAtScreenCenter();
            return;
        }
        final List<DataMaintain.ContactsID> contactsIDs = convertChoiceData();

        TaltezaUtil.createPhoneConference(getActivity(), contactsIDs,
                forceParam, "正在召开电话会议", new TaltezaResultHandler() {

                    @Override
                    public void handleResultByTalteza(HttpResult result) {
                        // Loading is stopped before any branch, so the indicator goes away
                        // whatever the reply is.
                        result.stopLoading();
                        if (!TextUtils.isEmpty(result.jsonResult)) {
                            String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                            if (!TextUtils.isEmpty(returnMsg)) {
                                if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                                    TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                                    Intent intent = new Intent(getActivity(),
                                            ConferencePhoneActivity.class);
                                    // The conference id comes from resultCode, while join phone
                                    // and password are read from the nested resultDesc object.
                                    String resultDesc = JsonUtil.getValueWithKey(returnMsg, "resultDesc");
                                    intent.putExtra("conferenceId",
                                            JsonUtil.getValueWithKey(returnMsg, "resultCode"));
                                    intent.putExtra("callJoinPhone",
                                            JsonUtil.getValueWithKey(resultDesc, "callJoinPhone"));
                                    intent.putExtra("callJoinPwd",
                                            JsonUtil.getValueWithKey(resultDesc, "callJoinPwd"));
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    if ("need_confirm".equals(JsonUtil.getValueWithKey(returnMsg,
                                            "resultCode"))) {
                                        // A new dialog is built each time. Continue
                                        // resends the same request with forceParam 1, and the
                                        // return skips the error toast.
                                        final TaltezaMessageDialog hintDialog = new TaltezaMessageDialog(getActivity());
                                        // The server sends both languages; the key is chosen from
                                        // the system language.
                                        hintDialog.setContentText(JsonUtil.getValueWithKey(returnMsg,
                                                PhoneUtil.isSystemInChinese() ? "message" : "enMessage"));
                                        hintDialog.setBottomBtn(getString(R.string.tx_Continue_call),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        createPhoneConference(1);
                                                    }
                                                }, getString(R.string.tx_cancel));
                                        hintDialog.showAtScreenCenter();
                                        return;
                                    }
                                    TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                                }
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "请检查网络后再次尝试");
                        }
                    }
                });
    }

    /**
     * Builds one ContactsID per selected contact, with dataId as text, kind "user" and channel
     * "phone"; order follows HashMap iteration, not the order of selection.
     */
    List<DataMaintain.ContactsID> convertChoiceData() {
        List<DataMaintain.ContactsID> ids = new ArrayList<DataMaintain.ContactsID>();
        for (ContactsInfo contactsInfo : choiceItems.values()) {
            ids.add(new DataMaintain.ContactsID("" + contactsInfo.dataId, "user", contactsInfo.dataName, "phone"));
        }
        return ids;
    }


    /**
     * Same request and reply handling as createPhoneConference, but for a caller-supplied ID list
     * with no empty check; a confirmed retry resends that same list with forceParam 1.
     */
    public void inviteCreatePhoneConference(int forceParam,final List<DataMaintain.ContactsID> contactsIDs) {

        TaltezaUtil.createPhoneConference(getActivity(), contactsIDs,
                forceParam, "正在召开电话会议", new TaltezaResultHandler() {

                    @Override
                    public void handleResultByTalteza(HttpResult result) {
                        result.stopLoading();
                        if (!TextUtils.isEmpty(result.jsonResult)) {
                            String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                            if (!TextUtils.isEmpty(returnMsg)) {
                                if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                                    TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                                    Intent intent = new Intent(getActivity(),
                                            ConferencePhoneActivity.class);
                                    String resultDesc = JsonUtil.getValueWithKey(returnMsg, "resultDesc");
                                    intent.putExtra("conferenceId",
                                            JsonUtil.getValueWithKey(returnMsg, "resultCode"));
                                    intent.putExtra("callJoinPhone",
                                            JsonUtil.getValueWithKey(resultDesc, "callJoinPhone"));
                                    intent.putExtra("callJoinPwd",
                                            JsonUtil.getValueWithKey(resultDesc, "callJoinPwd"));
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    if ("need_confirm".equals(JsonUtil.getValueWithKey(returnMsg,
                                            "resultCode"))) {
                                        final TaltezaMessageDialog hintDialog = new TaltezaMessageDialog(getActivity());
                                        hintDialog.setContentText(JsonUtil.getValueWithKey(returnMsg,
                                                PhoneUtil.isSystemInChinese() ? "message" : "enMessage"));
                                        hintDialog.setBottomBtn(getString(R.string.tx_Continue_call),
                                                new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        inviteCreatePhoneConference(1,contactsIDs);
                                                    }
                                                }, getString(R.string.tx_cancel));
                                        hintDialog.showAtScreenCenter();
                                        return;
                                    }
                                    TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                                }
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "请检查网络后再次尝试");
                        }
                    }
                });
    }


    /**
     * Loads the full realtime user list for the signed-in user; the result is delivered through
     * the base class's sendRequest.
     */
    public void requestData(boolean isRefresh) {
        ServerInfo serverInfo = MyApplication.serverInfo();

        PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        param.addParam("bizType", "user_realtime");
        sendRequest(param);
    }

    /**
     * Keyword search over the same endpoint; a null keyword omits the parameter, and the loading
     * view is used only when showLoading is true.
     */
    public void requestData(final String keyword, boolean showLoading) {
        ServerInfo serverInfo = MyApplication.serverInfo();

        PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        param.addParam("bizType", "user_realtime");
        if (keyword != null) {
            param.addParam("keyword", keyword);
        }
        HttpRequestUtil.sendRequest(getActivity(), 0, param, showLoading ? loading : null, new TaltezaResultHandler() {

            @Override
            public void handleResultByTalteza(HttpResult result) {
                // An empty result leaves the current list untouched and toasts only for a
                // non-empty keyword; otherwise the results, synced with the selection, replace the
                // adapter data but not originalDatas.
                List<ContactsInfo> datas = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
                if (datas == null || datas.isEmpty()) {
                    if (!TextUtils.isEmpty(keyword)) {
                        TaltezaUtil.showToast(getActivity(), getString(R.string.tx_search_return_null));
                    }
                } else {
                    ((ListContactsMultipleChoiceAdapter) adapter).refreshDataAndNotifyDataSetChanged(dataStateSync(datas));
                }
                // Loading stops after the list is updated, on both branches.
                result.stopLoading();
            }
        });
    }

    /**
     * Restores the full list saved by the last refresh, for example after a search ends.
     */
    public void recoverOriginalData() {
        ((ListContactsMultipleChoiceAdapter) adapter).refreshDataAndNotifyDataSetChanged(originalDatas);
    }

    /**
     * Marks the first matching entry in originalDatas as checked, records the contact, hides the
     * empty hint and appends a removable chip to the header.
     */
    private void addChoiceView(ContactsInfo contactsInfo) {

        for (ContactsInfo info : originalDatas)
            if (contactsInfo.dataId == info.dataId) {
                info.isChecked = true;
                break;
            }
        choiceItems.put(contactsInfo.dataId, contactsInfo);
        hintView.setVisibility(View.GONE);
        ContactChoiceItemViewHorizontal itemViewHorizontal = new ContactChoiceItemViewHorizontal(getActivity(), contactsInfo);
        itemViewHorizontal.setOnXClicklistener(xClickListener);
        headerView.addView(itemViewHorizontal);
        choiceViews.put(contactsInfo.dataId, itemViewHorizontal);
    }

    /**
     * Tapping a chip's X removes the selection and unchecks the same contact in the adapter.
     */
    private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

        @Override
        public void onClick(ContactsInfo contactsInfo) {
            removeChoiceView(contactsInfo);
            ((ListContactsMultipleChoiceAdapter) adapter).cancelSelected(contactsInfo);

        }
    };

    /**
     * Reverse of addChoiceView: unchecks the matching entry in originalDatas, removes the chip and
     * both map entries, and shows the hint again once nothing is selected.
     */
    private void removeChoiceView(ContactsInfo contactsInfo) {
        for (ContactsInfo info : originalDatas)
            if (contactsInfo.dataId == info.dataId) {
                info.isChecked = false;
                break;
            }
        headerView.removeView(choiceViews.get(contactsInfo.dataId));
        choiceItems.remove(contactsInfo.dataId);
        choiceViews.remove(contactsInfo.dataId);
        if (choiceItems.size() == 0 || choiceItems.isEmpty())
            hintView.setVisibility(View.VISIBLE);
    }

    /**
     * Empties both maps and the header strip and shows the hint; the list entries' isChecked flags
     * are left as they are.
     */
    public void clearChoice() {
        choiceItems.clear();
        choiceViews.clear();
        headerView.removeAllViews();
        hintView.setVisibility(View.VISIBLE);
    }

    /**
     * For each selected contact, copies its isChecked flag onto every entry of the given list with
     * the same dataId; unmatched entries keep their own flag. The list is changed in place and
     * returned, and a null or empty list comes back unchanged.
     */
    public List<ContactsInfo> dataStateSync(List<ContactsInfo> originalContacts) {
        if (originalContacts != null && !originalContacts.isEmpty()) {
            for (ContactsInfo info : choiceItems.values())
                for (ContactsInfo infoOriginal : originalContacts)
                    if (info.dataId == infoOriginal.dataId)
                        infoOriginal.isChecked = info.isChecked;
        }
        return originalContacts;
    }

    /**
     * Returning true makes the base class refresh once after creation, which loads the list.
     */
    @Override
    protected boolean callRefreshAfterOnCreate() {
        return true;
    }

    @Override
    public void onRefresh() {
        requestData(true);
    }

    /**
     * Toggles a contact's selection by updating the chips and the adapter together; it does
     * nothing while the application's vidyoInitSuccess() returns false.
     */
    public void onContactClick(ContactsInfo mItem, boolean isChecked) {
        if (!MyApplication.getInstance().vidyoInitSuccess()) {
            return;
        }
        if (isChecked) {
            addChoiceView(mItem);
            ((ListContactsMultipleChoiceAdapter) adapter).setSelected(mItem);
        } else {
            removeChoiceView(mItem);
            ((ListContactsMultipleChoiceAdapter) adapter).cancelSelected(mItem);
        }
    }

    /**
     * A row tap flips the item's current isChecked state.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ContactsInfo mItem = (ContactsInfo) parent.getItemAtPosition(position);
        onContactClick(mItem, !mItem.isChecked);

    }


    @Override
    protected BasicAdapter<?> setAdapter() {
        return new ListContactsMultipleChoiceAdapter(getActivity());
    }

    /**
     * Handles a refresh reply. An empty list hides the reload view, shows the cannot-convoke text
     * and returns false; otherwise the list is rebuilt and true is returned.
     */
    @Override
    protected boolean onRequestSuccess(HttpResult result) {
        List<ContactsInfo> datas = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);

        if (datas == null || datas.isEmpty()) {
            tvReloading.setVisibility(View.GONE);
            tvFailureDesc.setText(R.string.tx_cannot_rapid_convoke);

        } else {
            // Chips left in the header with no recorded selection are cleared before the new list
            // is shown.
            if (headerView.getChildCount() > 0 && choiceItems.isEmpty()) {
                headerView.removeAllViews();
            }
            bottomOperate.setVisibility(View.VISIBLE);
            hintView.setVisibility(choiceItems.isEmpty() ? View.VISIBLE : View.GONE);
            originalDatas.clear();
            // originalDatas is replaced with the online-sorted list, then synced with the
            // selection so already chosen contacts stay checked.
            originalDatas.addAll(TaltezaUtil.sortOnline(datas));
            ((ListContactsMultipleChoiceAdapter) adapter).refreshDataAndNotifyDataSetChanged(dataStateSync(originalDatas));

        }
        // The refresh indicator stops on both the empty and the filled branch.
        stopRefreshProgress();
        return (datas == null || datas.isEmpty()) ? false : true;
    }


    /**
     * Position 0 starts picking from phone contacts and any other position starts number input;
     * the cast requires the host to be RapidConvokeConferenceActivity.
     */
    @Override
    public void onChoised(ChoiceItemInfo choiceItemInfo, int position) {
        RapidConvokeConferenceActivity activity=(RapidConvokeConferenceActivity) getActivity();
        if(position==0){
            activity.selectFromContacts();
        }else{
         activity.selectFromInput();
        }
    }
}
