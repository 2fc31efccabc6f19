/*
 * Places a call to an external number typed by the user, then opens the resulting meeting. The
 * click handler posts a single ext_call_req record to dataproc.htm with the user's ID and session
 * code. When the response's returnMsg reports success with a resultCode, searchMeetingInfo queries
 * search.htm for that meeting. It then launches RenderActivity as manager with the meeting's video
 * ID, PIN and details. Both requests go through HttpRequestUtil with a TaltezaResultHandler
 * callback.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;

public class CallThirdpartyActivity extends BaseVidyoActivity implements View.OnClickListener {

    private EditText et;
    private Button btn;

    @Override
    public void initView() {
        setContentView(R.layout.activity_call_third_party);
        et = (EditText) findViewById(R.id.et);
        btn = (Button) findViewById(R.id.btn);
        btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn) {
            String inputNum = et.getText().toString();
            // An empty field only shows a toast, and no request is sent.
            if (TextUtils.isEmpty(inputNum)) {
                TaltezaUtil.showToast("啥都没填怎么呼叫");
            } else {
                ServerInfo serverInfo = MyApplication.serverInfo();
                PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
                param.addParam("ucid", MyApplication.getUserID());
                param.addParam("secode", MyApplication.getSessionCode());
                // dataList is a JSON array holding one DataMaintain record, whose dataCode is the
                // typed number.
                List<DataMaintain> dmList = new ArrayList<DataMaintain>();
                DataMaintain dm = new DataMaintain();
                dm.dataModel = "ext_call_req";
                dm.opType = "req";
                dm.relateType = "meeting";
                dm.relateId = 0L;
                dm.dataCode = inputNum;
                dmList.add(dm);
                param.addParam("dataList", JSONArray.toJSONString(dmList));
                HttpRequestUtil.sendRequest(this, 0, param, new TaltezaResultHandler() {
                    @Override
                    public void handleResultByTalteza(HttpResult result) {

                        // Parsing happens at two levels: returnMsg is read from the body and shown
                        // as a toast, then returnMsg is itself read as JSON for success and
                        // resultCode.
                        if (!TextUtils.isEmpty(result.jsonResult)) {

                            String msg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
                            if (!TextUtils.isEmpty(msg)) {
                                TaltezaUtil.showToastAccordingSystemLanguage(msg);

                                String success = JsonUtil.getValueWithKey(msg, "success");
                                String confId = JsonUtil.getValueWithKey(msg, "resultCode");
                                // Continues only when success is the string "true" and resultCode
                                // is non-empty; resultCode is then used as the meeting ID for the
                                // search.
                                if ("true".equals(success) && !TextUtils.isEmpty(confId)) {
                                    searchMeetingInfo(confId);
                                }
                            }
                        }
                    }
                }, true);
            }
        }
    }

    /**
     * Looks up a single meeting by ID with bizType meeting_query_specify and launches it from the
     * first result.
     */
    private void searchMeetingInfo(String meetingID) {
        ServerInfo serverInfo = MyApplication.serverInfo();
        PostParam param = new PostParam(serverInfo.serverHttpURL, "search.htm");
        param.addParam("ucid", MyApplication.getUserID());
        param.addParam("secode", MyApplication.getSessionCode());
        param.addParam("bizType", "meeting_query_specify");
        param.addParam("dataId", meetingID);
        HttpRequestUtil.sendRequest(this, 0, param, new TaltezaResultHandler() {
            @Override
            public void handleResultByTalteza(HttpResult result) {
                // A null or empty resultList does nothing and leaves this screen open.
                List<ConferenceInfo> list = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
                if (list != null && !list.isEmpty()) {
                    ConferenceInfo info = list.get(0);
                    Intent intent = new Intent(CallThirdpartyActivity.this, RenderActivity.class);
                    intent.putExtra("entityId", info.videoId);
                    intent.putExtra("PIN", info.videoPwd);
                    // dataId is passed as a string, and the whole ConferenceInfo is also attached
                    // under the entity extra.
                    intent.putExtra("meetingID", info.dataId + "");
                    intent.putExtra("meetingName", info.dataName);
                    intent.putExtra("meetingMode", info.dataMode);
                    intent.putExtra("groupType", info.dataClfy);
                    intent.putExtra("isManager",true);
                    intent.putExtra("entity", info);
                    startActivity(intent);
                    // Finishing removes this dialing screen from the back stack, so leaving the
                    // meeting does not return here.
                    finish();
                }
            }
        });

    }
}
