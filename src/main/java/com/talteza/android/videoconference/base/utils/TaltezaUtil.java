/*
 * Builds and sends requests to the conference backend, and gathers the app's shared helpers for
 * contact and conference status icons, toasts, message-service broadcasts, calendar access,
 * invitation text and runtime logs. Each backend call builds a PostParam against MyApplication's
 * server URL and adds the user id and session code. It then serialises one or more MessageParam or
 * DataMaintain beans into a "dataList" JSON array and hands the request to HttpRequestUtil.
 * Replies are judged by a nested "returnMsg" object whose "success" field must be the string
 * "true". The only shared state is a cached device-info JSON string, built once per process by
 * getDeviceInfo.
 */
package com.talteza.android.videoconference.base.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.exception.DbException;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.activity.AnswerActivity;
import com.talteza.android.videoconference.base.activity.WebWindowActivity;
import com.talteza.android.videoconference.base.dialog.TaltezaLoadingDialog;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ClientInfo;
import com.talteza.android.videoconference.base.entity.ConferenceInfo;
import com.talteza.android.videoconference.base.entity.ContactsInfo;
import com.talteza.android.videoconference.base.entity.DataMaintain;
import com.talteza.android.videoconference.base.entity.MessageParam;
import com.talteza.android.videoconference.base.entity.MessageParamExt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import talteza.android.library.function.runtimelog.RuntimeLogInfo;
import talteza.android.library.function.runtimelog.RuntimeLogger;
import talteza.android.library.function.sys.calendar.CalendarAccount;
import talteza.android.library.function.sys.calendar.CalendarEvent;
import talteza.android.library.function.sys.calendar.CalendarHelper;
import talteza.android.library.function.uncaughtexception.TbExceptionInfo;
import talteza.android.library.net.http.ConnectionConfig;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.utils.AppUtil;
import talteza.android.library.utils.DateUtil;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.JsonUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.NetStatusUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.ToastUtil;

/**
 * 云后台客户端协议封装的工具类
 */
public class TaltezaUtil {
	
	/** 设备信息 */
	private static String deviceInfoJson;
	
	//-------------------------------Http协议接口封装方法------------------------------

