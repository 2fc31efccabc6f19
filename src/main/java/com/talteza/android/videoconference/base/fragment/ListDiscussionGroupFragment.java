/*
 * Lists the user's discussion groups in two sections, groups the user started and groups the user
 * joined, each preceded by a header row. onRefresh posts a search to search.htm through the base
 * class's sendRequest, and onRequestSuccess reorders the returned rows and tags each one with
 * dataRelateId: 1 for a started group, 2 for a joined one, 3 and 4 for the two headers. Tapping a
 * non-header row opens ChatActivity. Long-pressing a group the user started offers a delete
 * action. deleteGroup and exitGroup post a DataMaintain change to dataproc.htm and, when the
 * server reports success, call onRefresh to reload the list.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.adapter.ListGroupAdapter;
import com.talteza.android.videoconference.base.dialog.ListChoiceDialog;
import com.talteza.android.videoconference.base.dialog.OnItemChoise;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.BasicAdapter;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;

/**
 * Description : 讨论与群组
 */
public class ListDiscussionGroupFragment extends BaseRefreshListFragment {
    /**
     * Single choice dialog reused for every long press; it is created in initView, so long presses
     * depend on initView having run.
     */
    private ListChoiceDialog longClickFunction;
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            final ContactsInfo contactsInfo = (ContactsInfo)parent.getItemAtPosition(position);
            // Only groups the user started (initiatorFlag 1) get the menu; returning true still
            // consumes the long press, so no click follows it.
            if (contactsInfo.initiatorFlag != 1){
                return true;
            }
            List<ChoiceItemInfo> datas = new ArrayList<ChoiceItemInfo>();
            datas.add(new ChoiceItemInfo(getString(R.string.tx_delete), "1"));

