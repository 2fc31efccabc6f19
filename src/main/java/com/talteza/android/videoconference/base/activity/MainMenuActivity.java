/*
 * Main menu shown after login. It wires a set of tile buttons to feature screens, fills a list of
 * today's conferences from the server, and shows badges on the tiles for new messages and
 * appointments. initView builds the views and, when no user detail info is available, sends the
 * user back to LoginActivity and stops before any tile field is assigned. onResume reloads the
 * list, registers three broadcast receivers, recomputes badges and connects to AssistService;
 * onPause undoes the registrations and the connection. The receivers, refreshNewMsgBadge and
 * onResume all touch the tile fields that initView assigns.
 */
package com.talteza.android.videoconference.base.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talteza.android.framework.vidyo.core.BaseVidyoActivity;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.adapter.TodayConferenceListAdapter;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.service.AssistService;
import com.talteza.android.videoconference.base.utils.AppVersionControler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.function.debug.LogView;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.ConnectionUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.ZoomImageView;

public class MainMenuActivity extends BaseVidyoActivity {

	private ListView lv;
	private ZoomImageView repidConvokeZiv;
	private ZoomImageView joinConferenceZiv;
	private ZoomImageView appointmentZiv;
	private ZoomImageView latelyChatZiv;
	private ZoomImageView myConferenceZiv;
	private ZoomImageView contactsZiv;
	private ZoomImageView moreZiv;

	/**
	 * refreshListData changes the contents of datas in place instead of assigning a new list, then
	 * notifies this adapter, which was built with datas.
	 */
	private TodayConferenceListAdapter adapter;
	private ArrayList<ConferenceInfo> datas = new ArrayList<ConferenceInfo>();
	/**
	 * Passed to the today-list request as its loading dialog; both callbacks are empty, so that
	 * request shows no loading indicator.
	 */
	private ILoadingDialog todayLoading = new ILoadingDialog() {

		public void stopLoadingDialog() {

		}

		public void startLoadingDialog() {
		}
	};

	/**
	 * Shared tile handler: it picks the target screen by comparing the clicked view's id with each
	 * tile id. For example, tapping ziv_lately_chat hides that tile's badge and then opens
	 * ChatLatelyActivity.
	 */
	private ZoomImageView.OnViewClick onZIVClick = new ZoomImageView.OnViewClick() {

		public void onClick(View v) {
			if (R.id.ziv_rapid_convoke == v.getId()) {
				startActivity(new Intent(MainMenuActivity.this,
						RapidConvokeConferenceActivity.class));
			} else if (R.id.ziv_join_conference == v.getId()) {
				startActivity(new Intent(MainMenuActivity.this,
						ListJoinConferenceActivity.class));
			} else if (R.id.ziv_appointment == v.getId()) {
				startActivity(new Intent(MainMenuActivity.this,
						AppointmentMeetingActivity.class));
			} else if (R.id.ziv_my_conference == v.getId()) {
				// onResume recomputes this badge from the new-subscribe count, so after returning
				// it stays hidden only if that count is zero.
				myConferenceZiv.dismissBadge();
				startActivity(new Intent(MainMenuActivity.this,
						ConferenceMyActivity.class));
			} else if (R.id.ziv_lately_chat == v.getId()) {
				// refreshNewMsgBadge, which runs in onResume, recomputes this badge from the
				// new-message count on return.
				latelyChatZiv.dismissBadge();
				startActivity(new Intent(MainMenuActivity.this,
						ChatLatelyActivity.class));
			} else if (R.id.ziv_contacts == v.getId()) {
				startActivity(new Intent(MainMenuActivity.this,
						ListContactsActivity.class));
			} else if (R.id.ziv_more == v.getId()) {
				startActivity(new Intent(MainMenuActivity.this,
						SettingActivity.class));
			}
			// Runs after every branch, including an id that matches no tile, so the transition is
			// requested even when no screen was started.
			overridePendingTransition(R.anim.activity_open,
					R.anim.activity_close);
		}

	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_main_menu);
		ViewUtil.setOnClickListener(this, R.id.iv_setting, new View.OnClickListener() {

			public void onClick(View v) {
				// Request code 101 is checked in onActivityResult, which finishes this screen when
				// SettingActivity returns RESULT_OK.
				startActivityForResult(new Intent(MainMenuActivity.this,
						SettingActivity.class), 101);
			}
		});

		CfgParams userDetailInfo = MyApplication.getUserDetailInfo();

		// Without user details the name and bizMode can't be read, so the user is sent to login
		// with auto-login off. The return skips the rest of setup, leaving every tile field and
		// the list unset.
		if (null == userDetailInfo) {
			TaltezaUtil
					.showToast(
							this,
							"因崩溃导致的系统异常，现在需要重新登录来恢复系统正常运作，给您带来的不便深感抱歉，我们会及时修复此问题",
							6000);
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("isAutoLogin", false);
			startActivity(i);
			finish();
			return;
		}

