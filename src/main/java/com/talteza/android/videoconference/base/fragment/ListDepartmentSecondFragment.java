/*
 * Shows the sub-departments or contacts of one department and lets the user drill further down.
 * initView reads the department name and id from the host activity's intent and wires the list,
 * the A–Z side bar and the pull-to-refresh layout. process() and refresh() only start the refresh
 * layout; its listener posts the search request and passes the result to the adapter. Tapping an
 * item opens ListDepartmentChildActivity with a breadcrumb title and that item's id.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ListDepartmentChildActivity;
import com.talteza.android.videoconference.base.adapter.ListDepartmentSecondAdapter;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.view.azsortlistview.AZSortSideBar;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

/**
 * Description : 部门联系人二级列表的列表
 */
public class ListDepartmentSecondFragment extends BaseVidyoFragment {

    /**
     * Department name shown in the header; it is also the prefix of the breadcrumb passed to the
     * child screen.
     */
    private String title;
    /**
     * Id of the department whose children are loaded; sent as the dataId parameter of each search
     * request.
     */
    private int dataId;

    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null item is guarded because the adapter may return nothing for a position.
            ContactsInfo o = (ContactsInfo) parent.getItemAtPosition(position);
            // 没有数据项时直接return
            if (o == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), ListDepartmentChildActivity.class);
            // The breadcrumb is built from the current header text, so it grows one level per
            // screen: header "Sales" and item "East" give "Sales > East".
            intent.putExtra("departName", tvTitle.getText().toString()
                    + " > "
                    + ((ContactsInfo) parent.getItemAtPosition(position)).dataName);
            // The id is passed as a String, the same form this fragment reads and parses from its
            // own intent in initView.
            intent.putExtra("deptId", String.valueOf(((ContactsInfo) parent.getItemAtPosition(position)).dataId));
            startActivity(intent);
        }
    };

    private ListView lv;
    private SwipeRefreshLayout refreshLayout;

    private ListDepartmentSecondAdapter adapter;

    private AZSortSideBar sideBar;

    private TextView tvTitle;
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Each refresh sends the user id, session code, bizType dept_main and this
            // department's id to search.htm.
            PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
            param.addParam("ucid", MyApplication.getUserID());
            param.addParam("secode", MyApplication.getSessionCode());
            param.addParam("bizType", "dept_main");
            param.addParam("dataId", String.valueOf(dataId));
            HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaResultHandler() {
                @Override
                public void handleResultByTalteza(HttpResult result) {
                    List<ContactsInfo> orgInfoList = JsonUtil.getList(result.jsonResult,
                            "resultList", ContactsInfo.class);
                    // On a missing or empty list only the spinner stops; the adapter keeps its
                    // previous rows and the side bar keeps its visibility.
                    if (orgInfoList == null || orgInfoList.isEmpty()) {
                        refreshLayout.stopRefreshProgress();
                        return;
                    }
                    // The rows are copied element by element into a new list before being handed
                    // to the adapter.
                    List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
                    for (int i = 0; i < orgInfoList.size(); i++) {
                        contactsInfos.add(orgInfoList.get(i));
                    }
                    adapter.refreshDataAndNotifyDataSetChanged(contactsInfos);
                    // The side bar starts hidden or visible per the layout and is made visible
                    // here only after a non-empty load.
                    sideBar.setVisibility(View.VISIBLE);
                    refreshLayout.stopRefreshProgress();
                }
            });
        }
    };

    @Override
    public int setLayoutId() {
        return R.layout.fragment_refresh_list_second_department;
    }

    @Override
    public void initView(View view) {
        // Views are looked up here, so process() and refresh() depend on initView having run
        // first.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1, R.color.swipe_refresh_2, R.color.swipe_refresh_3, R.color.swipe_refresh_4);

        lv = (ListView)view.findViewById(R.id.lv);
        adapter = new ListDepartmentSecondAdapter(getActivity());
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemListener);
        sideBar = (AZSortSideBar) view.findViewById(R.id.az_bar);
        sideBar.bindListView(lv);
        sideBar.setTextView((TextView) view.findViewById(R.id.az_bar_dialog));
        tvTitle = (TextView)view.findViewById(R.id.tv_depart_title);
        // 获取activity传递的title和deptId
        title = getActivity().getIntent().getStringExtra("departName");
        // Integer.parseInt throws NumberFormatException if the intent has no deptId or a
        // non-numeric one.
        dataId = Integer.parseInt(getActivity().getIntent().getStringExtra("deptId"));
        tvTitle.setText(title);
    }

    @Override
    public void process() {
        // Loading goes through the refresh layout, which calls refreshListener and shows its
        // progress indicator.
        refreshLayout.startRefresh();
    }

    // 刷新
    public void refresh() {
        refreshLayout.startRefresh();
    }
}