            longClickFunction.addListData(datas);
            longClickFunction.setOnChoiseListener(new OnItemChoise() {
                @Override
                public void onChoised(ChoiceItemInfo item, int postion) {
                    // Delete is the only entry added, so position 0 is the only choice acted on.
                    if (postion == 0) {
                        // The numeric group id is turned into the String that deleteGroup expects.
                        deleteGroup(contactsInfo.dataId + "");
                    }
                }
            });
            longClickFunction.showAtScreenCenter();
            return true;
        }
    };

    private List<ContactsInfo> groupInfos = new ArrayList<>();

    @Override
    public void initView(View view) {
        super.initView(view);
        // 不可以下拉刷新
        setPullRefreshDisable();
        // 仅第一次成功后显示loading
        setLoadingShowOneTimeOnSuccess();
        // 把当前的fragment传递给adapter
        ((ListGroupAdapter)adapter).fragment = this;
        lv.setOnItemLongClickListener(onItemLongClickListener);
        longClickFunction = new ListChoiceDialog(getActivity());
        longClickFunction.checkMode = false;
    }

    public void deleteGroup(final String groupID){
        PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        List<DataMaintain> lists = new ArrayList<DataMaintain>();
        DataMaintain maintain = new DataMaintain();
        // One DataMaintain entry of model group_main with opType delete removes the whole group
        // identified by dataId.
        maintain.dataModel = "group_main";
        maintain.opType = "delete";
        maintain.dataId = groupID;
        lists.add(maintain);
        param.addParam("dataList", JSONArray.toJSONString(lists));
        HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                result.stopLoading();
                // Success needs a non-empty response, a non-empty returnMsg, and a success value
                // of "true" read from returnMsg itself, which is parsed as JSON; the server
                // message is shown as a toast whenever returnMsg is present.
                if (!TextUtils.isEmpty(result.jsonResult)) {
                    String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                    if (!TextUtils.isEmpty(returnMsg)) {
                        TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                        if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                            onRefresh();
                            return;
                        }
                    }
                }
                // Reached when the response is empty, returnMsg is empty or success is not "true",
                // so a failure can show the server message and then this toast.
                TaltezaUtil.showToast(getActivity(), "操作失败");
            }
        }, true);
    }
    public void exitGroup(final String groupID){
        PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        List<DataMaintain> lists = new ArrayList<DataMaintain>();
        DataMaintain maintain = new DataMaintain();
        // Unlike deleteGroup, this targets group_member, removing only the listed members from the
        // group given by dataId.
        maintain.dataModel = "group_member";
        maintain.opType = "delete";
        maintain.dataId = groupID;
        // The member list holds only the current user's id, so the user leaves the group and the
        // group itself stays.
        maintain.dataItemList = "[{\"dataId\":\""+ MyApplication.getUserID() +"\"}]";
        lists.add(maintain);
        param.addParam("dataList", JSONArray.toJSONString(lists));
        HttpRequestUtil.sendRequest(getActivity(), 0, param, new TaltezaLoadingDialog(getActivity()), new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                result.stopLoading();
                if (!TextUtils.isEmpty(result.jsonResult)) {
                    String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                    if (!TextUtils.isEmpty(returnMsg)) {
                        TaltezaUtil.showToastAccordingSystemLanguage(returnMsg);
                        if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
                            onRefresh();
                            return;
                        }
                    }
                }
                TaltezaUtil.showToast(getActivity(), "操作失败");
            }
        }, true);
    }

    @Override
    public void onRefresh() {
        PostParam param = new PostParam(MyApplication.serverInfo().serverHttpURL, "search.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        // group_main_my asks for the current user's groups; no other filter is sent.
        param.addParam("bizType", "group_main_my");
        sendRequest(param);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContactsInfo info = (ContactsInfo) parent.getItemAtPosition(position);
        // 标题项不可点击
        if (info.dataRelateId == 3 || info.dataRelateId == 4){
            return;
        }

        lv.shrinkListItem(position);

        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // This extra is passed to ChatActivity together with the group's entity.
        intent.putExtra("startActivityByLately", true);

        putEntity(intent, info);

        startActivity(intent);
    }

    @Override
    protected BasicAdapter<?> setAdapter() {
        return new ListGroupAdapter(getActivity());
    }

    @Override
    protected boolean callRefreshAfterOnCreate() {
        return true;
    }

    /*
     * 获取成功
     */
    @Override
    protected boolean onRequestSuccess(HttpResult result) {
        List<ContactsInfo> infos = JsonUtil.getList(result.jsonResult, "resultList", ContactsInfo.class);
        if (null != infos && !infos.isEmpty()) {
            // groupInfos is the list instance handed to the adapter, so it is cleared and refilled
            // on each successful load.
            groupInfos.clear();

            boolean isShowInitiator = false;
            boolean isShowJoin = false;

            List<ContactsInfo> initiatorInfos = new ArrayList<>();
            List<ContactsInfo> joinInfos = new ArrayList<>();

            // Headers are inserted before the first row of each kind, and server order is kept
            // within each section: rows A(started), B(joined), C(started) become [header 3, A, C,
            // header 4, B].
            for (int i = 0; i < infos.size(); i++) {
                ContactsInfo ci = infos.get(i);
                // dataRelateId is overwritten on every row, so any value sent by the server is
                // replaced by the section tag.
                ci.dataRelateId = 0;
                if (ci.initiatorFlag == 1) {
                    ci.dataRelateId = 1;
                    if (!isShowInitiator) {
                        ContactsInfo info = new ContactsInfo();
                        info.dataRelateId = 3;
                        initiatorInfos.add(info);
                        isShowInitiator = true;
                    }
                    initiatorInfos.add(ci);
                } else {
                    ci.dataRelateId = 2;
                    if (!isShowJoin) {
                        ContactsInfo info = new ContactsInfo();
                        info.dataRelateId = 4;

                        joinInfos.add(info);
                        isShowJoin = true;
                    }
                    joinInfos.add(ci);
                }
            }

            // Started groups always come before joined groups; a section with no rows gets no
            // header.
            groupInfos.addAll(initiatorInfos);
            groupInfos.addAll(joinInfos);

            if (groupInfos.isEmpty()) {
                this.adapter.clearDatas();
                this.adapter.notifyDataSetChanged();
                // The return value tells the base class whether rows were loaded: false for an
                // empty result, true when the adapter got rows.
                return false;
            } else {
                ((ListGroupAdapter)this.adapter).refreshDataAndNotifyDataSetChanged(groupInfos);
                return true;
            }
        } else {
            // An empty or missing result list clears the rows already on screen instead of keeping
            // them.
            this.adapter.clearDatas();
            this.adapter.notifyDataSetChanged();
            return false;
        }
    }
}
