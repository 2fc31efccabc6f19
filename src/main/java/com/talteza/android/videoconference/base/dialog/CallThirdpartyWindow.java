/*
 * Draggable pop-up dialog where the user types a number to call an outside party into the current
 * meeting. When the button is pressed it packs the number and the MeetingHelper's meeting ID and
 * group type into one ext_call_req record. It posts this record with the user's session and toasts
 * the server's returnMsg. The field is cleared and the window dismissed only on a success reply.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;

/**
 * 呼叫第三方
 */
public class CallThirdpartyWindow extends BaseGlobalTitleDraggablePopDialog implements View.OnClickListener {

	private EditText				et;
	private Button					btn;
	private MeetingHelper			meetingHelper;

	/**
	 * Passes -1 for both sizes to the library dialog. The helper supplies the meeting ID and group
	 * type used when the call request is built.
	 */
	public CallThirdpartyWindow(Context context, MeetingHelper meetingHelper) {
		super(context, -1, -1);
		this.meetingHelper = meetingHelper;
	}

	@Override
	public void initView(View rootView) {
		et = (EditText) rootView.findViewById(R.id.et);
		btn = (Button) rootView.findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String numStr = et.getText().toString();
		// Empty input shows a toast and sends nothing.
		if (TextUtils.isEmpty(numStr)) {
			TaltezaUtil.showToast("\u5565\u90fd\u6ca1\u586b\u600e\u4e48\u547c\u53eb");
			return;
		}

		/*
		 * 组织数据
		 */
		ServerInfo serverInfo = MyApplication.serverInfo();
		// Posts to dataproc.htm on the server's HTTP URL, identified by the current user ID and
		// session code.
		PostParam param = new PostParam(serverInfo.serverHttpURL, "dataproc.htm");
		param.addParam("ucid", MyApplication.getUserID());
		param.addParam("secode", MyApplication.getSessionCode());
		/*
		 * 添加呼叫请求
		 */
		List<DataMaintain> dataMaintains = new ArrayList<DataMaintain>();
		DataMaintain dataMaintain = new DataMaintain();
		dataMaintain.dataModel = "ext_call_req";
		dataMaintain.opType = "req";
		// An empty group type falls back to "meeting".
		dataMaintain.relateType = TextUtils.isEmpty(meetingHelper.groupType)?"meeting":meetingHelper.groupType;
		long relateID = 0l;
		try {
			// A meeting ID that does not parse as an int leaves relateId at 0: "1234" gives 1234,
			// while "abc" or null gives 0.
			relateID = Integer.parseInt(meetingHelper.meetingID);
		} catch (NumberFormatException e) {
		}
		dataMaintain.relateId = relateID;
		// The typed number travels as the dataCode of the single ext_call_req record, which is
		// serialized as a one-element JSON array.
		dataMaintain.dataCode = numStr;
		dataMaintains.add(dataMaintain);
		param.addParam("dataList", JSONArray.toJSONString(dataMaintains));
		HttpRequestUtil.sendRequest(getContext(), 0, param, new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult result) {
				// Any returnMsg is shown as a toast. The field is cleared and the window closed
				// only when the success value read from that message is "true".
				if (!TextUtils.isEmpty(result.jsonResult)) {
					String meg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if (!TextUtils.isEmpty(meg)) {
						TaltezaUtil.showToastAccordingSystemLanguage(meg);
						if ("true".equals(JsonUtil.getValueWithKey(meg, "success"))) {
							et.setText("");
							dismiss();
						}
					}
				}
			}
		}, true);
	}
	
	@Override
	public int setContentLayout() {
		return R.layout.activity_call_third_party;
	}
}
