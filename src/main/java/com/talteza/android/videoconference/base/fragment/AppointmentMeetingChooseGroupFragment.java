/*
 * Lets the user pick several groups from a server list, shows each pick as a removable chip in a
 * header strip, and returns the picks to the calling activity. process() sends the request. The
 * result handler restores earlier picks from the intent's "chooseData" extra by matching dataId
 * and copying memberNum, and adds their chips before it loads the adapter. Checking a row or
 * tapping a chip's X adds or removes an entry in choiceItems and choiceViews, which switches
 * between the hint text and the confirm bar. Confirm packs the adapter rows whose memberNum is 1
 * into a "chooseData" result and finishes the activity.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.adapter.MeetingAppointmentChooseGroupAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.view.ContactChoiceItemViewHorizontal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/**
 * 多选群组
 * @ClassName: AppointmentMeetingChooseGroupFragment
 *
 */
public class AppointmentMeetingChooseGroupFragment extends
        BaseVidyoFragment {
    private ListView lv;
    private MeetingAppointmentChooseGroupAdapter adapter;
    private LinearLayout headerView;
    /**
     * Current picks keyed by dataId; whether this map is empty decides if the hint or the confirm
     * bar is shown.
     */
    private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();
    /**
     * Chip views under the same dataId keys, so removeChoiceView can find which view to take out
     * of headerView.
     */
    private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();
    private View bottomOperate;
    private View hintView;
    /**
     * Earlier picks from the launching intent; the refresh handler reads them, so they must be set
     * before process() runs.
     */
    ArrayList<ContactsInfo> alreadyChooseData;

    @Override
    public int setLayoutId() {
        // This layout must provide layout_bottom_operate, btn_create, lv, layout_header and a
        // TextView at tv_hint, because every one of them is looked up or cast.
        return R.layout.fragment_create_group;
    }

    @Override
    public void initView(View rootView) {

        bottomOperate = rootView.findViewById(R.id.layout_bottom_operate);

        ViewUtil.setOnClickListener(rootView, R.id.btn_create,
                onBottomOperateListener);

        // The create button is relabelled and used as the confirm button for the selection.
        ViewUtil.setText(rootView, R.id.btn_create,
                getString(R.string.tx_choose_success));
        lv = (ListView) rootView.findViewById(R.id.lv);

        // headerView and hintView must exist before any check event or result arrives, because
        // addChoiceView and removeChoiceView use both.
        initHeaderView();

        adapter = new MeetingAppointmentChooseGroupAdapter(getActivity());
        adapter.setOnItemCheckedListener(onItemChekedListener);
        lv.setAdapter(adapter);
        alreadyChooseData = (ArrayList<ContactsInfo>) getActivity()
                .getIntent().getSerializableExtra("chooseData");
    }


    @Override
    public void process() {
        // Loads the list once by calling the refresh listener directly; this depends on initView
        // having set the views and alreadyChooseData.
        refreshListener.onRefresh();
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            ServerInfo info = MyApplication.serverInfo();

            // POSTs to search.htm on the configured server URL with the session's user id and
            // code, bizType "group_main_my" and at most 300 rows.
            PostParam param = new PostParam(
                    info.serverHttpURL, "search.htm");

            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "group_main_my");
            param.addParam("limit", 300);

            // Request id 0; a TaltezaLoadingDialog is passed in for the time the request is
            // running.
            HttpRequestUtil.sendRequest(getActivity(), 0, param,
                    new TaltezaLoadingDialog(getActivity()),
                    new TaltezaResultHandler() {

                        @Override
                        public void handleResultByTalteza(HttpResult result) {

                            List<ContactsInfo> list = JsonUtil.getList(
                                    result.jsonResult, "resultList",
                                    ContactsInfo.class);

                            // A null or empty list leaves the header, chips and adapter as they
                            // were; only the loading state is ended.
                            if (list != null && !list.isEmpty()) {
                                // Removes count - 1 children from index 0, so the last child
                                // stays; for example, with 3 children it removes indexes 0 and 1.
                                if (headerView.getChildCount() > 0) {
                                    headerView.removeViewsInLayout(0,
                                            headerView.getChildCount() - 1);

                                }
                                // Resets to the no-pick state; addChoiceView below switches back
                                // to the confirm bar if any earlier pick is found.
                                bottomOperate.setVisibility(View.GONE);
                                hintView.setVisibility(View.VISIBLE);
                                // 加上已选择的item
                                for (int j = 0; j < alreadyChooseData.size(); j++) {
                                    ContactsInfo alreadyChooseInfo = alreadyChooseData
                                            .get(j);
                                    // Takes the first row with the same dataId, and break stops
                                    // the search there, so each earlier pick adds at most one
                                    // chip; a pick with no matching row is dropped.
                                    for (int i = 0; i < list.size(); i++) {
                                        ContactsInfo contactsInfo = list.get(i);
                                        if (alreadyChooseInfo.dataId == contactsInfo.dataId) {
                                            // The copied memberNum is the value getAlreadyData
                                            // tests, so a restored pick with memberNum 1 is
                                            // returned again on confirm.
                                            contactsInfo.memberNum = alreadyChooseInfo.memberNum;
                                            addChoiceView(contactsInfo);

                                            break;
                                        }

                                    }
                                }

                                // Runs after the copy loop, so the adapter gets rows that already
                                // carry the restored memberNum values.
                                adapter.refreshDataAndNotifyDataSetChanged(list);

                            }

                            // Ends the loading state for empty and non-empty results alike.
                            result.stopLoading();
                        }
                    });

        }
    };

    private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_create) {
                Intent intent = new Intent();
                // Uses the same "chooseData" key this fragment reads at start, so the caller can
                // pass the result back in to restore these picks.
                intent.putExtra("chooseData", getAlreadyData());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    private MeetingAppointmentChooseGroupAdapter.OnItemCheckedListener onItemChekedListener = new MeetingAppointmentChooseGroupAdapter.OnItemCheckedListener() {

        @Override
        public void onItemChecked(CompoundButton cb, ContactsInfo info,
                int position, boolean isChecked) {
            onContactClick(info, isChecked);
        }

    };

    public void onContactClick(ContactsInfo contactsInfo, boolean isChecked) {
        // While vidyoInitSuccess is false, a check event changes neither the maps nor the chips.
        if (!MyApplication.getInstance().vidyoInitSuccess())
            return;
        if (isChecked) {
            addChoiceView(contactsInfo);
        } else {
            removeChoiceView(contactsInfo);
        }
    }

    private void initHeaderView() {
        headerView = (LinearLayout) rootView.findViewById(R.id.layout_header);
        hintView = rootView.findViewById(R.id.tv_hint);

        ((TextView) hintView)
                .setText(getString(R.string.tx_create_group_choice_contacts));
    }

    /**
     * 获取已选择的数据
     */
    public ArrayList<ContactsInfo> getAlreadyData() {
        ArrayList<ContactsInfo> alreadyData = new ArrayList<ContactsInfo>();
        // Scans every adapter row, not choiceItems; a row counts only when memberNum is exactly 1,
        // so rows with 0, 1 and 1 give two entries.
        for (int i = 0; i < adapter.getCount(); i++) {
            ContactsInfo info = adapter.getDatas().get(i);
            if (info.memberNum==1) {
                alreadyData.add(info);
            }
        }
        return alreadyData;
    }

    private void addChoiceView(ContactsInfo contactsInfo) {
        // A second put with the same dataId replaces the earlier map entry.
        choiceItems.put(contactsInfo.dataId, contactsInfo);
        hintView.setVisibility(View.GONE);
        bottomOperate.setVisibility(View.VISIBLE);

        ContactChoiceItemViewHorizontal choiceItemView = new ContactChoiceItemViewHorizontal(
                getActivity(), contactsInfo);
        choiceItemView.setOnXClicklistener(xClickListener);
        // New chips are added at the end of the header strip, in the order they were picked.
        headerView.addView(choiceItemView);
        choiceViews.put(contactsInfo.dataId, choiceItemView);
    }

    private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

        @Override
        public void onClick(ContactsInfo contactsInfo) {
            // Removes the chip first, then clears the row's selection in the adapter so the list
            // matches the header.
            removeChoiceView(contactsInfo);
            adapter.cancelSelected(contactsInfo);
        }
    };

    private void removeChoiceView(ContactsInfo contactsInfo) {
        // The view is looked up by dataId before choiceViews.remove drops the reference to it.
        headerView.removeView(choiceViews.get(contactsInfo.dataId));
        choiceItems.remove(contactsInfo.dataId);
        choiceViews.remove(contactsInfo.dataId);
        // Once the last pick is removed, the hint shows again and the confirm bar is hidden.
        if (choiceItems.size() == 0||choiceItems.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
            bottomOperate.setVisibility(View.GONE);
        }
    }
}
