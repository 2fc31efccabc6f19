/*
 * Runs a sticky background service that polls the server for messages and rebroadcasts each one so
 * receivers can handle it. On start it subscribes to Vidyo events, registers the default message
 * handler and a control receiver, and may promote itself to a foreground service. Polling begins
 * only when a control broadcast with command 0 starts the timer. Each tick posts msgreceive.htm
 * with the user id and session code, and each parsed entry goes out as a MessageParam under
 * action.talteza.system.message. Control broadcasts also stop polling, change the notification
 * text, and switch foreground mode on or off. The notification text is shared state:
 * notificationContent records what is shown, and delayHandler later puts back the in-service text.
 */
package com.talteza.android.videoconference.base.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.activity.CanReturnActivity;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;
import com.talteza.android.videoconference.base.entity.ReturnMsg;
import com.talteza.android.videoconference.base.receiver.DefaultMessageHandler;
import com.talteza.android.videoconference.base.utils.TaltezaResultHandler;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.ArrayList;
import java.util.List;

import talteza.android.library.base.BaseStickyService;
import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.BaseSecondAlarmTimer;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ReceiverUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

/**
 * 前台服务程序,负责驻留后台接收服务器的一些消息
 */
public class MessageService extends BaseStickyService{

    /**
     * Read once from MyApplication when the service object is built, and used as the base URL of
     * every poll.
     */
    private ServerInfo serverInfo = MyApplication.serverInfo();

    private NotificationManager mNotificationManager;

    /**
     * One id is used for both startForeground and notify, so each text update replaces the
     * foreground notification instead of adding a second one.
     */
    private int notifyID = 101;

    BaseSecondAlarmTimer serverMessageReceiver = new BaseSecondAlarmTimer() {
        @Override
        public void onHeartbeat(Intent intent) {
            // The whole tick is skipped while the user id is -1 or the session code is empty, so
            // no request is sent without credentials.
            if(MyApplication.getUserID() == -1
                    || TextUtils.isEmpty(MyApplication.getSessionCode())) return;
            //15秒以后恢复到运行状态
            if (!getString(R.string.tx_in_service).equals(notificationContent))
            	delayHandler.postDelayed(servRunningNotification, 15 * 1000);
            getMessage();
            // count is kept by the timer; at values such as 0, 8 and 16 a list-refresh broadcast
            // is sent as well as the poll.
            if(count % 8 == 0)//每8次心跳刷新一次列表
                sendBroadcast(new Intent("action.listrefresh"));
        }
        
        @Override
        protected int setInterval() {
            // The timer base class uses this value as the spacing between heartbeats.
            return 4;
        }
    };
    
    /**
     * 当前通知栏所显示的内容
     */
    private String notificationContent;
    
    /** 服务开启后需要在通知栏显示一些信息,Handler用于在一定时常后调用指定方法来将通知栏内容恢复 */
	private Handler delayHandler = new Handler();
	/** 将通知栏内容恢复为默认的运行中信息 */
	private Runnable servRunningNotification = new Runnable() {
		@Override
		public void run() {
			updateNotificationBar(null, getString(R.string.tx_in_service));
		}
	};
	
	/**
	 * Created lazily on the first start and reused after that, so repeated starts register the
	 * same handler object.
	 */
	private DefaultMessageHandler messageHandler;
	
    @Override
    public void onStartStickyService(Intent intent, int flags, int startId) {
        LogUtil.d("MessageService已启动[负责接收服务器消息]");
        MyApplication.getInstance().getNativeInterface().addOutputEventListener(vidyoEventListener);
        
        registReceiver();
        
        upgradeServiceLevel();
    }
    
    private void registReceiver(){
        //广播接收-消息,用于默认的处理消息操作
        if(messageHandler == null)
            messageHandler = new DefaultMessageHandler(this);
        ReceiverUtil.registReceiver(messageHandler);
        
        //命令广播
        ReceiverUtil.registReceiver(commandReceiver);
    }
    
