package com.talteza.android.videoconference.base.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.dialog.TaltezaGlobalMessageDialog;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;
import com.talteza.android.videoconference.base.receiver.msghandler.AbsMessageHandler;
import com.talteza.android.videoconference.base.receiver.msghandler.MessageHandlerAppointment;
import com.talteza.android.videoconference.base.receiver.msghandler.MessageHandlerChat;
import com.talteza.android.videoconference.base.receiver.msghandler.MessageHandlerMeetingInvit;
import com.talteza.android.videoconference.base.receiver.msghandler.MessageHandlerRealtimeInvit;
import com.talteza.android.videoconference.base.receiver.msghandler.MessageHandlerSystemRemind;
import com.talteza.android.videoconference.base.service.MessageService;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.utils.LogUtil;

/**
 * 消息处理
 */
public class DefaultMessageHandler extends BaseBroadcastReceiver {
	private MessageService serv;
	private AbsMessageHandler handlerChat;
	private AbsMessageHandler handlerRealtimeInvit;
	private AbsMessageHandler handlerMeetingInvit;
	private AbsMessageHandler handlerSystemRemind;
	private AbsMessageHandler handlerAppointment;
	private TaltezaGlobalMessageDialog dialog;

	public DefaultMessageHandler(MessageService serv) {
		this.serv=serv;
		this.handlerChat = new MessageHandlerChat(serv);
		this.dialog = new TaltezaGlobalMessageDialog(serv);
		this.handlerRealtimeInvit = new MessageHandlerRealtimeInvit(serv,dialog);
		this.handlerMeetingInvit = new MessageHandlerMeetingInvit(serv,dialog);
		this.handlerSystemRemind = new MessageHandlerSystemRemind(serv,dialog);
		this.handlerAppointment = new MessageHandlerAppointment();
	}


	public void onReceive(Context context, Intent intent) {
		if (intent==null) {
			return;
		}

		if("action.talteza.system.message".equals(intent.getAction())){
			MessageParam msgInfo = (MessageParam) intent.getSerializableExtra("msgEntity");

			if (msgInfo==null) {
				return;
			}

			//计算服务器时间差
			if (msgInfo.syncTime!=null) {
				MyApplication.getInstance().syncTimeDif = System.currentTimeMillis()-msgInfo.syncTime;
				LogUtil.i("当前设备的本地时间与服务器的时间差->"+MyApplication.getInstance().syncTimeDif+"ms");
			}


			AbsMessageHandler handler = findHandler(msgInfo);
			if(handler!=null){
				handler.handleMessage(context, msgInfo, serv);
			}
		}
	}


	/**
	 * 解析到Msgcode,若是有对应的handler处理则返回
	 * @param msgInfo
	 * @return
	 */
	private AbsMessageHandler findHandler(MessageParam msgInfo) {
		//约会
		if ("meeting_appointment_remind".equals(msgInfo.msgCode)) {
			handlerAppointment.handleMessage(serv,msgInfo);
		}

		if("e_meeting_invite_main".equals(msgInfo.msgCode)) {
			/*会议邀请*/
			if (msgInfo.msgParams==null || msgInfo.msgParams.isEmpty()) {
				return null;
			}

			MessageParamExt ext = msgInfo.msgParams.get(0);

			/*实时会议*/
			if ("realtime".equals(ext.inviteType)) {
				return handlerRealtimeInvit;
			}

			/*预约会议*/
			else if ("meeting".equals(ext.inviteType)) {
				return handlerMeetingInvit;
			}

			/*系统提醒*/
			else if("sys_remind".equals(ext.inviteType)){
				return handlerSystemRemind;
			}

			/*加入会议*/
			else if ("join".equals(ext.inviteType)) {
				return handlerSystemRemind;
			}
		}else {
			/*各类消息*/
			if(!TextUtils.isEmpty(msgInfo.msgType) && msgInfo.msgType.startsWith("msg_")){
				return handlerChat;
			}

			if ("e_system_upload_log".equals(msgInfo.msgCode)) {
				TaltezaUtil.sendVideoComponentLastLog(serv);
			}
		}
		return null;
	}

	
	@Override
	protected String setActionString() {
		return "action.talteza.system.message";
	}
}
