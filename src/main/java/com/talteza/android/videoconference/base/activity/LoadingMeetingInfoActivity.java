/*
 * Handles a conference link opened through a VIEW intent: it reads type and cd from the URI query
 * and accepts the link only if its host and port match the current or saved server URL. It then
 * posts a guest participants info search to that server. The first returned conference is passed
 * to ConferenceJoinActivity, an empty result opens ConferenceCannotFindActivity, and a meeting not
 * in progress shows its state on the loading screen.
 */
package com.talteza.android.videoconference.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;

import java.util.List;

import talteza.android.library.global.AppSharedPreferences;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 加载会议链接的信息，然后跳转的页面
 *
 */
public class LoadingMeetingInfoActivity extends BaseVidyoActivity{

	@Override
	public void initView() {
		setContentView(R.layout.activity_loading_meeting_info);
		ImageView iv = (ImageView) findViewById(R.id.iv);
		MyApplication.getImageLoader().display(iv, "assets/img_loading_activity.png");
		
		loading();
	}

	private void loading(){
		Intent intent = getIntent();
		// Intents with any other action, or without data, do nothing and leave the loading screen
		// shown.
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			Uri data = intent.getData();
			if (data == null) {
				return;
			}
			String type = data.getQueryParameter("type");
			String cd = data.getQueryParameter("cd");
			
			String host = data.getHost();
			int port = data.getPort();
			String path = data.getPath();
			// 链接只能指向本应用的服务器（当前的或上次登录保存的），不能把之后的请求转到别的服务器
			String linkServer = (port < 0 ? host : host + ":" + port) + "/";
			String savedServer = AppSharedPreferences.getInstance().getValue("client_server_url");
			boolean knownServer = linkServer.equals(MyApplication.serverInfo().getServerURL())
					|| linkServer.equals(savedServer) || linkServer.equals(savedServer + "/");
			if (knownServer) {
				// The link server is adopted before the parameter check, so a known server is set
				// even if type or cd then turns out empty.
				MyApplication.serverInfo().setServerURL(linkServer);
			}
			
			if(TextUtils.isEmpty(host) || TextUtils.isEmpty(type) || TextUtils.isEmpty(cd) || !knownServer){
				ViewUtil.setText(this, R.id.tv, "加入会议室失败，会议链接不合法！");
				return;
			}
			
			LogUtil.d(String.format("host->%s,port->%d,path->%s", host,port,path));
			LogUtil.d(String.format("cd->%s,type->%s", cd,type));
			
			PostParam param = new PostParam(MyApplication.serverInfo().serverHttpsURL, "search.htm");
			param.addParam("bizType", "guest_participants_info");
			param.addParam("dataClfy", type);
			param.addParam("dataId", cd);
			HttpRequestUtil.sendRequest(this, 0, param, new RequestCallback() {
				
				@Override
				public void onSuccess(HttpResult result) {
					List<ConferenceInfo> lists = JsonUtil.getList(result.jsonResult, "resultList", ConferenceInfo.class);
					if(lists == null || lists.isEmpty()){
						startActivity(new Intent(LoadingMeetingInfoActivity.this, ConferenceCannotFindActivity.class));
						return;
					}
					ConferenceInfo info = lists.get(0);
					// Meetings not in progress stop here and show their state text; non-meeting
					// conferences skip this check.
					if(info.isMeeting() && !info.meetingInProgress()){
						ViewUtil.setText(LoadingMeetingInfoActivity.this, R.id.tv, "无法加入会议，会议状态：" + info.getStateString(LoadingMeetingInfoActivity.this));
						return;
					}
					Intent intent = new Intent(LoadingMeetingInfoActivity.this, ConferenceJoinActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("cd", cd);
					intent.putExtra("joinMeetingByNumber", false);
					putEntity(intent, lists.get(0));
					startActivity(intent);
					// finish runs only on this path; the not-found and state-text paths leave this
					// activity open.
					finish();
				}
				
				@Override
				public void onException(HttpResult result) {
					
				}
				
				@Override
				public void onCancel(HttpResult result) {
					
				}
			}, true);
		}
	}
}
