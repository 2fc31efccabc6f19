/*
 * Chat screen for one contact or group taken from the launching intent. initView reads the
 * contact's dataClfy to set type and msgType, which drive sending, loading and receiving. A sent
 * message appears in the list at once and then goes to the server; on reply it is stored and its
 * sending state cleared. Each onResume registers a receiver for new-message broadcasts and reloads
 * the conversation from the local database on a worker thread. onPause unregisters the receiver.
 * The call buttons start an audio or video invitation through InvitHelper.
 */
package com.talteza.android.videoconference.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.BaseFragmentStructureActivity;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.adapter.ChatAdapter;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.InvitHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.List;

import talteza.android.library.net.http.HttpResult;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;
import talteza.android.library.view.swiperefresh.SwipeRefreshLayout;

public class ChatFragment extends BaseVidyoFragment {

	private ListView lv;
	private ChatAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	public InvitHelper invitHelper;

	private ContactsInfo oppositeInfo;
	private final int TYPE_USER = 1;
	private final int TYPE_GROUP = 2;
	/**
	 * Stays 0 when dataClfy is neither user/member nor group, and then the switches in sending,
	 * loading and receiving match no case.
	 */
	private int type;
	/**
	 * Empty unless initView recognises dataClfy; copied into each outgoing message.
	 */
	private String msgType = "";

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_audio_conference) {
				if (type == TYPE_USER) {
					// Only one-to-one calls check presence: any status other than 1 shows a toast
					// and sends no invitation. Group calls skip this check.
					if (oppositeInfo.getUserStatusInt() != 1) {
						TaltezaUtil.showToast(getActivity(),
								getString(R.string.tx_call_failed_offkline_or_busy));
						return;
					}
				}
				invitMeeting("audio");

			} else if (v.getId() == R.id.tv_video_conference) {
				if (type == TYPE_USER) {
					if (oppositeInfo.getUserStatusInt() != 1) {
						TaltezaUtil.showToast(getActivity(),
								getString(R.string.tx_call_failed_offkline_or_busy));
						return;
					}
				}
				invitMeeting("video");

			} else if (v.getId() == R.id.iv_more_function) {
				CfgParams cfg = MyApplication.getUserDetailInfo();
				// In the room business mode the extra-function panel is not offered and a toast
				// shows instead.
				if (cfg != null && "room".equals(cfg.bizMode)) {
					TaltezaUtil.showToast(getActivity(), getString(R.string.tx_did_not_open_this_feature), 5000);
					return;
				}

				// Toggles the extra-function panel between gone and visible.
				if (rootView.findViewById(R.id.layout_chat_bottom_ext_function).getVisibility() == View.GONE) {
					ViewUtil.visiable(rootView, R.id.layout_chat_bottom_ext_function);
				} else {
					ViewUtil.gone(rootView, R.id.layout_chat_bottom_ext_function);
				}

			} else if (v.getId() == R.id.btn_send) {
				EditText etContent = (EditText) rootView.findViewById(R.id.et_edit_content);
				final String content = etContent.getText().toString();
				if (TextUtils.isEmpty(content)) {
					return;
				}
				// The text is recorded under the key built from the contact's id and kind before
				// anything is sent.
				NewMessageCounter.getInstance().setContent(
						NewMessageCounter.getKeyName(oppositeInfo.dataId,
								oppositeInfo.dataClfy), content);
				// 先在本地显示
				MessageParam param = new MessageParam();
				// The current time in milliseconds becomes the message id. The local row and the
				// sent copy share it, so the reply can clear the right row through
				// dismissSendingState.
				final String msgId = String.valueOf(System.currentTimeMillis());
				param.msgId = msgId;
				param.msgContent = content;
				param.fromUserId = String.valueOf(MyApplication.getUserID());
				param.syncTime = 1L;
				adapter.addDataAndNotifyDataSetChanged(param );
				// Scrolls to the row just appended.
				lv.setSelection(adapter.getCount() - 1);
				etContent.setText("");

				// 本地显示成功后发请求到服务器
				final MessageParam sendMsg = new MessageParam();
				if (MyApplication.getInstance().isDevMode()) {// 开发模式测试消息优先级
					sendMsg.msgPriority = "889";
				}
				sendMsg.msgId = msgId;
				CfgParams cfg = MyApplication.getUserDetailInfo();
				if (cfg != null) {
					sendMsg.fromDesc = "" + cfg.userName;
				}
				// A user chat fills toUserId. A group chat fills both the from- and to-group
				// fields with the group id and the type group.
				switch (type) {
				case TYPE_USER:
					sendMsg.toUserId = String.valueOf(oppositeInfo.dataId);
					break;
				case TYPE_GROUP:
					sendMsg.fromGroupId = String.valueOf(oppositeInfo.dataId);
					sendMsg.fromGroupType = "group";
					sendMsg.toGroupId = String.valueOf(oppositeInfo.dataId);
					sendMsg.toGroupType = "group";
					break;
				}
				sendMsg.msgType = msgType;
				sendMsg.msgCode = "msg_general";
				sendMsg.msgContent = content;
				sendMsg.fromUserId = String.valueOf(MyApplication.getUserID());

				// The callback reads the local rather than this field, so it acts on its own
				// message, even if a later send happens before its reply.
				ChatFragment.this.sendMsg = sendMsg;
				TaltezaUtil.sendMessage(getActivity(), sendMsg, new TaltezaResultHandler() {

					@Override
					public void handleResultByTalteza(HttpResult result) {
						// On reply the message is stored locally and its row loses the sending
						// mark.
						if (sendMsg != null) {
							TaltezaUtil.persistentMsg(sendMsg);
							adapter.dismissSendingState(sendMsg.msgId);
						}
					}
				});

			}
		}
	};
	/**
	 * Holds the latest outgoing message; the send callback does not read it.
	 */
	private MessageParam sendMsg;

	@Override
	public void initView(View rootView) {
		// Methods such as onResume read oppositeInfo with no null check, so the intent must carry
		// a contact.
		oppositeInfo = (ContactsInfo) getEntityFromIntent();
		if (oppositeInfo != null) {
			((BaseFragmentStructureActivity) getActivity()).setTitleText(oppositeInfo.dataName);
			if ("user".equals(oppositeInfo.dataClfy) || "member".equals(oppositeInfo.dataClfy)) {
				type = TYPE_USER;
				msgType = "msg_user";

			} else if ("group".equals(oppositeInfo.dataClfy)) {
				type = TYPE_GROUP;
				msgType = "msg_group";
			}
		}
		ViewUtil.setOnClickListener(rootView, R.id.iv_more_function, listener);
		ViewUtil.setOnClickListener(rootView, R.id.btn_send, listener);
		ViewUtil.setOnClickListener(rootView, R.id.tv_audio_conference, listener);
		ViewUtil.setOnClickListener(rootView, R.id.tv_video_conference, listener);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_1,
				R.color.swipe_refresh_2, R.color.swipe_refresh_3,
				R.color.swipe_refresh_4);
		refreshLayout.setOnRefreshListener(mOnRefreshListener);
		// Pull-down is disabled, so loading only runs from startRefresh in onResume.
		refreshLayout.setEnabled(false);

		lv = (ListView) rootView.findViewById(R.id.lv);
		adapter = new ChatAdapter(getActivity());
		lv.setAdapter(adapter);
		
		invitHelper = new InvitHelper(getActivity());
	}

	private void invitMeeting(String callType) {
		if (type == TYPE_USER) {
			invitHelper.receiveMsgObjType = "user";
		} else if (type == TYPE_GROUP) {
			invitHelper.receiveMsgObjType = "group";
		}
		invitHelper.invit(callType, String.valueOf(oppositeInfo.dataId),
				oppositeInfo.dataName);
	}

	@Override
	public int setLayoutId() {
		return R.layout.fragment_chat;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resets the new-message count for this conversation while it is on screen.
		NewMessageCounter.getInstance().initCount(
				NewMessageCounter.getKeyName(oppositeInfo.dataId,
						oppositeInfo.dataClfy));
		ReceiverUtil.registReceiver(newMsgReceiver);
		// Reloads the whole conversation on every resume. This picks up messages stored while
		// paused, when the receiver was not registered.
		refreshLayout.startRefresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		ReceiverUtil.unRegistReceiver(newMsgReceiver);
	}

	private BaseBroadcastReceiver newMsgReceiver = new BaseBroadcastReceiver() {

		@Override
		protected String setActionString() {
			return "action.talteza.system.newmessage";
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			MessageParam param = (MessageParam) intent.getExtras().getSerializable("msgInfo");
			// Stays 0 if the id is null or not a number, since parseInt throws
			// NumberFormatException for both and the catch ignores it. Unless dataId is 0, such a
			// message then goes to the other-conversation branch.
			int contactId = 0;
			try {
				switch (type) {
				case TYPE_USER:
					contactId = Integer.parseInt(param.fromUserId);
					break;
				case TYPE_GROUP:
					contactId = Integer.parseInt(param.fromGroupId);
					break;
				}
			} catch (NumberFormatException e) {
			}
			// In a user chat, a message carrying a group id or group type belongs to a group, so
			// it is not shown here even if fromUserId matches.
			boolean groupMsg = type == TYPE_USER
					&& (!TextUtils.isEmpty(param.fromGroupId) || "group".equals(param.fromGroupType));
			// A message for another conversation only reveals ChatActivity's new-message marker,
			// so the host must be a ChatActivity.
			if (groupMsg || contactId != oppositeInfo.dataId) {
				((ChatActivity) getActivity()).ivNewMsg.setVisibility(View.VISIBLE);
				return;
			} 
			adapter.addDataAndNotifyDataSetChanged(param);
			lv.setSelection(adapter.getCount() - 1);
			// The message is already on screen, so this conversation's unread count is reset.
			NewMessageCounter.getInstance().initCount(
					NewMessageCounter.getKeyName(oppositeInfo.dataId, oppositeInfo.dataClfy));
		}

	};
	
	private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			ThreadUtil.syncRun(new ThreadUtil.SyncInterface<List<MessageParam>>() {

				@Override
				public List<MessageParam> runInWorkThread() {
					String from = "";
					String to = "";
					switch (type) {
					case TYPE_USER:
						from = "fromUserId";
						to = "toUserId";
						break;
					case TYPE_GROUP:
						from = "fromGroupId";
						to = "toGroupId";
						break;
					}
					// 先获取消息列表
					int userId = MyApplication.getUserID();
					Selector selector = Selector.from(MessageParam.class);
					// Builds the condition by joining strings. It matches rows from the contact to
					// me or from me to the contact, using group columns in a group chat, and a
					// user chat also excludes rows with a group id or group type. Example: user
					// chat, contact 7, me 3 gives (fromUserId=7 And toUserId=3) OR (fromUserId=3
					// and toUserId=7). A group chat with group 7 gives (fromGroupId=7 And
					// toUserId=3) OR (fromUserId=3 and toGroupId=7).
					String expr = "1=1 "
							+ (((type == TYPE_USER) ? "AND(fromGroupId is null Or fromGroupId='') AND(fromGroupType <> 'group' OR fromGroupType is null) " : "")
							+ " AND(("
							+ from
							+ "="
							+ oppositeInfo.dataId
							+ " And toUserId="
							+ userId
							+ ") OR ("
							+ "fromUserId="
							+ userId
							+ " and "
							+ to
							+ "="
							+ oppositeInfo.dataId
							+ "))");
					selector.expr(expr);
					LogUtil.d("chat sql->"+selector.toString());
					try {
						List<MessageParam> list = MyApplication.getDao().findAll(selector);
						
						// A null list gives a count of 0 and is returned as null. Each row with a
						// non-zero msgTime gets a time label in feedbackFlag, all computed against
						// the same now. Rows without a time get null.
						int count = list == null ? 0 : list.size();
						long now = System.currentTimeMillis();
						Long time;
						for (int i = 0; i < count; i++) {
							MessageParam msg = list.get(i);
							time = msg.msgTime;
							if (time == null || time == 0) {
								msg.feedbackFlag = null;
								continue;
							}
							msg.feedbackFlag = TaltezaUtil.translateChatMessageTime(now, time);
						}
						
						return list;
					} catch (DbException e) {
						e.printStackTrace();
					}
					// A DbException gives null, which workThreadIsDone handles like an empty
					// result.
					return null;
				}
				
				@Override
				public void workThreadIsDone(List<MessageParam> list) {
					// The spinner stops first so it ends even when nothing loaded. A null or empty
					// result leaves the current rows in place.
					refreshLayout.setRefreshing(false);
					LogUtil.d("chat list->"+list);
					if (list == null || list.isEmpty()) {
						return;
					}
					adapter.refreshDataAndNotifyDataSetChanged(list);
					lv.setSelection(adapter.getCount() - 1);		// 这个方法在adapter.notifyDataSetChange()之后执行
				}
			}).startThread();
		}
	};

}
