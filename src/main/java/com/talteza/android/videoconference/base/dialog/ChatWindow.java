/*
 * Draggable chat dialog for a meeting that switches between the meeting's group conversation and a
 * private chat with one participant. initView builds the views and containers, then
 * setMeetingHelper seeds the group target, loads its stored history and builds the target chooser.
 * refreshChatObjList later fills the chooser from listParticipatorWindow. Sending echoes the
 * message locally, sends it through TaltezaUtil and persists it on reply. Incoming messages enter
 * through onMsgReceived and are either appended to the open conversation or flagged with a
 * new-message dot. The type field and chatObj together decide the database query, the send
 * addressing and where incoming messages go.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.adapter.ChatAdapter;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ChoiceItemInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.MeetingHelper;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import talteza.android.library.dialog.BaseGlobalTitleDraggablePopDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.utils.InputMethodUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ViewUtil;

/**
 * 消息框<br/>
 * 点击和发送
 */
public class ChatWindow extends BaseGlobalTitleDraggablePopDialog {

	/**
	 * The current conversation target, either the group entry or a participant, replaced on each
	 * choice in the chooser.
	 */
	public ContactsInfo												chatObj;
	private ListView												lv;
	private ChatAdapter												adapter;
	private EditText												et;
	private ListChoiceFloatDialog									chatObjChooseDialog;
	/**
	 * Display names in the order they were added, kept alongside the keys of participatorList.
	 */
	private ArrayList<String>										values;
	private HashMap<String, ContactsInfo>							participatorList;										// 参与人员列表
	public ListParticipatorWindow									listParticipatorWindow;
	public MeetingHelper												meetingHelper;
	private final int TYPE_USER = 1;
	private final int TYPE_GROUP = 2;
	/**
	 * Either TYPE_GROUP or TYPE_USER; it selects the query in refreshChatList, the addressing on
	 * send and the routing in addChatMsgContent.
	 */
	private int type;
	/**
	 * Display name of the group entry. It is also the entry's key in participatorList, so a
	 * participant with the same name overwrites it there.
	 */
	String groupItemName = "\u5f53\u524d\u4f1a\u8bae";

	public ChatWindow(Context context) {
		super(context, -1, -1);
	}
	/**
	 * Must follow initView, which creates values and participatorList. It starts in group mode
	 * with the meeting as target, loads that history and builds the chooser holding only the group
	 * entry.
	 */
	public void setMeetingHelper(MeetingHelper meetingHelper) {
		this.meetingHelper = meetingHelper;
		type = TYPE_GROUP;
		addDefaultGroupObj();
		chatObj = participatorList.get(groupItemName);
		refreshChatList();


		/*
		 * 初始化对话对象列表
		 */
		chatObjChooseDialog = new ListChoiceFloatDialog(mContext);

		ArrayList<ChoiceItemInfo> list = new ArrayList<ChoiceItemInfo>();
		list.add(new ChoiceItemInfo(chatObj.dataName, chatObj.dataId + "", true));
		chatObjChooseDialog.addListData(list);

		chatObjChooseDialog.setOnChoiseListener(new OnItemChoise() {

			@Override
			public void onChoised(ChoiceItemInfo chosenObj, int position) {
				// The lookup is by display name, so two participants who share a name resolve to
				// whichever was put last.
				ContactsInfo info = participatorList.get(chosenObj.text);
				chatObj = info;
				// Position 0 is the group entry, because both this method and refreshChatObjList
				// put it first.
				if (position == 0) {
					type = TYPE_GROUP;
				} else {
					type = TYPE_USER;
				}
				/*
				 * 讨论对象发生变化时候，刷新list中消息内容
				 */
				refreshChatList();

				/*
				 * 隐藏新消息提示点
				 */
				chatObjChooseDialog.dismissDot(chosenObj.value);
				// The header shows the group name, or the formatted chat-with text for a
				// participant.
				ViewUtil.setText(rootView, R.id.tv_chat_obj, position==0?groupItemName:String.format(mContext.getString(R.string.tx_chat_with_someone), info.dataName));
			}

		});
	}

	public void addDefaultGroupObj() {
		values.add(groupItemName);
		ContactsInfo obj = new ContactsInfo();
		obj.dataName = groupItemName;
		// An empty meeting ID leaves dataId at its default.
		if (!TextUtils.isEmpty(meetingHelper.meetingID)) {
			obj.dataId = Integer.parseInt(meetingHelper.meetingID);
		}
		obj.dataClfy = meetingHelper.groupType;
		participatorList.put(groupItemName, obj);
	}

