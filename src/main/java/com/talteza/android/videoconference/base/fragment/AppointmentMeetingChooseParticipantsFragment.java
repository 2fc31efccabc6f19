/*
 * Lets the user pick several people from the server's user list (bizType "user_main_all"), shows
 * each pick as a removable chip, and returns the picks as "chooseData". process() sends the
 * request. The handler restores earlier picks from the intent by dataId and copies their
 * memberNum. It counts the restored picks with memberNum 4 into adapter.moderatorNum, then loads
 * the rows and shows the A-Z side bar. filter, recoveryFullData and recoveryFilterData let other
 * code narrow or restore the adapter rows. Confirm reads choiceItems, so those calls do not change
 * what is returned.
 */
package com.talteza.android.videoconference.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.adapter.MeetingAppointmentChooseParticipantsAdapter;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.view.ContactChoiceItemViewHorizontal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.base.thread.IDataFilter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/**
 * 多选参会人
 */
public class AppointmentMeetingChooseParticipantsFragment extends
        BaseVidyoFragment {
    private ListView lv;
    private MeetingAppointmentChooseParticipantsAdapter adapter;
    private LinearLayout headerView;
    private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();
    private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();
    private View bottomOperate;
    /**
     * Bound to lv in initView and hidden until the first non-empty result arrives.
     */
    private AZSortSideBar sideBar;
    private View hintView;
    ArrayList<ContactsInfo> alreadyChooseData;
    private SwipeRefreshLayout refreshLayout;

    private ContactsInfo groupInfo;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_create_group;
    }

    @Override
    public void initView(View rootView) {
        // The intent entity must be a ContactsInfo, or this cast throws ClassCastException.
        groupInfo = (ContactsInfo) getEntityFromIntent();

        bottomOperate = rootView.findViewById(R.id.layout_bottom_operate);
        ViewUtil.setOnClickListener(rootView, R.id.btn_create,
                onBottomOperateListener);

        ViewUtil.setText(rootView, R.id.btn_create,
                getString(R.string.tx_choose_success));

        lv = (ListView) rootView.findViewById(R.id.lv);
        initHeaderView();
        adapter = new MeetingAppointmentChooseParticipantsAdapter(getActivity());
        adapter.setOnItemCheckedListener(onItemChekedListener);
        lv.setAdapter(adapter);

        sideBar = (AZSortSideBar) rootView.findViewById(R.id.az_bar);
        // The side bar drives lv and uses the az_bar_dialog TextView passed to it here.
        sideBar.bindListView(lv);
        sideBar.setTextView((TextView) rootView
                .findViewById(R.id.az_bar_dialog));
        sideBar.setVisibility(View.GONE);

        alreadyChooseData = (ArrayList<ContactsInfo>) getActivity().getIntent()
                .getSerializableExtra("chooseData");
    }

    @Override
    public void process() {
        refreshListener.onRefresh();
    }

    private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_create) {
                Intent intent = new Intent();
                intent.putExtra("chooseData", getAlreadyData());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    /**
     * Delegates to adapter.filterData and returns the rows that pass the filter.
     */
    public List<ContactsInfo> filter(IDataFilter<ContactsInfo> filter) {
        return adapter.filterData(filter);
    }

    public void recoveryFullData() {
        adapter.recoveryFullData();
    }

    /**
     * Replaces the shown rows with the given list, for example one returned earlier by filter.
     */
    public void recoveryFilterData(List<ContactsInfo> filterData) {
        adapter.refreshDataAndNotifyDataSetChanged(filterData);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            ServerInfo info = MyApplication.serverInfo();

            PostParam param = new PostParam(
                    info.serverHttpURL, "search.htm");

            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            // Same request as a group search except for bizType "user_main_all"; at most 300 rows.
            param.addParam("bizType", "user_main_all");
            param.addParam("limit", 300);

            HttpRequestUtil.sendRequest(getActivity(), 0, param,
                    new TaltezaLoadingDialog(getActivity()),
                    new TaltezaResultHandler() {

                        @Override
                        public void handleResultByTalteza(HttpResult result) {
                            List<ContactsInfo> list = JsonUtil
                                    .getList(result.jsonResult, "resultList",
                                            ContactsInfo.class);

                            // With an empty or null result the side bar stays hidden and nothing
                            // is reset.
                            if (list != null && !list.isEmpty()) {
                                if (headerView.getChildCount() > 0) {
                                    headerView.removeViewsInLayout(0,
                                            headerView.getChildCount() - 1);

                                }
                                bottomOperate.setVisibility(View.GONE);
                                hintView.setVisibility(View.VISIBLE);
                                // The side bar becomes visible only once rows have arrived.
                                sideBar.setVisibility(View.VISIBLE);
                                // Counts the restored picks whose memberNum is 4.
                                int count = 0;
                                // 加上已选择的
                                for (int j = 0; j < alreadyChooseData.size(); j++) {
                                    ContactsInfo alreadyChooseInfo = alreadyChooseData
                                            .get(j);
                                    for (int i = 0; i < list.size(); i++) {
                                        ContactsInfo contactsInfo = list.get(i);
                                        if (alreadyChooseInfo.dataId == contactsInfo.dataId) {
                                            contactsInfo.memberNum = alreadyChooseInfo.memberNum;

                                               
                                            // For example, matched earlier picks with memberNum 4,
                                            // 1 and 4 give count 2; picks with no matching row add
                                            // nothing.
                                            if (contactsInfo.memberNum == 4) {
                                                count++;
                                            
                                             }
                                            
                                            addChoiceView(contactsInfo);

                                            break;
                                        }

                                    }
                                }
                                
                                // Set before the refresh, so the adapter already holds the count
                                // when it gets the new rows.
                                adapter.moderatorNum = count;
                                adapter.refreshDataAndNotifyDataSetChanged(list);

                            }

                            result.stopLoading();
                        }
                    });
        }
    };

    private MeetingAppointmentChooseParticipantsAdapter.OnItemCheckedListener onItemChekedListener = new MeetingAppointmentChooseParticipantsAdapter.OnItemCheckedListener() {

        @Override
        public void onItemChecked(CompoundButton cb, ContactsInfo info,
                int position, boolean isChecked) {
            // Unlike the group picker, this path does not check vidyoInitSuccess before changing
            // chips.
            if (isChecked) {
                addChoiceView(info);
            } else {
                removeChoiceView(info);
            }
        }

    };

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
        // Reads choiceItems, not the adapter's rows, so choices hidden by a filter are kept.
        for (ContactsInfo info : choiceItems.values()) {
            // Any nonzero memberNum counts as chosen; picks with 1 and 4 are both returned, and
            // picks with 0 are left out.
            if (info.memberNum!=0) {
                alreadyData.add(info);
            }
        }
        return alreadyData;
    }

    /**
     * Adds the pick to choiceItems, hides the hint, shows the confirm bar, and appends a chip that
     * has the X listener.
     */
    private void addChoiceView(ContactsInfo contactsInfo) {
        choiceItems.put(contactsInfo.dataId, contactsInfo);
        hintView.setVisibility(View.GONE);
        bottomOperate.setVisibility(View.VISIBLE);

        ContactChoiceItemViewHorizontal choiceItemView = new ContactChoiceItemViewHorizontal(
                getActivity(), contactsInfo);
        choiceItemView.setOnXClicklistener(xClickListener);
        headerView.addView(choiceItemView);
        choiceViews.put(contactsInfo.dataId, choiceItemView);
    }

    private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

        @Override
        public void onClick(ContactsInfo contactsInfo) {
            removeChoiceView(contactsInfo);
            // After the chip is removed, cancelChoose clears the matching row's selection in the
            // adapter.
            adapter.cancelChoose(contactsInfo);
        }
    };

    private void removeChoiceView(ContactsInfo contactsInfo) {
        // The view must be taken from choiceViews before its key is removed below.
        headerView.removeView(choiceViews.get(contactsInfo.dataId));
        choiceItems.remove(contactsInfo.dataId);
        choiceViews.remove(contactsInfo.dataId);
        // An empty choiceItems switches back to the hint and hides the confirm bar.
        if (choiceItems.size() == 0||choiceItems.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
            bottomOperate.setVisibility(View.GONE);
        }
    }

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            ContactsInfo contact = (ContactsInfo) adapterView
                    .getItemAtPosition(position);
            if (!contact.isChecked) {
                addChoiceView(contact);

                adapter.cancelChoose(contact);

            } else {
                removeChoiceView(contact);

                adapter.cancelChoose(contact);

            }
        }
    };
}