		ViewUtil.setText(this, R.id.user_name_tv, null != userDetailInfo ? userDetailInfo.userName
				: "获取用户名失败");

		// The user-info layout and the user icon both open UserInfoActivity.
		ViewUtil.setOnClickListener(this, R.id.layout_user_info, new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this,
						UserInfoActivity.class));
			}
		});
		ViewUtil.setOnClickListener(this, R.id.iv_user_icon, new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this,
						UserInfoActivity.class));
			}
		});

		repidConvokeZiv = (ZoomImageView) findViewById(R.id.ziv_rapid_convoke);
		// When the rapid-convoke tile reports that its image was recycled, this opens
		// LoginActivity with isAutoLogin false and finishes the menu.
		repidConvokeZiv
				.setOnImageRecycleListener(new ZoomImageView.OnImageRecycleListener() {

					public void onImageRecycle() {
						Intent i = new Intent(MainMenuActivity.this,
								LoginActivity.class);
						i.putExtra("isAutoLogin", false);
						startActivity(i);
						finish();
					}
				});
		joinConferenceZiv = (ZoomImageView) findViewById(R.id.ziv_join_conference);
		appointmentZiv = (ZoomImageView) findViewById(R.id.ziv_appointment);
		latelyChatZiv = (ZoomImageView) findViewById(R.id.ziv_lately_chat);
		myConferenceZiv = (ZoomImageView) findViewById(R.id.ziv_my_conference);
		contactsZiv = (ZoomImageView) findViewById(R.id.ziv_contacts);
		
		moreZiv = (ZoomImageView) findViewById(R.id.ziv_more);
		moreZiv.setBadgeSize(20);

		// 判断当前登录类型
		if ("room".equals(userDetailInfo.bizMode)) {
			// In "room" bizMode, the rapid-convoke and appointment tiles only show a not-opened
			// toast; in any other mode they go through onZIVClick.
			ZoomImageView.OnViewClick notOpenClick = new ZoomImageView.OnViewClick() {

				public void onClick(View v) {
					TaltezaUtil.showToast(MainMenuActivity.this,
							getString(R.string.tx_did_not_open_this_feature), 5000);
				}
			};

			repidConvokeZiv.setOnClickWithZIV(notOpenClick);
			appointmentZiv.setOnClickWithZIV(notOpenClick);
		} else {
			repidConvokeZiv.setOnClickWithZIV(onZIVClick);
			appointmentZiv.setOnClickWithZIV(onZIVClick);
		}

		// These five tiles use the shared handler whatever the bizMode.
		latelyChatZiv.setOnClickWithZIV(onZIVClick);
		contactsZiv.setOnClickWithZIV(onZIVClick);
		joinConferenceZiv.setOnClickWithZIV(onZIVClick);
		myConferenceZiv.setOnClickWithZIV(onZIVClick);
		moreZiv.setOnClickWithZIV(onZIVClick);

		lv = (ListView) findViewById(R.id.lv);
		adapter = new TodayConferenceListAdapter(this, datas);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Reads the tapped ConferenceInfo and passes its videoId as "entityId" and "today" as
			// "type". putEntity also attaches the whole entity for DetailConferenceActivity.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ConferenceInfo info = (ConferenceInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(MainMenuActivity.this,
						DetailConferenceActivity.class);
				intent.putExtra("entityId",
						info.videoId);
				intent.putExtra("type", "today");
				putEntity(intent, info);
				startActivity(intent);
			}
		});

		ViewUtil.setOnClickListener(this, R.id.show_more, new View.OnClickListener() {

			public void onClick(View v) {
				startActivity(new Intent(MainMenuActivity.this,
						ConferenceMoreActivity.class));
			}
		});
	}

	/**
	 * Posts to search.htm on the server's HTTP URL with the user id, session code and bizType
	 * "meeting_today_my". On success it parses "resultList" into ConferenceInfo items; on
	 * exception or cancel it does nothing, so the list keeps its previous contents.
	 */
	private void refreshListData() {
		LogUtil.d("refreshListData");
		ServerInfo serverInfo = MyApplication.serverInfo();
		PostParam pp = new PostParam(serverInfo.serverHttpURL, "search.htm");
		pp.addParam("ucid", MyApplication.getUserID());
		pp.addParam("secode", MyApplication.getSessionCode());
		pp.addParam("bizType", "meeting_today_my");
		HttpRequestUtil.sendRequest(this, 0, pp,
				todayLoading, new RequestCallback() {

					public void onSuccess(HttpResult result) {
						List<ConferenceInfo> _datas = JsonUtil.getList(
								result.jsonResult, "resultList",
								ConferenceInfo.class);

						// A null or empty result clears the list, so conferences that are no
						// longer returned disappear from the screen.
						if (null == _datas || _datas.isEmpty()) {
							datas.clear();
						}

						// A non-empty result replaces the whole list. For example, 3 items
						// returned means datas holds exactly those 3 and the empty hint is hidden.
						if (null != _datas && !_datas.isEmpty()) {
							datas.clear();
							datas.addAll(_datas);

							ViewUtil.gone(MainMenuActivity.this, R.id.tv_empty_hint);

						} else {
							// The list was just cleared above, so the empty hint is shown only
							// when the adapter also reports zero items.
							if (adapter.getCount() == 0) {
								ViewUtil.visiable(MainMenuActivity.this, R.id.tv_empty_hint);
							} else {
								ViewUtil.gone(MainMenuActivity.this, R.id.tv_empty_hint);
							}
						}
						adapter.notifyDataSetChanged();
						result.stopLoading();
					}

					public void onException(HttpResult result) {
					}

					public void onCancel(HttpResult result) {
					}
				});
	}

	@Override
	public void process() {
	}

	/**
	 * Receivers registered here are unregistered in onPause, so broadcasts only update the badges
	 * while the menu is in the foreground. The badge checks below catch up on counts that changed
	 * while the menu was paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshListData();

		ReceiverUtil.registReceiver(heartbeatRefreshToadyList);
		ReceiverUtil.registReceiver(receiver);
		refreshNewMsgBadge();
		ReceiverUtil.registReceiver(appointmentRecevier);
		// A subscribe count above zero shows the my-conference badge; a count of zero hides it
		// even if the appointment receiver showed it earlier.
		if (NewMessageCounter.getInstance().getNewSubscribeCount() > 0) {
			myConferenceZiv.showBadge();
		} else {
			myConferenceZiv.dismissBadge();
		}

		// On each resume this binds AssistService and, once it connects, asks it to log in the
		// video component with this activity; onPause disconnects it again.
		ConnectionUtil.connectService(this,
				new ConnectionUtil.ServiceConnectionInterface<AssistService>() {

					public void connectSuccess(AssistService service) {
						service.VideoComponentLogin(MainMenuActivity.this);
					}

					public void connectDisconnected(ComponentName cn) {
					}
				});

		AppVersionControler.getInstance().check(this, null);
		
		// Only in dev mode, a long press on the user-info layout toggles the shared LogView if one
		// exists. Returning true consumes the long press.
		if(MyApplication.getInstance().isDevMode()){
			findViewById(R.id.layout_user_info).setOnLongClickListener(new View.OnLongClickListener() {
				
				public boolean onLongClick(View v) {
					
					LogView logView = MyApplication.getInstance().logView;
					if(logView != null){
						if(logView.isShowing()){
							logView.dismiss();
						}else{
							logView.show();
						}
					}
					
					return true;
				}
			});
		}
		
	}

	/**
	 * Any new-appointment broadcast shows the my-conference badge; the intent's extras are not
	 * read.
	 */
	private BaseBroadcastReceiver appointmentRecevier = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.talteza.system.newappointment";
		}

		public void onReceive(Context context, Intent intent) {
			myConferenceZiv.showBadge();
		}
	};

	/**
	 * Shows the recent-chat badge for new-message broadcasts. A message type ending in "meeting"
	 * or "room" is skipped. A missing msgInfo or an empty msgType still shows the badge.
	 */
	private BaseBroadcastReceiver receiver = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.talteza.system.newmessage";
		}

		public void onReceive(Context context, Intent intent) {
			MessageParam param = (MessageParam) intent
					.getSerializableExtra("msgInfo");
			if (null != param && !TextUtils.isEmpty(param.msgType)) {
				if (param.msgType.endsWith("meeting")
						|| param.msgType.endsWith("room")) {
					return;
				}
				// group messages from users don't raise the badge
				if ("msg_user".equals(param.msgType)
						&& !TextUtils.isEmpty(param.fromGroupId)) {
					return;
				}
			}
			latelyChatZiv.showBadge();
		}
	};

	/**
	 * Each heartbeat broadcast fetches today's list again and recomputes the message badges.
	 */
	private BaseBroadcastReceiver heartbeatRefreshToadyList = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.talteza.system.message.heartbeat";
		};

		public void onReceive(Context context, Intent intent) {
			refreshListData();
			refreshNewMsgBadge();
		}
	};

	/**
	 * The recent-chat and more tiles follow the same counter: a count of 2 shows both badges and 0
	 * hides both. At 0 this also hides a recent-chat badge that the new-message receiver had
	 * shown.
	 */
	private void refreshNewMsgBadge() {
		if (NewMessageCounter.getInstance().getNewMsgCount() > 0) {
			latelyChatZiv.showBadge();
			moreZiv.showBadge();
		} else {
			latelyChatZiv.dismissBadge();
			moreZiv.dismissBadge();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ReceiverUtil.unRegistReceiver(heartbeatRefreshToadyList);
		ReceiverUtil.unRegistReceiver(receiver);
		ReceiverUtil.unRegistReceiver(appointmentRecevier);
		ConnectionUtil.disconnectService(this, AssistService.class);
	}

	@Override
	public void onBackPressed() {
		IntentUtil.startLauncher(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 with RESULT_OK finishes the menu; any other result is ignored.
		if(requestCode == 101 && resultCode == Activity.RESULT_OK){
			finish();
		}
	}
}