    /**
     * 将服务提升为前台服务以提高服务级别
     */
    private void upgradeServiceLevel(){
    	// The manager is fetched before the preference check, so updateNotificationBar can use it
    	// even when the service does not go to the foreground.
    	mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	//获取是否开启了常驻后台
        if(!PreferenceUtil.getSimpleCheckValue("residentBackground")) return;
        
        // The first foreground text is the please-login string; the timer's restore logic later
        // swaps in the in-service text.
        startForeground(notifyID, buildNotification(
                TaltezaUtil.getAppName(this), getString(R.string.tx_please_login)));
    }
    
    /**
     * @param newTitle 给定的标题(null代表使用默认的标题)
     * @param newContent 给定的内容
     */
    private void updateNotificationBar(String newTitle, String newContent) {
    	// When resident mode is off, nothing is shown and notificationContent keeps its old value.
    	if(!PreferenceUtil.getSimpleCheckValue("residentBackground")) return;
    	
    	this.notificationContent = newContent;
    	// A null or empty title falls back to the application name, e.g. the restore runnable
    	// passes null.
    	newTitle = TextUtils.isEmpty(newTitle) ? TaltezaUtil.getAppName(this) : newTitle;
		//此方法当被通知的消息ID相同时,可以达到更新该消息的效果
		mNotificationManager.notify(notifyID, buildNotification(newTitle, newContent));
	}
    
    /**
     * 获取服务器返回的消息<br>
     * 先发送一个心跳广播,然后向服务器请求消息,收到的消息逐条广播出去
     */
    private void getMessage(){
    	// The heartbeat broadcast goes out on every tick, even when no user info exists and no
    	// request follows.
    	sendBroadcast(new Intent("action.talteza.system.message.heartbeat"));
    	if(MyApplication.getUserInfo() == null) return;

        PostParam httpParam = new PostParam(
                serverInfo.serverHttpURL, "msgreceive.htm");
        httpParam.addParam("ucid", MyApplication.getUserID());
        httpParam.addParam("secode", MyApplication.getSessionCode());
        // Both timeouts are 8000 ms, which is twice the timer's interval value of 4, so a poll
        // does not retry by itself and the next tick sends a fresh request instead.
        ConnectionConfig connConfig = new ConnectionConfig(8 * 1000, 8 * 1000);
        connConfig.setTimeoutReconnection(false);//这里关闭超时重连,而改为自己控制
        
        // The same callback object serves every poll, so its failure flag is cleared before each
        // request.
        messageRequestCallback.sendRequestFailed = false;
        HttpRequestUtil.sendRequest(this, 0, httpParam, connConfig, null, messageRequestCallback, false, true);
	}
    
    /**
     * Parses the resultList array from the reply. An empty body, a missing key or an unparsable
     * array ends the callback silently. For example, {"resultList":[a,b]} yields two broadcasts,
     * each carrying one MessageParam as msgEntity.
     */
    private TaltezaResultHandler messageRequestCallback = new TaltezaResultHandler() {
		public void handleResultByTalteza(HttpResult httpResult) {
			LogUtil.d("receive message->" + httpResult.jsonResult);
			if(TextUtils.isEmpty(httpResult.jsonResult)) return;
			
			String listSRC = JsonUtil.getValueWithKey(httpResult.jsonResult, "resultList");
			if(TextUtils.isEmpty(listSRC)) return;
			JSONArray jarr = JSONArray.parseArray(listSRC);
			if(jarr == null) return;
			
			List<MessageParam> messageList = new ArrayList<MessageParam>();
            for(int i = 0; i < jarr.size(); i++)
                messageList.add(new MessageParam(jarr.getJSONObject(i)));
            
            if(messageList != null && !messageList.isEmpty())
            	for (MessageParam msg : messageList) {
                    //发送给所有接收器进行处理
                    Intent info = new Intent("action.talteza.system.message");
                    info.putExtra("msgEntity", msg);
                    MessageService.this.sendBroadcast(info);
                }
		};
		
		public boolean onRequestError(ReturnMsg msg) {
			LogUtil.d("MessageService onRequestError errorCode->" + msg.resultCode);
			// Only adds a log line; the return value comes from the base handler.
			return super.onRequestError(msg);
		};
		
		// Exceptions are swallowed; the next heartbeat simply polls again.
		public void onException(HttpResult httpResult) {}
	};
    
