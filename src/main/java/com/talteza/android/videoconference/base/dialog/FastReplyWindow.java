/*
 * Floats a non-draggable reply popup near the top-left of the screen for an incoming chat message,
 * and also posts a system notification that opens the chat screen for that sender or group.
 * showAtScreenLeftTop stores the message, resets the new-message counter for its conversation,
 * fills the views, shows the window and posts the notification under a new id. The send button
 * turns the typed text into a personal reply to the sender, sends it, saves it locally, then
 * cancels the notification and closes. initView must run before showAtScreenLeftTop, which writes
 * into the views found there.
 */
package com.talteza.android.videoconference.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.ChatActivity;
import com.talteza.android.videoconference.base.config.NewMessageCounter;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.dialog.BaseGlobalPopDialog;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.NotificationUtil;
import talteza.android.library.utils.StringUtil;

/**
 * 快速回复
 */
public class FastReplyWindow extends BaseGlobalPopDialog {
	private Button btnX;
	private TextView name;
	private TextView content;
	private EditText editContent;
	private Button btnSend;

	public FastReplyWindow(Context context) {
		super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void initView(View rootView) {
		// FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the windows behind it.
		// FLAG_LAYOUT_IN_SCREEN lets moveWindowView place the window in screen coordinates.
		dsl.setCanDrag(false);
		dsl.setFlag(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		name = (TextView) rootView.findViewById(R.id.tv_name);
		content = (TextView) rootView.findViewById(R.id.tv_content);
		btnX = (Button) rootView.findViewById(R.id.btn_x);
		btnX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showAtScreenLeftTop has already incremented msgId, so this cancels the
				// notification posted for the message now on screen.
				NotificationUtil.cancel(getContext(), msgId);
				dismiss();
			}
		});

		btnSend = (Button) rootView.findViewById(R.id.btn_send_w);
		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// chatInfo is set only by showAtScreenLeftTop. Without it there is no recipient,
				// so the popup shows a toast and stays open.
				if (chatInfo == null) {
					TaltezaUtil.showToast(mContext, "发送异常");
					return;
				}

				String content = editContent.getText().toString();
				// Empty text does nothing and leaves the popup open.
				if (!TextUtils.isEmpty(content)) {
					// sendMsg
					final MessageParam cp = new MessageParam();
					// The current time in milliseconds becomes the outgoing message id.
					cp.msgId = String.valueOf(System.currentTimeMillis());
					cp.msgContent = content;// 内容

					cp.fromUserId = String.valueOf(MyApplication
							.getUserID());// 当前ID
					CfgParams context = MyApplication.getUserDetailInfo();
					if (context != null) {
						cp.fromDesc = "" + context.userName;
					}
					// The reply always goes to the sending user as a personal message, even when
					// the incoming message came from a group.
					cp.toUserId = String.valueOf(chatInfo.fromUserId);// 发给
					cp.msgType = "msg_user";// 个人

					cp.msgCode = "msg_general";// 普通消息

					// 网络请求
					TaltezaUtil.sendMessage(mContext, cp,
							new TaltezaResultHandler() {

								@Override
								public void handleResultByTalteza(
										HttpResult result) {
									LogUtil.d("send->" + result.jsonResult);
									// The counter drops by one only when the request's result
									// handler runs, not at the moment the message is sent.
									NewMessageCounter.getInstance()
											.setNewMsgCountSubtractOne();
									TaltezaUtil.showToast(
											mContext,
											mContext.getString(R.string.tx_send_success));
								}
							});

					// 本地保存数据
					TaltezaUtil.persistentMsgAsync(cp);

					editContent.setText("");
					NotificationUtil.cancel(getContext(), msgId);
					dismiss();
				}

			}
		});

		editContent = (EditText) rootView.findViewById(R.id.et_edit_content);
	}

	private MessageParam chatInfo;
	/**
	 * Base notification id. Each showAtScreenLeftTop increments it before posting, so the first
	 * notification uses 105 and each later message gets its own id.
	 */
	int msgId = 104;

  /**
   * 显示在屏幕左上角
   */
	public void showAtScreenLeftTop(MessageParam chatInfo) {
		this.chatInfo = chatInfo;
		String type = "";
		// Counter key examples: fromUserId "7" with an empty fromGroupType gives "7user", and
		// fromGroupId "12" with a group type gives "12group".
		type = TextUtils.isEmpty(chatInfo.fromGroupType) ? chatInfo.fromUserId
				+ "user" : chatInfo.fromGroupId + "group";
		NewMessageCounter.getInstance().initCount(type);

		name.setText(chatInfo.fromDesc);
		content.setText(chatInfo.msgContent);
		dsl.show();
		dsl.moveWindowView(10, 100);

		int chat_type = 0;
		// A msgType that ends in neither "user" nor "group" leaves chat_type at 0. The branches
		// below then treat it like a group and take fromGroupId.
		if (chatInfo.msgType.endsWith("user")) {
			chat_type = 1;
		} else if (chatInfo.msgType
				.endsWith("group")) {
			chat_type = 2;
		}

		// 显示notification
		Intent intent = new Intent(getContext(), ChatActivity.class);

		ContactsInfo chatPart = new ContactsInfo();
		chatPart.dataClfy = (chat_type == 1 ? "user" : "group");
		chatPart.dataId = StringUtil.parseToInt(chat_type == 1 ? chatInfo.fromUserId
				: chatInfo.fromGroupId);
		chatPart.dataName = chatInfo.fromDesc;
		intent.putExtra("entity", chatPart);

		msgId++;
		NotificationUtil.showMessageOnNotification(getContext(),
				msgId,
				getContext().getString(R.string.tx_new_msg), 
				chatInfo.fromDesc + getContext().getString(R.string.tx_said),
				chatInfo.msgContent + "",
				intent, true);
	}

	@Override
	public int setContentLayout() {
		return R.layout.window_fast_reply;
	}

}