	@Override
	public void initView(View view) {
		lv = (ListView) view.findViewById(R.id.lv);
		adapter = new ChatAdapter(mContext);
		lv.setAdapter(adapter);
		values = new ArrayList<String>();
		participatorList = new HashMap<String, ContactsInfo>();

		// For the guest package the hint is hidden and the target selector below returns at once.
		if ("com.general.android.videoconference.guest".equals(mContext.getPackageName())) {
			ViewUtil.gone(rootView, R.id.tv_function_hint);
		}
		ViewUtil.setOnClickListener(view, R.id.tv_chat_obj, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("com.general.android.videoconference.guest".equals(mContext.getPackageName())) {
					return;
				}
				ViewUtil.gone(rootView, R.id.v_chat_dot);
				ViewUtil.gone(rootView, R.id.tv_function_hint);
				// A map of size 1 holds only the group entry, so there is no one else to pick.
				if (participatorList.size() == 1) {
					TaltezaUtil.showToast(R.string.tx_only_yourself);
					return;
				}
				chatObjChooseDialog.showAtScreenCenter();
			}
		});

		et = (EditText) view.findViewById(R.id.et_edit_content);
		view.findViewById(R.id.btn_send_w).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et.getText().toString();
				if (TextUtils.isEmpty(content)) {
					return;
				}
				/*
				 * 更新列表，并把列表拉到最下边
				 */
				String msgID = System.currentTimeMillis() + "";
				MessageParam param = new MessageParam();
				param.msgId = msgID;
				param.msgContent = content;
				param.fromUserId = MyApplication.getUserID() + "";
				param.syncTime = 1L;
				// The local echo is shown and scrolled into view before the network send, with
				// syncTime set to 1.
				adapter.addDataAndNotifyDataSetChanged(param);
				lv.setSelection(adapter.getCount() - 1);
				et.setText("");
				/*
				 * 消息分为用户消息与会议消息
				 */
				MessageParam tempParam = new MessageParam();
				tempParam.msgId = msgID;
				CfgParams detail = MyApplication.getUserDetailInfo();
				if (detail != null) {
					tempParam.fromDesc = detail.userName + "";
				}
				// User messages address chatObj by toUserId and carry the meeting ID as
				// fromGroupId, which refreshChatList filters on. Group messages use the group's ID
				// and type on both the from and the to side.
				switch (type) {
					case TYPE_USER:// 用户消息
						tempParam.toUserId = chatObj.dataId + "";
						tempParam.msgType = "msg_user";
						/*
						 * 群组号或者会议号
						 */
						tempParam.fromGroupId = meetingHelper.meetingID;

						break;
					case TYPE_GROUP:// 会议消息
						tempParam.fromGroupId = chatObj.dataId + "";
						tempParam.fromGroupType = chatObj.dataClfy;
						tempParam.toGroupId = chatObj.dataId + "";
						tempParam.toGroupType = chatObj.dataClfy;
						tempParam.msgType = "msg_meeting";
						break;
				}

				tempParam.msgCode = "msg_general";
				tempParam.msgContent = content;
				tempParam.fromUserId = MyApplication.getUserID() + "";
				TaltezaUtil.sendMessage(mContext, tempParam, new TaltezaResultHandler() {

					@Override
					public void handleResultByTalteza(HttpResult result) {
						// Runs on whatever result the handler is given: the message is stored
						// locally and its sending state is cleared.
						if (tempParam != null) {
							TaltezaUtil.persistentMsg(tempParam);
							// 网络发送成功，则即可移除
							adapter.dismissSendingState(tempParam.msgId);
						}
					}
				});
			}
		});

	}

	/**
	 * 消息接收事件
	 * @param param
	 */
	public void addChatMsgContent(MessageParam param) {
		// fromId stays 0 if a parse fails, so the dot is then shown for "0".
		int fromId = 0;
		boolean isGroupMsg = false;// 是否是群消息
		// msg_meeting and msg_room count as group messages; any other type, including msg_user,
		// counts as a user message.
		if ("msg_meeting".equals(param.msgType)) {
			isGroupMsg = true;
		} else if ("msg_user".equals(param.msgType)) {
			isGroupMsg = false;
		} else if ("msg_room".equals(param.msgType)) {
			isGroupMsg = true;
		}
		try {
			switch (type) {
				case TYPE_USER:
					// 如果是当前聊天对象发送的消息，则不进行变蓝操作
					if (!isGroupMsg) {
						fromId = Integer.parseInt(param.fromUserId);
						if (fromId == chatObj.dataId) {
							adapter.addDataAndNotifyDataSetChanged(param);
							lv.setSelection(adapter.getCount() - 1);
							return;
						}
					} else {
						fromId = Integer.parseInt(param.fromGroupId);
					}
					break;
				case TYPE_GROUP:
					// 如果是当前聊天对象发送的消息，则不进行变蓝操作
					if (isGroupMsg) {
						adapter.addDataAndNotifyDataSetChanged(param);
						lv.setSelection(adapter.getCount() - 1);
						return;
					} else {
						fromId = Integer.parseInt(param.fromUserId);
					}
					break;
			}

		} catch (NumberFormatException e) {
		}
		/*
		 * 显示新消息提示点
		 */
		ViewUtil.visiable(rootView, R.id.v_chat_dot);
		chatObjChooseDialog.showDot(fromId + "");
	}

	@Override
	public void showAtScreenCenter() {
		super.showAtScreenCenter();
		et.requestFocus();
	}

	/**
	 * 刷新对话对象列表
	 */
	public void refreshChatObjList() {
		values.clear();
		participatorList.clear();
		addDefaultGroupObj();
		ContactsInfo info = participatorList.get(groupItemName);
		ArrayList<ChoiceItemInfo> list = new ArrayList<ChoiceItemInfo>();
		list.add(new ChoiceItemInfo(info.dataName, info.dataId + "", true));

		// Requires listParticipatorWindow to be set. The current user is skipped, and a
		// participant named like the group entry replaces it in the map but is not listed twice.
		for (ContactsInfo contactsInfo : listParticipatorWindow.getParicipatorList()) {
			if (contactsInfo.dataId == MyApplication.getUserID()) {// 跳过自己
				continue;
			}
			values.add(contactsInfo.dataName);
			participatorList.put(contactsInfo.dataName, contactsInfo);
			if (groupItemName.equals(contactsInfo.dataName)) {
				continue;
			}
			list.add(new ChoiceItemInfo(contactsInfo.dataName, contactsInfo.dataId + "", false));
		}
		chatObjChooseDialog.addListData(list);
	}

	public void refreshChatList() {
		// The query runs on a worker thread, and the adapter is updated in workThreadIsDone.
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<List<MessageParam>>() {

			@Override
			public List<MessageParam> runInWorkThread() {
				int uid = MyApplication.getUserID();
				Selector boxedSelector = null;
				switch (type) {
					case TYPE_USER:// 用户消息
						// 会议ID过滤以下
						boxedSelector = Selector.from(MessageParam.class);
						// User mode matches private messages in this meeting between the current
						// user and chatObj in either direction. The meeting ID has its single
						// quotes doubled because it is spliced into raw SQL.
						boxedSelector.expr(" 1 = 1 AND msgType = 'msg_user' AND fromGroupId = '" + String.valueOf(meetingHelper.meetingID).replace("'", "''") + "' AND ((fromUserId = "
								+ chatObj.dataId + " AND toUserId = " + uid + ") OR (fromUserId = " + uid + " AND toUserId = " + chatObj.dataId + "))");

						break;
					case TYPE_GROUP:// 群消息和房间消息
						// Group mode matches meeting or room messages that were either exchanged
						// within the group or sent by the current user to it with no toUserId.
						boxedSelector = Selector.from(MessageParam.class).where("'1'", "=", "1");
						boxedSelector.and(WhereBuilder.b("msgType", "=", "msg_meeting")
								.or("msgType", "=", "msg_room"));
						// 会议发送的消息
						boxedSelector.and(WhereBuilder.b("fromGroupId", "=", chatObj.dataId).and("toGroupId", "=", chatObj.dataId))
								.or(WhereBuilder.b("fromUserId", "=", uid).and("toGroupId", "=", chatObj.dataId).and("toUserId", "is", "null"));
						break;
				}

				LogUtil.d("chat sql->" + (boxedSelector == null ? "" : boxedSelector.toString()));
				try {
					List<MessageParam> chatMsgList = MyApplication.getDao().findAll(boxedSelector);
					int size = chatMsgList != null ? chatMsgList.size() : 0;
					long currentTimeMillis = System.currentTimeMillis();
					for (int i = 0; i < size; i++) {
						MessageParam param = chatMsgList.get(i);
						// Messages without a time get no time label. The others get a label
						// derived from their age, measured against one shared current time.
						if (param.msgTime == null || param.msgTime == 0) {// null 不显示
							param.feedbackFlag = null;
							continue;
						}
						/*
						 * 根据时间差来显示时间
						 */
						param.feedbackFlag = TaltezaUtil.translateChatMessageTime(currentTimeMillis, param.msgTime);
					}
					return chatMsgList;
				} catch (DbException e) {
					e.printStackTrace();
				}
				// A database error yields null, which clears the list just like an empty result.
				return null;
			}

			@Override
			public void workThreadIsDone(List<MessageParam> chatMsgList) {
				if (chatMsgList == null || chatMsgList.isEmpty()) {
					adapter.clearDatas();
					adapter.notifyDataSetChanged();
					return;
				}
				adapter.refreshDataAndNotifyDataSetChanged(chatMsgList);
				lv.setSelection(adapter.getCount() - 1);
			}
		}).startThread();
	}

	@Override
	public int setContentLayout() {
		return R.layout.window_chat;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		InputMethodUtil.dismissInputMethod(mContext, et);
	}

	/**
	 * Hides the keyboard through the given view instead of the message field.
	 */
	public void dismiss(View v) {
		super.dismiss();
		InputMethodUtil.dismissInputMethod(mContext, v);
	}

	public void onMsgReceived(MessageParam param) {
		if (param == null || TextUtils.isEmpty(param.msgType)) {
			return;
		}
		// The suffix test routes meeting, user and room types to addChatMsgContent; all other
		// types are ignored.
		if (param.msgType.endsWith("meeting") || param.msgType.endsWith("user") || param.msgType.endsWith("room")) {/* 包含这几个的消息都是聊天消息 */
			addChatMsgContent(param);
		}
	}
}