    /**
     * Reached through command code 0; stopReceiverMessage is reached through code 1 and onDestroy.
     */
    public void startReceiverMessage(){
        LogUtil.d("启动消息接收");
        serverMessageReceiver.start();
    }

    public void stopReceiverMessage(){
        LogUtil.d("停止消息接收");
        serverMessageReceiver.cancel();
    }
    
    private Notification buildNotification(String title, String content) {
    	Notification.Builder notifyBuilder = new Notification.Builder(this);
    	// Tapping the notification opens CanReturnActivity.
    	notifyBuilder.setContentIntent(getCanBackApplicationPendingIntent(CanReturnActivity.class));
    	notifyBuilder.setSmallIcon(R.drawable.ic_launcher);
    	notifyBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
    	notifyBuilder.setContentTitle(title);
    	notifyBuilder.setContentText(content);
    	Notification notifyEntity = notifyBuilder.build();
    	// Plain assignment first replaces whatever flags build() set, then ongoing,
    	// foreground-service and no-clear are OR'd in, so the user cannot swipe it away.
    	notifyEntity.flags = Notification.FLAG_ONGOING_EVENT;
    	notifyEntity.flags |= Notification.FLAG_FOREGROUND_SERVICE;
    	notifyEntity.flags |= Notification.FLAG_NO_CLEAR;
    	return notifyEntity;
    }
    
    private BaseBroadcastReceiver commandReceiver = new BaseBroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent info) {
			// A missing command_code reads as -1 and, like any other unknown code, matches no case
			// and is ignored.
			if("action.talteza.system.msg.service.control".equals(info.getAction())) {
				int code = info.getIntExtra("command_code", -1);
				switch (code) {
				case 0: //开启后台消息接收
					startReceiverMessage();
					break;
				case 1: //取消后台消息接收
					stopReceiverMessage();
					break;
				case 2: //更新通知栏信息
					//服务状态更新时取消上次恢复通知栏消息,并取最新的消息进行恢复
					delayHandler.removeCallbacks(servRunningNotification);
					String title = info.getStringExtra("notification_title");
					String content = info.getStringExtra("notification_content");
					updateNotificationBar(title, content);
					break;
				case 3: //改变服务的优先级
					//是否提升为前台服务
			        boolean onoff = info.getBooleanExtra("start_foreground", false);
			        if(onoff) startForeground(notifyID, buildNotification(
			                    TaltezaUtil.getAppName(context), getString(R.string.tx_in_service)));
			        else stopForeground(true);
			        break;
				}
			}
		}
		
		@Override
		protected String setActionString() { return "action.talteza.system.msg.service.control"; }
	};

    @Override
    public void onDestroy() {
    	// Undoes the listener added in onStartStickyService, stops polling, and drops any pending
    	// restore before the notification is removed.
    	MyApplication.getInstance().getNativeInterface().removeOutputEventListener(vidyoEventListener);
        stopReceiverMessage();
        delayHandler.removeCallbacks(servRunningNotification);
        stopForeground(true);
        super.onDestroy();
    }

    private VidyoEventListener vidyoEventListener = new VidyoEventListener() {
        // The result uses the same action and extra key as server messages, so receivers handle
        // the Vidyo invitation exactly like a polled one. The event params are cast to String and
        // used as the sender description, and the invitation is valid for "60".
        public void onEvent(VidyoEvent vidyoEvent) {
            //事件码-1008转为会议邀请消息
            if(vidyoEvent.event == -1008) {
                String account = (String) vidyoEvent.params;
                
                MessageParam message = new MessageParam();
                message.msgCode = "e_meeting_invite_main";
                MessageParamExt msgExt = new MessageParamExt();
                msgExt.inviteType = "meeting";
                msgExt.validTime = "60";
                message.setMsgParams(msgExt);
                message.fromDesc = account;
                message.msgType = "vidyo";
                
                //发送给所有接收器进行处理
                Intent info = new Intent("action.talteza.system.message");
                info.putExtra("msgEntity", message);
                MessageService.this.sendBroadcast(info);
            }
        }
    };

	/**
	 * Nothing happens on bind.
	 */
	@Override
	public void onBindService(Intent intent) {
		
	}
}