	/**
	 * 判断是否成功
	 * @param jsonStr
	 * @return
	 */
	public static boolean success(String jsonStr) {
		// Success means the reply holds a "returnMsg" object whose "success" value is exactly the
		// string "true". Null or empty input, a missing returnMsg, or a value such as "false" or
		// "1" all return false.
		if (!TextUtils.isEmpty(jsonStr)) {
			String returnMsg = JsonUtil.getValueWithKey(jsonStr, "returnMsg");
			if (!TextUtils.isEmpty(returnMsg)) {
				if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
					return true;
				}
			}
		}
		return false;
	}
	
	//-------------------------------消息处理------------------------------
	
	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param paramBean
	 */
	public static void sendMessage(Context context, MessageParam paramBean){
		// Passes a null handler, so the batch overload sends the request with no result handler.
		sendMessage(context, paramBean, null);
	}
	
	/**
	 * 发送消息
	 * 
	 * @param context
	 * @param paramBean
	 * @param handler
	 */
	public static void sendMessage(Context context, MessageParam paramBean, TaltezaResultHandler handler){
		// Wraps the single bean in a one-element list, so every sendMessage overload ends in the
		// batch method and the server always receives an array.
		List<MessageParam> paramBeans = new ArrayList<>();
		paramBeans.add(paramBean);
		sendMessage(context, paramBeans, handler);
	}
	
	/**
	 * 发送消息(批量方法)
	 * 
	 * @param context
	 * @param paramBeans
	 */
	public static void sendMessage(Context context, List<MessageParam> paramBeans){
		sendMessage(context, paramBeans, null);
	}
	
	/**
	 * 发送消息(批量方法)
	 * 
	 * @param context
	 * @param paramBeans
	 * @param handler 结果处理器
	 */
	public static void sendMessage(Context context, List<MessageParam> paramBeans, TaltezaResultHandler handler){
		// Messages go to "msgsend.htm", while the data operations below go to "dataproc.htm". Both
		// carry the same user id and session code pair.
		PostParam postParam = new PostParam(MyApplication.serverInfo().serverHttpURL, "msgsend.htm");
		postParam.addParam("ucid", MyApplication.getUserID());
		postParam.addParam("secode", MyApplication.getSessionCode());
		// The whole list is serialised in one go, so a batch of N beans becomes one request
		// holding an N-element JSON array.
		postParam.addParam("dataList", JSONArray.toJSONString(paramBeans));
		HttpRequestUtil.sendRequest(context, 0,postParam, handler, true);
	}
	
	/**
	 * 发送本地日志
	 * 
	 * @param context
	 */
	public static void sendLog(Context context, String dataModel, String opType, String logName,String logCode, String logOpType,String logLevel,String logFlag,int  opCount,  int  opStatus,String  logDesc){
		// Sends a single DataMaintain log record to "dataproc.htm" with the simple sendRequest
		// overload, which takes no callback, so its outcome is not observed here.
		PostParam postParam = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		postParam.addParam("ucid", MyApplication.getUserID());
		postParam.addParam("secode", MyApplication.getSessionCode());
		ArrayList<DataMaintain> maintains = new ArrayList<>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = dataModel; //模块名称
		maintain.opType = opType;	 	//操作类型
		maintain.logCode= logCode;
		maintain.logName=logName;
		maintain.logOpType=logOpType;
		maintain.logLevel=logLevel;
		maintain.logFlag=logFlag;
		maintain.opCount=opCount;
		maintain.logDesc=logDesc;
		maintains.add(maintain);
		// The list always holds exactly one maintain record, so the server receives a one-element
		// array.
		postParam.addParam("dataList", JSONArray.toJSONString(maintains));
		HttpRequestUtil.sendRequest(context, postParam);
	}
	
	/**
	 * 向Vidyo服通知启动Client过程情况
	 * @param context
	 * @param opStatus 操作状态（1：成功，0：失败）
	 * @param opNum 操作编号
	 * @param opCode 操作代码
	 * @param opDesc 操作描述
	 */
	public static void sendVideoLoginInfo(Context context, boolean opStatus,int opNum,String opCode, String opDesc){
		// Reports how the video client start-up went, using the fixed data model
		// "ext_vedio_login_notice" and op type "notice".
		PostParam postParam = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		postParam.addParam("ucid", MyApplication.getUserID());
		postParam.addParam("secode", MyApplication.getSessionCode());
		ArrayList<DataMaintain> maintains = new ArrayList<>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = "ext_vedio_login_notice";	 		// 数据模型
		maintain.opType = "notice";	 		// 操作类型（notice）
		// The server expects status and number as strings, so true/false becomes "1"/"0" and opNum
		// 7 is sent as "7".
		maintain.opStatus = opStatus ? "1" : "0";
		maintain.opNum = "" + opNum;
		maintain.opCode = opCode;
		maintain.opDesc = opDesc;
		maintains.add(maintain);
		postParam.addParam("dataList", JSONArray.toJSONString(maintains));
		// Every callback only writes to the debug log, so a failed notice is never retried or
		// shown to the user.
		HttpRequestUtil.sendRequest(context, 0, postParam, new RequestCallback() {
			@Override
			public void onSuccess(HttpResult result) {
				// 请求参数含会话码，不写入日志
				LogUtil.d(String.format("通知完成\nresult->%s", result.jsonResult));
			}
			@Override
			public void onException(HttpResult result) {
				// Only the exception is logged here, not the request.
				LogUtil.d("通知失败" + result.requestException);
			}
			@Override
			public void onCancel(HttpResult result) {
				LogUtil.d("通知取消");
			}
		});
	}
	
	/**
	 * 消息持久话
	 * 
	 * 在事务中可能会卡住当前线程，建议异步调用
	 * 
	 * @param msgParam
	 */
	public static void persistentMsg(MessageParam msgParam) {
		// Runs the save on the calling thread, and a DbException is printed and swallowed, so
		// callers cannot tell whether the message was stored.
		try {
			MyApplication.getDao().save(msgParam);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
    
    /**
	 * 消息持久话（异步线程调用）
	 * 
	 * @param msgParam
	 */
    public static void persistentMsgAsync(final MessageParam msgParam) {
		// Does the same save on a worker thread through ThreadUtil. The Boolean result reaches
		// workThreadIsDone, which ignores it.
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {

			@Override
			public Boolean runInWorkThread() {
				try {
					MyApplication.getDao().save(msgParam);
				} catch (DbException e) {
					e.printStackTrace();
					// A false result marks a failed save but goes nowhere, because the completion
					// callback below is empty.
					return false;
				}
				return true;
			}

			@Override
			public void workThreadIsDone(Boolean result) {
			}
		}).startThread();
	}
	
	
	
	//-------------------------------创建电话会议------------------------------
	
	/**
	 * 创建电话会议
	 * 
	 * @param context
	 * @param localID 主叫选择的本端电话号码信息
	 * @param confirmFlag 二次确认标志：0表示不要二次确认直接呼叫，1：表示需要二次确认
	 * @param finalCallback 最终回调
	 * 
	 */
	public static void createPhoneConference(Context context, DataMaintain.ContactsID localID, int confirmFlag, String requestTips, RequestCallback finalCallback){
		// Wraps the single local number in a list and delegates to the list overload.
		List<DataMaintain.ContactsID> localIDs = new ArrayList<>();
		localIDs.add(localID);
		createPhoneConference(context, localIDs, confirmFlag, requestTips, finalCallback);
	}
	
	/**
	 * 创建电话会议
	 * 
	 * @param context
	 * @param localIDs 主叫选择的本端电话号码信息列表
	 * @param confirmFlag 二次确认标志：0表示不要二次确认直接呼叫，1：表示需要二次确认
	 * @param finalCallback 最终回调
	 * 
	 */
	public static void createPhoneConference(Context context, List<DataMaintain.ContactsID> localIDs, int confirmFlag, String requestTips, RequestCallback finalCallback){
		// A create request carries no conference type and no room number. The confirm flag, tip
		// text and callback are passed through unchanged.
		callPhoneConference(context, localIDs, "create", null, null, confirmFlag, requestTips, finalCallback);
	}
	
	//-------------------------------邀请电话会议------------------------------
	
	/**
	 * 邀请与会人员加入电话会议(单方)
	 * 
	 * @param context
	 * @param localID 本端电话号码信息
	 * @param roomNumber 电话会议的会议室号码
	 */
	public static void invitePhoneConference(Context context, DataMaintain.ContactsID localID, String roomNumber){
		// Passes null tips and callback, so no loading dialog is shown and the default toast
		// handler in callPhoneConference is used.
		invitePhoneConference(context, localID, roomNumber, null, null);
	}
	
	/**
	 * 邀请与会人员加入电话会议(单方)
	 * 
	 * @param context
	 * @param localID 本端电话号码信息
	 * @param roomNumber 电话会议的会议室号码
	 * @param dataClfy 数据类型（会议类型：vroom:视频会议，exroom:电话会议）
	 * 
	 */
	public static void invitePhoneConference(Context context, DataMaintain.ContactsID localID, String roomNumber, String dataClfy){
		// Unlike the list overloads, this one sends confirmFlag 0, so no second confirmation is
		// requested. It is also the only invite path that sets the conference type (dataClfy).
		List<DataMaintain.ContactsID> localIDs = new ArrayList<>();
		localIDs.add(localID);
		callPhoneConference(context, localIDs, "invite", dataClfy, roomNumber, 0, null, null);
	}
	
	/**
	 * 邀请与会人员加入电话会议(单方)
	 * 
	 * @param context
	 * @param localID 主叫选择的本端电话号码信息
	 * @param roomNumber 电话会议的会议室号码
	 * @param requestTips 请求提示框显示的文字
	 * @param finalCallback 最终回调
	 * 
	 */
	public static void invitePhoneConference(Context context, DataMaintain.ContactsID localID, String roomNumber, String requestTips, RequestCallback finalCallback){
		// Delegates to the list overload, which sends confirmFlag 1.
		List<DataMaintain.ContactsID> localIDs = new ArrayList<>();
		localIDs.add(localID);
		invitePhoneConference(context, localIDs, roomNumber, requestTips, finalCallback);
	}
	
	/**
	 * 邀请与会人员加入电话会议(单方群发)
	 * 
	 * @param context
	 * @param meetNumber 电话会议的会议室号码
	 * @param contactsInfos 与会人员信息列表
	 */
	public static void invitePhoneConference(Context context, String meetNumber, List<ContactsInfo> contactsInfos) {
		// Each contact becomes a participant of kind "user" joining by "phone". Its numeric dataId
		// is turned into a string, so dataId 42 becomes "42".
		List<DataMaintain.ContactsID> localIDs = new ArrayList<>();
		for (ContactsInfo contactsInfo : contactsInfos) {
			localIDs.add(new DataMaintain.ContactsID("" + contactsInfo.dataId
					, "user", contactsInfo.dataName, "phone"));
		}
		// The list overload below passes null tips and callback.
		invitePhoneConference(context, localIDs, meetNumber);
	}
	
	/**
	 * 邀请与会人员加入电话会议(单方群发)
	 * 
	 * @param context
	 * @param localIDs 主叫选择的本端电话号码信息列表
	 * @param meetNumber 电话会议的会议室号码
	 */
	public static void invitePhoneConference(Context context, List<DataMaintain.ContactsID> localIDs, String meetNumber) {
		// Passes null tips and callback, so no dialog is shown and the default result toast is
		// used.
		invitePhoneConference(context, localIDs, meetNumber, null, null);
	}
	
	/**
	 * 邀请与会人员加入电话会议(单方群发)
	 * 
	 * @param context
	 * @param localIDs 主叫选择的本端电话号码信息列表
	 * @param meetNumber 电话会议的会议室号码
	 * @param requestTips 请求提示框显示的文字
	 * @param finalCallback 最终回调
	 */
	public static void invitePhoneConference(Context context, List<DataMaintain.ContactsID> localIDs, String meetNumber, String requestTips, RequestCallback finalCallback) {
		// Every invite made through this overload asks for a second confirmation (confirmFlag 1)
		// and sends no conference type.
		callPhoneConference(context, localIDs, "invite", null, meetNumber, 1, requestTips, finalCallback);
	}
	
	//------------------------------控制命令处理------------------------------

	/**
	 * 会议加锁/解锁(核心)
	 * 
	 * @param isLock
	 * 
	 */
	public static void lockMeeting(Boolean isLock, final MeetingHelper selectMeetHelper, Context context) {
		// Sends a "meeting_lock" data operation for the selected meeting to "dataproc.htm".
		PostParam postParam = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		postParam.addParam("ucid", MyApplication.getUserID());
		postParam.addParam("secode", MyApplication.getSessionCode());
		ArrayList<DataMaintain> maintains = new ArrayList<>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = "meeting_lock";
		maintain.opType = isLock ? "unlock" : "lock";
		// When the helper has no group type, "meeting" is used as the relate type.
		maintain.relateType = TextUtils.isEmpty(selectMeetHelper.groupType) ? "meeting" : selectMeetHelper.groupType ;
		long meetID = 0;
		// A meeting id that does not parse as an int leaves relateId at 0 and the request is still
		// sent. For example, "abc" gives 0, while "1024" gives 1024.
		try {
			meetID = Integer.parseInt(selectMeetHelper.meetingID);
		} catch (NumberFormatException e) {}
		maintain.relateId = meetID;
		maintains.add(maintain);
		postParam.addParam("dataList", JSONArray.toJSONString(maintains));
		
		// The handler repeats the same check as success() inline. A toast appears only on a
		// successful reply, and a failed or empty reply produces no feedback.
		HttpRequestUtil.sendRequest(context, 0, postParam, new TaltezaResultHandler() {
			
			@Override
			public void handleResultByTalteza(HttpResult httpResult) {
				// 数据处理
				if (!TextUtils.isEmpty(httpResult.jsonResult)) {
					String returnMsg = JsonUtil.getValueWithKey(httpResult.jsonResult, "returnMsg");
					if (!TextUtils.isEmpty(returnMsg)) {
						if ("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))) {
							if (isLock) {
								TaltezaUtil.showToast(R.string.tx_meeting_render_manager_unlock_success);
							} else {
								TaltezaUtil.showToast(R.string.tx_meeting_render_manager_lock_success);
							}
						}
					}
				}
			}
		}, true);
	}

	//-------------------------------控制命令发送------------------------------
	
	/**
	 * 呼叫创建/邀请电话会议(核心)
	 * 
	 * @param context
	 * @param userID1s 电话会议成员，采用List集合可为多人
	 * @param opType 操作类型（包括:create、invite）
	 * @param dataClfy 数据类型（会议类型：vroom:视频会议，exroom:电话会议）
	 * @param roomNumber 电话会议的会议室号码
	 * @param confirmFlag 二次确认标志：0表示不要二次确认直接呼叫，1：表示需要二次确认
	 * @param requestTips 请求提示框显示的文字
	 * @param httpResultCallback 回调，可为null
	 * 
	 */
	public static void callPhoneConference(Context context, List<DataMaintain.ContactsID> userID1s, String opType
			, String dataClfy, String roomNumber, int confirmFlag , String requestTips, RequestCallback httpResultCallback){
		// Core create and invite request, holding a single "meeting_voice_call" record whose
		// participants are the given contact ids.
		PostParam postParam = new PostParam(MyApplication.serverInfo().serverHttpURL, "dataproc.htm");
		postParam.addParam("ucid", MyApplication.getUserID());
		postParam.addParam("secode", MyApplication.getSessionCode());
		ArrayList<DataMaintain> maintains = new ArrayList<>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = "meeting_voice_call";
		maintain.opType = opType;
		
		maintain.dataType = dataClfy;
		// The time zone is taken at send time in GMT form from DateUtil.
		maintain.timeZone = DateUtil.getTimeZoneWithGMT();
		maintain.dataId = roomNumber;	//会议室号码
		// Unused text fields are sent as empty strings, so they appear in the JSON as "".
		maintain.dataName = "";
		maintain.dataContent = "";
		maintain.moderatorIds = "";
		maintain.replayType = "";
		// A flag of 0 becomes null. fastjson leaves null fields out by default, so the field is
		// omitted entirely, while any other value such as 1 is sent as is.
		maintain.confirmFlag = confirmFlag == 0 ? null : confirmFlag;
		maintain.setParticipants(userID1s);
		maintains.add(maintain);
		postParam.addParam("dataList", JSONArray.toJSONString(maintains));
		// Uses 30000 ms for both values of ConnectionConfig, longer than the other requests here,
		// which use the default config.
		ConnectionConfig connectionConfig = new ConnectionConfig(30000, 30000);
		// A loading dialog is created only when requestTips is non-empty. Without a caller
		// callback, the default handler below closes the loading state and toasts the server
		// message.
		HttpRequestUtil.sendRequest(context, 0, postParam, connectionConfig,
				TextUtils.isEmpty(requestTips) ? null : new TaltezaLoadingDialog(context).setMessage(requestTips), 
						httpResultCallback == null ? new TaltezaResultHandler() {

			@Override
			public void handleResultByTalteza(HttpResult httpResult) {
				// The loading state is stopped first, so the dialog closes even when the reply is
				// empty or has no returnMsg.
				httpResult.stopLoading();
				if (!TextUtils.isEmpty(httpResult.jsonResult)) {
					String returnMsg = JsonUtil.getValueWithKey(httpResult.jsonResult, "returnMsg");
					if (!TextUtils.isEmpty(returnMsg)) {
						// Toasts whatever message the server returned, in Chinese or English,
						// whether or not the call succeeded.
						showToastAccordingSystemLanguage(returnMsg);
					}
				}
			}
		} : httpResultCallback, true);
	}
	
	/**
	 * 处理主控命令(会议中使用)
	 * 
	 * @param context
	 * @param eventUserID 控制的对象
	 * @param eventName 控制类型
	 * 
	 */
	public static void sendControlOrder(Context context, String eventName, String eventUserID, String ownerID, String ownType){
		// Sends no video id or tag, so no extension parameters are attached.
		sendControlOrder(context, eventName, eventUserID, ownerID, ownType, null, null);
	}
	
	/**
	 * 发送视频窗口控制命令(会议中使用)
	 * 
	 * 不允许拖拽/交换视频功能
	 * 
	 * @param context
	 * @param eventName
	 * 
	 */
	public static void sendControlOrderToAll(Context context, String eventName, String ownerID, String ownType){
		// Passes null video id and tag, so the message carries no extension parameters.
		sendControlOrderToAll(context, eventName, ownerID, ownType, null, null);
	}
	
	/**
	 * 发送视频窗口控制命令(会议中使用)
	 * 
	 * 不允许拖拽/交换视频功能
	 * 
	 * @param context
	 * @param eventName
	 * @param videoId
	 * @param videoTag
	 * 
	 */
	public static void sendControlOrderToAll(Context context, String eventName, String ownerID, String ownType, String videoId, String videoTag){
		// A null target user is what makes the order apply to everyone in the group.
		sendControlOrder(context, eventName, null, ownerID, ownType, videoId, videoTag);
	}
	
	/**
	 * 处理视频窗口控制命令(会议中使用)
	 * 
	 * 允许拖拽/交换视频功能
	 * 
	 * @param context
	 * @param eventName 控制类型
	 * @param eventUserID 控制指定者
	 * @param videoId 控制指定视频窗口
	 * @param videoTag 视频窗口id标记
	 */
	public static void sendControlOrder(Context context, String eventName, String eventUserID,String ownerID,String ownType,String videoId, String videoTag){
		// Builds an "event" message whose code is the control event name, sent from the current
		// user to the same group it comes from.
		MessageParam paramBean = new MessageParam();
		// The message id is the current time in milliseconds, so two orders sent within the same
		// millisecond share an id.
		paramBean.msgId =  "" + System.currentTimeMillis(); //消息编号 规则:客户端为时间戳
		paramBean.msgType = "event";//	消息类型
		paramBean.msgCode = eventName;
		paramBean.fromGroupType = ownType;
		paramBean.fromGroupId  = ownerID;
		// Appending "" turns the user id into a String whatever type getUserID returns.
		paramBean.fromUserId = MyApplication.getUserID() + "";
		paramBean.toGroupType = ownType;
		paramBean.toGroupId = ownerID;
		paramBean.toUserId = eventUserID;
		// Extension parameters are attached only when videoId is non-null. An empty videoId still
		// attaches them, and videoTag may be null.
		if (videoId != null) {
			MessageParamExt extParam = new MessageParamExt();
			extParam.videoId = videoId;
			extParam.videoTag = videoTag;
			paramBean.setMsgParams(extParam);
		}
		sendMessage(context, paramBean);
	}
	
	//--------------------------------------------------------------------
	
	/**
	 * 获得设备信息
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static String getDeviceInfo(Context context) {
		// Once built, the JSON is cached in the static field and returned on every later call.
		// Screen size, network type, language and time zone therefore reflect the first call for
		// the life of the process.
		if (!TextUtils.isEmpty(deviceInfoJson)) {
			return deviceInfoJson;
		}
		TbExceptionInfo tbExceptionInfo = PhoneUtil.getDeviceInfo(context);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Display getWidth and getHeight return the current display size in pixels for the current
		// orientation, so width and height swap between portrait and landscape.
		int width = windowManager.getDefaultDisplay().getWidth();
		int height = windowManager.getDefaultDisplay().getHeight();
		ClientInfo clientInfo = new ClientInfo();
		clientInfo.clientNum = MyApplication.serverInfo().CLIENT_CODE;
		clientInfo.clientVersion = String.valueOf(AppUtil.getCurrentVersionName(context));
		// The video library version is a fixed string, not read from the library at run time.
		clientInfo.videoVersion = "VidyoClientLibAndroid_3.3.1";
		clientInfo.videoInfo = String.valueOf("vidyo_android");
		clientInfo.deviceInfo = tbExceptionInfo.getFingerprint();
		// For example, API level 23 gives runEnv "Android API LEVEL 23", and Android 6.0 gives
		// sysInfo "android6.0".
		String SDK_INT = String.valueOf(Build.VERSION.SDK_INT);
		clientInfo.sysInfo = "android" + Build.VERSION.RELEASE;
		clientInfo.runEnv = "Android API LEVEL " + SDK_INT;
		clientInfo.width = String.valueOf(width);
		clientInfo.height = String.valueOf(height);
		clientInfo.langType = Locale.getDefault().getLanguage();
		clientInfo.timeZone = DateUtil.getTimeZoneWithGMT();
		clientInfo.netInfo = NetStatusUtil.getNetworkType(context);
		
		deviceInfoJson = JSON.toJSONString(clientInfo);
		return deviceInfoJson;
	}
	
	/**
	 * 获得特殊服务信息
	 * 
	 * @param context
	 * 
	 * @return
	 */
	public static String getSpecServerInfo(Context context) {
		String specInfo = NetStatusUtil.getNetworkType(context);
		if (specInfo != null) {
			specInfo = "{networkType:\"" + specInfo + "\",deviceIP:\"" + PhoneUtil.getPhoneIP() + "\"}";
		}
		LogUtil.d("SpecServerInfo->" + specInfo);
		return specInfo;
	}
	
	//------------------------------更新界面显示------------------------------

	/**
	 * 根据联系人状态设置通讯录图标
	 * 
	 * @param imageView
	 * @param acctStatus 联系人状态（0：离线；1：在线；2：忙）
	 * @param dataClfy 数据类型 vroom：视频会议 exroom：电话会议
	 * @param joinMode 加入方式（video：视频）
	 * @param imageInfo 会议图片标识
	 * 
	 */
	public static int showContactsIcon(ImageView imageView, String acctStatus, String dataClfy, String joinMode, String imageInfo){
		// An empty or null status returns -1 and leaves the icon untouched. A non-numeric status
		// makes Integer.valueOf throw NumberFormatException.
		if (!TextUtils.isEmpty(acctStatus)) {
			int status = Integer.valueOf(acctStatus);
			// When an image id is present the status is returned without changing the icon, so the
			// caller can show that image instead.
			if (!TextUtils.isEmpty(imageInfo)) {
				return status;
			}
			// The icon is chosen by status, then by conference type ("vroom", "exroom" or anything
			// else). For example, status "2", "exroom" and joinMode "phone" set the phone busy
			// icon and return 2. Statuses other than 0, 1 and 2 leave the icon as it was but are
			// still returned.
			switch (status) {
			case 0:
				if ("vroom".equals(dataClfy)) {
					imageView.setImageResource(R.drawable.ic_conference_state_offline);
				} else if ("exroom".equals(dataClfy)) {
					if ("video".equals(joinMode)) {
						imageView.setImageResource(R.drawable.ic_exroom_state_offline);
					} else {
						imageView.setImageResource(R.drawable.ic_exroom_phone_state_offline);
					}
				} else {
					imageView.setImageResource(R.drawable.ic_contacts_state_offline);
				}
				break;
			case 1:
				// For "exroom" the online case has one icon whatever the join mode, unlike the
				// offline and busy cases.
				if ("vroom".equals(dataClfy)) {
					imageView.setImageResource(R.drawable.ic_conference_state_online);
				} else if ("exroom".equals(dataClfy)) {
					imageView.setImageResource(R.drawable.ic_exroom_state_online);
				} else {
					imageView.setImageResource(R.drawable.ic_contacts_state_online);
				}
				break;
			case 2:
				if ("vroom".equals(dataClfy)) {
					imageView.setImageResource(R.drawable.ic_conference_state_busyness);
				} else if ("exroom".equals(dataClfy)) {
					if ("video".equals(joinMode)) {
						imageView.setImageResource(R.drawable.ic_exroom_state_busyness);
					} else {
						imageView.setImageResource(R.drawable.ic_exroom_phone_state_busyness);
					}
				} else {
					imageView.setImageResource(R.drawable.ic_contacts_state_busyness);
				}
				break;
			}
			
			return status;
		}
		
		return -1;
	}
	
	/**
	 * 根据联系人状态设置通讯录图标
	 * 
	 * @param imageView
	 * @param contactsInfo
	 * 
	 */
	public static int showContactsIcon(ImageView imageView, ContactsInfo contactsInfo) {
		// Uses dataStatus as the account status. The on-meeting variant below uses acctStatus
		// instead.
		return showContactsIcon(imageView, contactsInfo.dataStatus, contactsInfo.dataClfy, contactsInfo.joinMode, contactsInfo.imageInfo);
	}
	
	/**
	 * 根据联系人会议状态设置通讯录图标(其他会议中...)
	 * 
	 * @param imageView
	 * @param contactsInfo
	 * 
	 */
	public static int showContactsIconOnMeeting(ImageView imageView, ContactsInfo contactsInfo) {
		// Checked before any icon change, so an empty meeting status returns -1 and leaves the
		// view as it is.
		if (TextUtils.isEmpty(contactsInfo.dataStatus)) {
			return -1;
		}
		// Draws the base icon from the account status first. The meeting status may then replace
		// it.
		int backStatus = showContactsIcon(imageView, contactsInfo.acctStatus, contactsInfo.dataClfy, contactsInfo.joinMode, contactsInfo.imageInfo);
		int meetStatus = Integer.valueOf(contactsInfo.dataStatus);
		// Only a busy account (2) with meeting status 0 switches to the "in another meeting" icon.
		// For example, acctStatus "2" with dataStatus "0" on a "vroom" gives the
		// busy-in-other-meeting conference icon.
		if (meetStatus == 0 && backStatus == 2) {
			//会议中 vroom:视频会议，exroom:电话会议
			if ("vroom".equals(contactsInfo.dataClfy)) {
				imageView.setImageResource(R.drawable.ic_conference_state_busyness_in_other_meeting);
			} else if ("exroom".equals(contactsInfo.dataClfy)){
				imageView.setImageResource(R.drawable.ic_exroom_state_busyness_in_other_meeting);
			} else {
				imageView.setImageResource(R.drawable.ic_contacts_state_in_other_meeting);
			}
		}
		if ("exroom".equals(contactsInfo.dataClfy)){
		}
		// Returns the meeting status, not the account status used for the base icon.
		return meetStatus;
	}
	
	/**
	 * 设置会议/会议室状态图标
	 * 
	 * @param imageView
	 * @param conferenceInfo
	 * @param baseLayout 如果为convertView可能存在状态改变BUG，需要进行状态刷新
	 * @param tv_name 如果为convertView可能存在状态改变BUG，需要进行状态刷新
	 * 
	 */
	public static void setConferenceOrMeetingState(Context context, ConferenceInfo conferenceInfo, ImageView imageView, ViewGroup baseLayout, TextView tv_name) {
		// Each case sets the icon, background and text colour together. Recycled list views would
		// otherwise keep another row's colours. Any state not listed leaves all three views
		// unchanged.
		int state = conferenceInfo.getState();
		// "meeting" items use states 0, 1, 2, -1 and -2. Every other type uses the room states 10,
		// 11, 16 and 0.
		if ("meeting".equals(conferenceInfo.dataClfy)) {
			switch (state) {
			case 0:
				imageView.setImageResource(R.drawable.ic_meeting_state_init);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_gray));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_gray));
				break;
			case 1:
				imageView.setImageResource(R.drawable.ic_meeting_state_complete);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_gray));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_gray));
				break;
			case 2:
				imageView.setImageResource(R.drawable.ic_meeting_state_inmeeting);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_white));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_black));
				break;
			// Both negative states share the cancelled icon and grey styling.
			case -2:
			case -1:
				imageView.setImageResource(R.drawable.ic_meeting_state_cancel);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_gray));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_gray));
				break;
			default:
				break;
			}
		} else {
			switch (state) {
			case 10:
				imageView.setImageResource(R.drawable.ic_conference_state_free);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_white));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_black));
				break;
			case 11:
				imageView.setImageResource(R.drawable.ic_conference_state_someone);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_white));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_black));
				break;
			case 16:
				imageView.setImageResource(R.drawable.ic_conference_state_full);
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_gray));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_gray));
				break;
			// State 0 resets the colours to white and black but keeps whatever icon the view
			// already showed. It then falls into default, which does nothing more.
			case 0:
				baseLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_list_item_conference_white));
				tv_name.setTextColor(context.getResources().getColor(R.color.tx_black));
			default:
				break;
			}
		}
	}
	
	/**
	 * 解析会议聊天时间格式
	 * 
	 * @param seq
	 * @param preSeq
	 * 
	 * @return String
	 */
	public static String translateChatMessageTime(long seq, long preSeq) {
		// Messages less than 30 seconds apart return null, so no time label is shown. For example,
		// seq 100000 and preSeq 60000 differ by 40000 ms, so the time of preSeq is formatted.
		if (Math.abs(seq - preSeq) < 30*1000) {
			return null;
		} else {
			// The label uses preSeq, the earlier message's time, not seq.
			return DateUtil.transDate(preSeq, "yyyy-MM-dd HH:mm:ss");
		}
	}
	
	/**
	 * 发送最后一次视频组件运行日志至服务器
	 * 
	 * @param context
	 */
	public static void sendVideoComponentLastLog(Context context) {
		// The report is built in order: device info, all runtime log entries as JSON, then the
		// newest video log file.
		String content = "-----设备信息-----\n"
				+ TaltezaUtil.getDeviceInfo(context)
				+ "-----运行日志-----\n"
				+ RuntimeLogger.getInstance().queryReturnJsonString("runtimecontent://*")
				+ "-----组件日志-----\n";
		
		String vidyoInfo = getLastLogInfo();
		// An empty or missing log file is replaced by a fixed placeholder text, so the upload is
		// always sent.
		vidyoInfo = TextUtils.isEmpty(vidyoInfo) ? "没有找到任何与视频组件相关的日志" : vidyoInfo;
		content += vidyoInfo;
		MessageParam messageParam = new MessageParam();
		messageParam.msgType = "event";
		messageParam.msgCode = "e_system_upload_log";
		messageParam.toGroupType = "system";
		// Title and content are both Base64-encoded and then URL-encoded before being put into the
		// system-group event message.
		messageParam.msgTitle = base64AndURLEncode("AndroidXingcomm客户端视频组件日志");
		messageParam.msgContent = base64AndURLEncode(content);
		TaltezaUtil.sendMessage(context, messageParam); 
	}
	
	/**
	 * 抓取最后一次运行日志
	 */
	public static String getLastLogInfo() {
		// Returns null when there are no log files. An unreadable chosen file yields an empty
		// string instead.
		File files[] = MyApplication.getInstance().getVidyoLogs();
		if (files == null || files.length == 0) {
			return null;
		}
		
		StringBuilder vidyoInfo = new StringBuilder();		// Vidyo 日志
		File theLastLogFile = files[0];
		long tempTime = 0;
		// Keeps the file with the latest modification time. On equal times, the later file in the
		// array wins because the test uses <= 0.
		for (int i = 1; i < files.length; i++) {
			File tempFile = files[i];
			tempTime = tempFile.lastModified();
			long tTime = theLastLogFile.lastModified() - tempTime;
			if (tTime <= 0) {
				theLastLogFile = tempFile;
			}
		}
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(
					new FileReader(theLastLogFile));
			String temp = null;
			temp = br.readLine();
			// Reading stops at end of file. Each line is appended followed by a line break.
			while (temp != null) {
				vidyoInfo.append(temp).append('\n');
				temp = br.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed in finally whether or not reading succeeded. It stays null only
			// when opening failed.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vidyoInfo.toString();
	}
	
	private static String base64AndURLEncode(String str) {
		// getBytes() uses the platform default charset. NO_WRAP keeps the Base64 text on one line,
		// and URL encoding then escapes its '+', '/' and '=' characters.
		byte[] bytes = Base64.encode(str.getBytes(), Base64.NO_WRAP);
		// Stays "" if UTF-8 encoding is unsupported.
		String result = "";
		try {
			result = URLEncoder.encode(new String(bytes), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 将在线的联系人排在最前，忙的排在第二，其他的排在第三
	 * @param list
	 * 
	 * @return
	 */
	public static List<ContactsInfo> sortOnline(List<ContactsInfo> list) {
		// Returns online (1) contacts first, then busy (2), then the rest, each group in its
		// original order. Online and busy entries are removed from the list passed in, so the
		// caller's list is left holding only the remaining contacts.
		List<ContactsInfo> result = new ArrayList<>();
		List<ContactsInfo> onlines = new ArrayList<>();
		List<ContactsInfo> busys = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			ContactsInfo contactsInfo = list.get(i);
			// Every dataStatus must parse as an integer, or Integer.valueOf throws.
			int status = Integer.valueOf(contactsInfo.dataStatus);
			if (status == 1) {
				onlines.add(contactsInfo);
				// Stepping i back after each removal makes the loop look again at the element that
				// shifted into this index. For example, statuses [0,1,2,1] give [1,1,2,0] and
				// leave [0] in the input list.
				list.remove(i);
				i--;
			}
			if (status == 2) {
				busys.add(contactsInfo);
				list.remove(i);
				i--;
			}
		}
		result.addAll(onlines);
		result.addAll(busys);
		if (!list.isEmpty()) {
			result.addAll(list);
		}
		return result;
	}
	
	//------------------------------------Toast------------------------------------------
	
	public static void showToast(int stringId){
		// Uses the application instance as context, so it can be called without an Activity.
		showToast(MyApplication.getInstance(), MyApplication.getInstance().getString(stringId));
	}
	
	public static void showToast(String string){
		showToast(MyApplication.getInstance(), string);
	}
	
	public static void showToast(Context context, String string){
		showToast(context, string, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(Context context, String string, int duration){
		ToastUtil.showToast(context, string, duration);
	}
	
	/**
	 * 根据当前系统语言显示服务器Toast文字
	 * 
	 * @param returnMsg 返回的json信息
	 */
	public static void showToastAccordingSystemLanguage(String returnMsg) {
		// Shows the "message" value of the returnMsg JSON on Chinese systems and "enMessage"
		// otherwise, for the default short duration.
		showToast(MyApplication.getInstance(), JsonUtil.getValueWithKey(returnMsg, PhoneUtil.isSystemInChinese() ? "message" : "enMessage"));
	}
	
	/**
	 * 根据当前系统语言显示服务器Toast文字
	 * 
	 * @param returnMsg 返回的json信息
	 * @param duration Toast显示时间
	 */
	public static void showToastAccordingSystemLanguage(String returnMsg, int duration) {
		showToast(MyApplication.getInstance(), JsonUtil.getValueWithKey(returnMsg, PhoneUtil.isSystemInChinese() ? "message" : "enMessage"), duration);
	}
	
	/**
	 * 显示正在开发Toast提示
	 * 
	 * @param context
	 */
	public static void showToastDeveloping(Context context){
		showToast(context, context.getResources().getString(R.string.tx_indeveloping));
	}
	
	/**
	 * 显示功能不可用Toast提示
	 * 
	 * @param context
	 */
	public static void showToastFunctionDisable(Context context){
		showToast(context, context.getResources().getString(R.string.tx_not_purchased));
	}
	
	//------------------------------------MessageService------------------------------------------
	
	/**
	 * 广播通知消息服务开始接收消息
	 * 
	 * @param context
	 */
	public static void startReceiveMessage(Context context){
		// All the message-service controls share this broadcast action and differ only in
		// command_code: 0 start, 1 stop, 2 update notification, 3 switch foreground.
		Intent intent = new Intent("action.talteza.system.msg.service.control");
		intent.putExtra("command_code", 0);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 广播通知消息服务暂停接收消息
	 * 
	 * @param context
	 */
	public static void stopReceiveMessage(Context context){
		Intent intent = new Intent("action.talteza.system.msg.service.control");
		intent.putExtra("command_code", 1);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 更新消息服务Notification内容(不指定标题)
	 *  
	 * @param context
	 * @param contentId 内容资源id
	 */
	public static void updateMsgServiceNotification(Context context, int contentId){
		// The title is sent as null, so only the notification content is given.
		updateMsgServiceNotification(context, null, context.getString(contentId));
	}
	
	/**
	 * 更新消息服务Notification内容
	 *  
	 * @param context
	 * @param titleId 标题资源id
	 * @param contentId 内容资源id
	 */
	public static void updateMsgServiceNotification(Context context, int titleId, int contentId){
		updateMsgServiceNotification(context, context.getString(titleId), context.getString(contentId));
	}
	
	/**
	 * 更新消息服务Notification内容
	 * 
	 * @param context
	 * @param title 标题内容
	 * @param content 内容内容
	 */
	public static void updateMsgServiceNotification(Context context, String title, String content){
		Intent intent = new Intent("action.talteza.system.msg.service.control");
		intent.putExtra("command_code", 2);
		intent.putExtra("notification_title", title);
		intent.putExtra("notification_content", content);
		context.sendBroadcast(intent);
	}
	
	/**
	 * 切换消息服务为Foreground或者Background
	 *  
	 * @param context
	 * @param isStartFore true开启前端 false停止前端
	 */
	public static void switchMsgServiceForeground(Context context, boolean isStartFore){
		// start_foreground true asks the service to run in the foreground, false asks it to leave.
		Intent intent = new Intent("action.talteza.system.msg.service.control");
		intent.putExtra("command_code", 3);
		intent.putExtra("start_foreground", isStartFore);
		context.sendBroadcast(intent);
	}
	
	//------------------------------------------------------------------------------
	
	/**
	 * 为手机添加一个专属日历账户
	 */
	public static void createCalendarAccount() {
		// Does nothing unless the user details include an email address, because that address
		// names the calendar account.
		MyApplication app = MyApplication.getInstance();
		CfgParams cfgParams = MyApplication.getUserDetailInfo();
		CalendarHelper helper = CalendarHelper.getInstance();
		
		if (cfgParams == null || TextUtils.isEmpty(cfgParams.emailAddr)) {
			return;
		}
		
		// An existing account with this email is reused. Otherwise one is created and then looked
		// up again, so app.calendarAccount holds the stored account rather than the local object.
		CalendarAccount account = helper.queryCalendarAccount(app, cfgParams.emailAddr);
		if (account != null) {
			app.calendarAccount = account;
		} else {
			account = new CalendarAccount();
			account.name = cfgParams.userName;
			account.accountName = cfgParams.emailAddr;
			account.accountType = "com.android.exchange";
			account.calendarDisplayName = cfgParams.userName;
			account.calendarColor = 0xFF738359;
			account.ownerAccount = cfgParams.emailAddr;
			helper.createCalendarAccount(app, account);
			app.calendarAccount = helper.queryCalendarAccount(app, cfgParams.emailAddr);
		}
	}
	
	/**
	 * 将日历事件插入到系统日历中
	 * 
	 * @param eventEntity
	 */
	public static void insertEventToSystemCalendar(CalendarEvent eventEntity) {
		// Without an account set by createCalendarAccount the event is dropped without notice, so
		// that method must run first.
		if (MyApplication.getInstance().calendarAccount == null) return;
		String id = MyApplication.getInstance().calendarAccount.id;
		CalendarHelper helper = CalendarHelper.getInstance();
		helper.insertEvent(MyApplication.getInstance(), eventEntity, id);
	}
	
	/**
	 * 获取会议邀请内容
	 * 
	 * @param context
	 * 
	 * @return String
	 */
	public static String getMeetingInvitText(Context context) {
		// A missing user profile gives an empty operator name rather than an exception.
		String operatorName = MyApplication.getUserDetailInfo() == null ? "" : MyApplication.getUserDetailInfo().userName;
		// The product name is prefixed to the formatted text. The format arguments are operator
		// name, then the current time in "MM月dd日 HH点mm分".
		return MyApplication.getProductName() + String.format(context.getString(R.string.tx_meeting_invit_content)
				, operatorName
				, DateUtil.currentDateTime("MM月dd日 HH点mm分"));
	}
	
	/**
	 * 获取会议室邀请内容
	 * 
	 * @param context
	 * @param createRoomDate
	 * 
	 * @return String
	 */
	public static String getMeetingRoomInvitText(Context context, String createRoomDate) {
		String operatorName = MyApplication.getUserDetailInfo() == null ? "" : MyApplication.getUserDetailInfo().userName;
		// Same as the meeting invitation, but the caller supplies the date string instead of the
		// current time.
		return MyApplication.getProductName() + String.format(context.getString(R.string.tx_meeting_room_invit_content)
				, operatorName
				, createRoomDate);
	}
	
	/**
	 * 获取邀请电话会议内容
	 * 
	 * @param context
	 * @param accessCode
	 * @param phoneNumber
	 * 
	 * @return String
	 */
	public static String getPhoneConferenceInvitText(Context context, String accessCode, String phoneNumber) {
		String operatorName = MyApplication.getUserDetailInfo() == null ? "" : MyApplication.getUserDetailInfo().userName;
		// Format arguments in order: operator name, current time, access code, phone number.
		return MyApplication.getProductName() + String.format(context.getString(R.string.tx_phone_conference_invit_content)
				, operatorName
				, DateUtil.currentDateTime("MM月dd日 HH点mm分")
				, accessCode
				, phoneNumber);
	}
	
	/**
	 * 获取会议邀请参数
	 * 
	 * @param context
	 * @param conferenceInfo
	 * 
	 * @return String
	 */
	public static String getMeetingInvitParamText(Context context, ConferenceInfo conferenceInfo) {
		// Starts with a separator. If no field is present the builder length stays 1 and "" is
		// returned, for example a conference with only a code "123" gives "，" plus the code label,
		// "123" and "，".
		StringBuilder meetInfoSb = new StringBuilder();
		meetInfoSb.append("，");
		if (!TextUtils.isEmpty(conferenceInfo.dataCode)) {
			// "room" items use the room labels for code and password. Every other type uses the
			// meeting labels.
			meetInfoSb.append(context.getResources().getString(TextUtils.equals("room", conferenceInfo.dataClfy) ? R.string.tx_meeting_room_code : R.string.tx_meeting_code));
			meetInfoSb.append(conferenceInfo.dataCode);
			meetInfoSb.append("，");
		}
		if (!TextUtils.isEmpty(conferenceInfo.password1)) {
			meetInfoSb.append(context.getResources().getString(TextUtils.equals("room", conferenceInfo.dataClfy) ? R.string.tx_meeting_room_password : R.string.tx_meeting_password));
			meetInfoSb.append(conferenceInfo.password1);
			meetInfoSb.append("，");
		}
		if (!TextUtils.isEmpty(conferenceInfo.videoCode)) {
			meetInfoSb.append(context.getResources().getString(R.string.tx_meeting_3part_code));
			meetInfoSb.append(conferenceInfo.videoCode);
			meetInfoSb.append("，");
		}
		if (!TextUtils.isEmpty(conferenceInfo.videoPwd)) {
			meetInfoSb.append(context.getResources().getString(R.string.tx_meeting_3part_pwd));
			meetInfoSb.append(conferenceInfo.videoPwd);
			// Only the last field ends with a full stop. If the video password is empty, the text
			// ends with a comma instead.
			meetInfoSb.append("。");
		}
		return (meetInfoSb.length() == 1 ? "" : meetInfoSb.toString());
	}

	/**
	 * 启动应用内部浏览器窗口
	 * 
	 * @param context
	 * @param url
	 */
	public static void startWebWindowActivity(Context context, String url) {
		// Opens the in-app browser with the url passed as the "url" extra.
		Intent intent = new Intent(context, WebWindowActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}
	
	/**
	 * 获取当前手机通讯录
	 * @param context
	 * @return
	 */
	public static List<ContactsInfo> getLocalContactsList(Context context) {
		ArrayList<ContactsInfo> localContactsInfos = null;
		
		//得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		// The column order in the projection matches the cursor indexes 0, 1 and 2 read below.
		String[] projection = {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER};
		// The query returns phone rows, not contacts, so a contact with two numbers appears twice
		// with the same id.
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
		if (cursor != null) {
		    localContactsInfos = new ArrayList<ContactsInfo>();
		    while (cursor.moveToNext()) {
		    	//取得联系人ID
		    	Long contactId = cursor.getLong(0);
		    	//取得联系人姓名和电话号码
		    	String contactName = cursor.getString(1);
		    	String contactNumber = cursor.getString(2);
		    	localContactsInfos.add(new ContactsInfo(contactId, contactName, "", contactNumber));
		    }
		    cursor.close();
		}
		// Returns null when the query yields no cursor, and an empty list when there are no
		// numbers.
		return localContactsInfos;
	}
	
	/**
	 * 记录运行日志(系统日志)
	 * 
	 * @param recordData
	 */
	public static void recordRuntimeLogBySystem(String recordData) {
		// "sys" marks system entries and "usr" marks user entries.
		recordRuntimeLog("sys", recordData, null);
	}
	
	/**
	 * 记录运行日志(系统日志)
	 * 
	 * @param recordData
	 * @param otherFlag 标记
	 */
	public static void recordRuntimeLogBySystem(String recordData, String otherFlag) {
		recordRuntimeLog("sys", recordData, otherFlag);
	}
	
	/**
	 * 记录运行日志(用户日志)
	 * 
	 * @param recordData
	 */
	public static void recordRuntimeLogByUser(String recordData) {
		recordRuntimeLog("usr", recordData, null);
	}
	
	/**
	 * 记录运行日志
	 * 
	 * @param produce
	 * @param recordData
	 */
	public static void recordRuntimeLog(String produce, String recordData) {
		recordRuntimeLog(produce, recordData, null);
	}
	
	/**
	 * 记录运行日志
	 * 
	 * @param produce
	 * @param recordData
	 * @param otherFlag
	 */
	public static void recordRuntimeLog(String produce, String recordData, String otherFlag) {
		// Each entry is tagged with this app's package name, the producer tag and an optional
		// flag, then handed to the shared RuntimeLogger.
		RuntimeLogger logger = RuntimeLogger.getInstance();
		RuntimeLogInfo info = new RuntimeLogInfo();
		info.appPkgName = MyApplication.getInstance().getPackageName();
		info.flag = otherFlag;
		info.produce = produce;
		info.data = recordData;
		logger.record(info);
	}
	
	/**
	 * 启动接电话Activity(默认是会议邀请流程)
	 * 
	 * @param context
	 * @param messageParam
	 */
	public static void startAnswerActivity(Context context, MessageParam messageParam) {
		startAnswerActivity(context, messageParam, true);
	}
	
	/**
	 * 启动接电话Activity
	 * 
	 * @param context
	 * @param messageParam
	 * @param isMeetingInvit true是会议邀请流程
	 */
	public static void startAnswerActivity(Context context, MessageParam messageParam, boolean isMeetingInvit) {
		// During a call the invitation is not shown full screen. It is shown as a
		// missed-invitation notification instead.
		if (MyApplication.getInstance().isInCalling) {
			// 通话中，改为显示未接邀请通知
			MissedInvitNotificationUtil.getInstance().display(context, messageParam);
			return;
		}
		
		Intent intent = new Intent(context, AnswerActivity.class);
		// NEW_TASK allows starting the activity from a non-Activity context such as a service or
		// receiver.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("entity", messageParam);
		intent.putExtra("meetingInvit", isMeetingInvit);
		context.startActivity(intent);
	}
	
	/**
	 * 构建部门树
	 * @param tree
	 * @param all
	 */
	public static void buildTree(List<ContactsInfo> tree, List<ContactsInfo> all) {
		// The tree list passed in is cleared and refilled with the root nodes. Child lists are
		// attached to the matching entries of all.
		tree.clear();
		Map<Integer, List<ContactsInfo>> map = new HashMap<>();
		for (int i = 0; i < all.size(); i++) {
			ContactsInfo contactsInfo = all.get(i);
			int groupId = -1;
			// Departments are grouped under parentId and people under deptId. Group key 0 holds
			// the root level.
			if (contactsInfo.isDepartment()) {
				groupId = contactsInfo.parentId;
			} else {
				groupId = contactsInfo.deptId;
			}
			if (map.get(groupId) == null) {
				map.put(groupId, new ArrayList<ContactsInfo>());
			}
			map.get(groupId).add(contactsInfo);
		}
		
		Iterator<Map.Entry<Integer, List<ContactsInfo>>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, List<ContactsInfo>> entry = iter.next();
			// The root group is skipped here and added to the tree at the end.
			if (entry.getKey() == 0) {
				continue;
			}
			for (ContactsInfo contactsInfo : all) {
				// A group's members go under every entry whose dataId equals the group key. A
				// group with no matching entry appears nowhere in the tree.
				if (contactsInfo.dataId == entry.getKey().intValue()) {
					contactsInfo.addAllChild(entry.getValue());
				}
			}
		}
		
		// With no root entries the tree stays empty.
		if (map.get(0) != null && !map.get(0).isEmpty()) {
			tree.addAll(map.get(0));
		}
	}
	
	public static String getAppName(Context context) {
		// Reads the app_name string resource from the given context.
		return context.getResources().getString(R.string.app_name);
	}

	/**
	 * 解析会议聊天时间格式
	 * 
	 * 目前暂不实现
	 * 
	 * @param seq
	 * 
	 * @return String
	 */
	public static String translateChatMessageTime(long seq) {
		// Always returns an empty string whatever the timestamp.
		return "";
	}
	
}
