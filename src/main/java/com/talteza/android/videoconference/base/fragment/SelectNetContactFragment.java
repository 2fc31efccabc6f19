/*
 * Loads the user's contacts from the server into a list where several can be ticked, shows each
 * pick as a removable chip in a header row, and returns the picks to the calling activity.
 * process() starts the load through the refresh listener, which posts a search request and fills
 * the adapter. List taps, adapter check events and chip X-taps all go through addChoiceView and
 * removeChoiceView. Those two keep both maps keyed by dataId in step with the header, and switch
 * between the hint and the bottom bar. The confirm button puts the selected map's values into the
 * result intent.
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
import com.talteza.android.videoconference.base.adapter.CreateGroupListContactsMultipleChoiceAdapter;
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
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class SelectNetContactFragment extends BaseVidyoFragment {

    private SwipeRefreshLayout refreshLayout;

    private CreateGroupListContactsMultipleChoiceAdapter adapter;

    private LinearLayout headerView;
    private View hintView;

    /**
     * Selected contacts and their header chips, both keyed by dataId and always updated together,
     * so a contact's chip can be found again when it is deselected.
     */
    private HashMap<Long, ContactsInfo> choiceItems = new HashMap<Long, ContactsInfo>();
    private HashMap<Long, ContactChoiceItemViewHorizontal> choiceViews = new HashMap<Long, ContactChoiceItemViewHorizontal>();

    private View bottomOperate;

    private AZSortSideBar sideBar;

    @Override
    public void initView(View rootView) {
        // The bottom bar holding the confirm button is shown only while at least one contact is
        // selected.
        bottomOperate = rootView.findViewById(R.id.layout_bottom_operate);
        ViewUtil.setOnClickListener(rootView, R.id.btn_create, onBottomOperateListener);
        ViewUtil.setText(rootView, R.id.btn_create, R.string.tx_choose_success);
        lv = (ListView) rootView.findViewById(R.id.lv);

        initHeaderView();

        adapter = new CreateGroupListContactsMultipleChoiceAdapter(getActivity());
        adapter.setOnItemCheckedListener(onItemChekedListener);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(listener);

        sideBar = (AZSortSideBar) rootView.findViewById(R.id.az_bar);
        sideBar.bindListView(lv);
        sideBar.setTextView((TextView) rootView.findViewById(R.id.az_bar_dialog));

        // The A–Z side bar stays hidden until a non-empty contact list has been loaded.
        sideBar.setVisibility(View.GONE);

    }

    private View.OnClickListener onBottomOperateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_create:
                    Intent intent = new Intent();
                    // Copies the selection map's values into an ArrayList for the chooseData
                    // extra; setResult runs before finish so the caller receives the result.
                    intent.putExtra("chooseData", new ArrayList<ContactsInfo>(choiceItems.values()));
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getActivity().finish();
                    break;
            }
        }
    };

    @Override
    public void process() {
        // Triggers the first load by calling the refresh callback directly, without any swipe
        // gesture.
        refreshListener.onRefresh();
    }

    private ListView lv;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {

            // Requests up to 300 contacts of bizType user_main_all, identified by the current user
            // id and session code.
            PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL,"search.htm");
            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "user_main_all");
            param.addParam("limit", 300);

            HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()),new TaltezaResultHandler() {

                @Override
                public void handleResultByTalteza(HttpResult result) {
                    // If resultList is missing or empty, the list, header and bars are left as
                    // they were.
                    List<ContactsInfo> dataList = JsonUtil.getList(result.jsonResult,"resultList",ContactsInfo.class);
                    if (null != dataList && !dataList.isEmpty()) {

                        if (headerView.getChildCount() > 0) {
                            // Removes count minus one views starting at index 0, so the last child
                            // stays; with three children, indices 0 and 1 are removed and the
                            // third remains.
                            headerView.removeViewsInLayout(0, headerView.getChildCount() - 1);
                        }

                        // After a reload the bottom bar is hidden and the hint shown, as in the
                        // no-selection state.
                        bottomOperate.setVisibility(View.GONE);

                        hintView.setVisibility(View.VISIBLE);

                        sideBar.setVisibility(View.VISIBLE);
                        adapter.refreshDataAndNotifyDataSetChanged(dataList);
                    }

                    // Runs whether or not data arrived, so the loading indicator ends for every
                    // handled result.
                    result.stopLoading();
                }
            });
        }
    };

    private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Toggles on the item's current isChecked flag: an unchecked contact gets a chip and
            // is marked checked, and a checked one loses its chip and is unmarked.
            ContactsInfo contactsInfo = (ContactsInfo) parent.getItemAtPosition(position);

            if (!contactsInfo.isChecked) {
                addChoiceView(contactsInfo);
                adapter.changeCheckedField(contactsInfo, true);
            } else {
                removeChoiceView(contactsInfo);
                adapter.changeCheckedField(contactsInfo, false);
            }
        }
    };

    private CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener onItemChekedListener = new CreateGroupListContactsMultipleChoiceAdapter.OnItemCheckedListener() {

        @Override
        public void onItemChecked(CompoundButton buttonView, ContactsInfo contactsInfo, int fromWhere, boolean checkState) {
            // Check changes reported by the adapter update only the chips and the selection map;
            // unlike the list-click path, this does not call changeCheckedField.
            if (checkState) {
                addChoiceView(contactsInfo);
            } else {
                removeChoiceView(contactsInfo);
            }
        }
    };

    private void initHeaderView() {
        headerView = (LinearLayout) rootView.findViewById(R.id.layout_header);
        // The hint occupies the header while nothing is selected; addChoiceView hides it and
        // removeChoiceView brings it back.
        hintView = rootView.findViewById(R.id.tv_hint);
        ((TextView) hintView).setText(getString(R.string.tx_create_group_choice_contacts));
    }

    private void addChoiceView(ContactsInfo contactsInfo) {
        // put replaces any earlier entry with the same dataId, so a contact appears at most once
        // in the returned result.
        choiceItems.put(contactsInfo.dataId, contactsInfo);
        hintView.setVisibility(View.GONE);
        bottomOperate.setVisibility(View.VISIBLE);

        // Each chip holds its contact so that its X button can pass the contact back to
        // xClickListener.
        ContactChoiceItemViewHorizontal choiceView = new ContactChoiceItemViewHorizontal(getActivity(), contactsInfo);
        choiceView.setOnXClicklistener(xClickListener);
        headerView.addView(choiceView);
        choiceViews.put(contactsInfo.dataId, choiceView);

    }

    private ContactChoiceItemViewHorizontal.OnXClickListener xClickListener = new ContactChoiceItemViewHorizontal.OnXClickListener() {

        @Override
        public void onClick(ContactsInfo contactsInfo) {
            // Deselecting from the chip side removes the chip and clears the adapter's check mark,
            // so the list and the header agree.
            removeChoiceView(contactsInfo);
            adapter.changeCheckedField(contactsInfo, false);
        }
    };

    private void removeChoiceView(ContactsInfo contactsInfo) {
        // The chip is looked up by dataId before the map entries are removed.
        headerView.removeView(choiceViews.get(contactsInfo.dataId));
        choiceItems.remove(contactsInfo.dataId);
        choiceViews.remove(contactsInfo.dataId);
        // When the last selection goes, the hint returns and the confirm bar hides.
        if (choiceItems.size() == 0 || choiceItems.isEmpty()) {
            hintView.setVisibility(View.VISIBLE);
            bottomOperate.setVisibility(View.GONE);
        }
    }

    @Override
    public int setLayoutId() {
        // This layout must contain every id looked up in initView and initHeaderView.
        return R.layout.fragment_create_group;
    }
}
