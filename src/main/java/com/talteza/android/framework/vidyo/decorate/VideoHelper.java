/*
 * Central entry point for joining a video room or meeting and for controlling the call once it
 * runs. A join is checked first. Then the platform may be asked to turn a room or meeting id into
 * a video address and password. Next the native video layer is loaded and initialized on a worker
 * thread. Last, the caller's render activity is started with that address, password and display
 * name. The VideoLinkWatcher hears onLinkStart, then onLinkObjectHaveFind, then either
 * onLinkSuccess or onLinkFailure with a numeric code. The call-control methods forward straight to
 * the interface from getVideoInterface, which is the same object the join path initializes.
 */
package com.talteza.android.framework.vidyo.decorate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.framework.vidyo.core.VidyoHelper;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.framework.vidyo.decorate.platform.DataMaintain;
import com.talteza.android.framework.vidyo.decorate.platform.LoginInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import talteza.android.library.function.uncaughtexception.TbExceptionInfo;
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

public class VideoHelper {

	/**
	 * Used as the request code when the render activity is started for a result; the host's
	 * onActivityResult must compare against this value.
	 */
	public static final int REQUEST_CODE_START_RENDER_ACTIVITY_FOR_RESULT = 11;
	
	/**
	 * Shared instance, created lazily inside getInstance under the class lock.
	 */
	private static VideoHelper mVideoHelper;
	/**
	 * Core helper whose native interface carries every load, initialize and call-control request
	 * made here.
	 */
	private VidyoHelper vidyoHelper;
	final String version = "V2.0.100";
	private boolean debug = false;
	/**
	 * Most recent LoginInfo from a room or meeting login, with videoPwd already decoded. It is
	 * stored whenever resultList is non-empty, before the success flag is checked.
	 */
	private LoginInfo userInfo;
	/**
	 * Session from the last link() reply, after decode(). When it is present, its requestCode goes
	 * out with the next link request.
	 */
	private SessionInfo sessionInfo;
	/**
	 * Required by link(), which throws while this is empty; set only through config.
	 */
	private String companyCode;
	/**
	 * Base address that dataproc.htm is resolved against for room and meeting logins; the
	 * two-argument config replaces this default.
	 */
	private String platformURL = "https://plat.videoservice.example/";
	
	public VideoHelper(){
		vidyoHelper = VidyoHelper.getInstance();
	}

	/**
	 * The synchronized block stops two threads from each creating an instance on first use; every
	 * later call returns the stored one.
	 */
	public static VideoHelper getInstance(){
		synchronized (VideoHelper.class) {
			if(mVideoHelper == null){
				mVideoHelper = new VideoHelper();
			}
		}
		return mVideoHelper;
	}
		
	/**
	 * <p>加载SDK库
	 */
	public void loadNativeLibrary(){
		vidyoHelper.initNativeLibrarySync();
	}

	/**
	 * <p>初始化视频
	 */
	public boolean initVideoComponent(Activity activity){
		loadNativeLibrary();
        // CA certificates are written before initialize; linkByGuestMode follows the same load,
        // certificates, initialize order.
        CertificateManager.writeCaCertificates(activity,vidyoHelper,null,true);
        // The native initialize result is widened to long, and any nonzero value counts as
        // success; zero gives false.
        return (long)vidyoHelper.getNativeInterface().initialize(activity, vidyoHelper.mCoreInterface.mVidyoCoreInterface.mInitializeParam)!=0;
	}
	
	/**
	 * <p>卸载视频组件
	 */
	public void unInitVideoComponent(){
		getVideoInterface().unInitialize();
	}
	
	/**
	 * <p>获取视频接口
	 */
	public ICoreInterface<Long> getVideoInterface(){
		return vidyoHelper.getNativeInterface();
	}
	
	/**
	 * <p>视频接口配置
	 */
	public void config(String companyCode){
		// Leaves platformURL at its current value, so room and meeting logins go to the default
		// platform address.
		this.companyCode = companyCode;
	}

	/**
	 * <p>视频接口配置，platformURL为平台地址（如"https://host:port/"），加入房间/会议时向它登录
	 */
	public void config(String companyCode, String platformURL){
		this.companyCode = companyCode;
		this.platformURL = platformURL;
	}
	
	/**
	 * <p>视频会话
	 * @param customerName
	 * @param customerMobile	与customerEmail至少一个有值
	 * @param customerEmail	与customerMobile至少一个有值
	 * @param activity
	 * @param renderActivityClz 需要启动的视频容器Activity类
	 */
	@SuppressWarnings("rawtypes")
	private void link(final String customerName,final String customerMobile,final String customerEmail,
						final Activity activity,final Class<? extends VideoRenderActivity> renderActivityClz,final VideoLinkWatcher linkWatcher){
		if(TextUtils.isEmpty(companyCode)){
			throw new RuntimeException("必须通过config()设置必要参数");
		}
		if(linkWatcher != null){
			linkWatcher.onLinkStart();
		}
		
		PostParam param = new PostParam("https://msg.videoservice.example/callreq.htm","");
		// Reusing the earlier session's requestCode links this request to the one before it.
		if(sessionInfo != null){
			param.addParam("requestCode", sessionInfo.requestCode);
		}
		param.addParam("companyCode", companyCode);
		param.addParam("customerCode", "");
		param.addParam("customerName", customerName);
		if(TextUtils.isEmpty(customerMobile) && TextUtils.isEmpty(customerEmail))
			throw new RuntimeException("customerMobile、customerEmail至少需要一个参数有值");
		param.addParam("customerMobile", customerMobile);
		param.addParam("customerEmail", customerEmail);
		param.addParam("clientType", "android");
		param.addParam("clientInfo", getDeviceInfo(activity));
		param.addParam("dataParams", "");
		HttpRequestUtil.sendRequest(activity, 0, param, new RequestCallback() {
			
			// A blank body or a blank returnMsg reports failure code 2. A success flag other than
			// "true", or an empty resultList, reports code 1. Otherwise the first session decides
			// between guest mode and login mode.
			public void onSuccess(HttpResult result) {
				if(!TextUtils.isEmpty(result.jsonResult)){
					if(debug)LogUtil.d(result.jsonResult);
					String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if(!TextUtils.isEmpty(returnMsg)){
						if("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))){
							String resultList = JsonUtil.getValueWithKey(result.jsonResult, "resultList");
							if(debug)LogUtil.d("resultList->"+resultList);
							List<SessionInfo> list = JSON.parseArray(resultList,SessionInfo.class);
							if(list!=null && !list.isEmpty()){
								// Only the first entry is used, and its decoded form replaces the
								// stored session.
								sessionInfo = list.get(0).decode();
								if(sessionInfo.isGuestMode()){
									linkByGuestMode(sessionInfo.roomUrl, sessionInfo.roomPwd, customerName, sessionInfo.seatCode,
											activity, renderActivityClz, linkWatcher);
								}else{
									linkByLoginMode();
								}
								// Returning here skips the failure callbacks below once a mode has
								// been chosen.
								return;
							}
						}
						if(linkWatcher != null){
							linkWatcher.onLinkFailure(new VideoLinkResult(1));
						}
						return;
					}
				}
				if(linkWatcher != null){
					linkWatcher.onLinkFailure(new VideoLinkResult(2));
				}
			}
			
			public void onException(HttpResult result) {
				
			}
			
			public void onCancel(HttpResult result) {
				
			}
		}, debug);
	}

	private void linkByLoginMode(){
		
	}
	
	/**
	 * <p>视频接口调用
	 * <br>根据返回的<roomURL>和<roomPIN>进行视频连线请求
	 * <br><p><font color="red">修改UI的操作请在主线程中执行</font></p>
	 */
	private void linkByGuestMode(String roomURL, String roomPIN, final String guestUserName,final String seatCode,
			Activity activity,Class<? extends IRenderActivity> renderActivityClz,final VideoLinkWatcher linkWatcher){
		// Passes false, so the render activity is started with plain startActivity and no result
		// is expected.
		linkByGuestMode(roomURL,roomPIN,guestUserName,seatCode,activity,renderActivityClz,linkWatcher,false);
	}
	
	/**
	 * <p>视频接口调用
	 * <br>根据返回的<roomURL>和<roomPIN>进行视频连线请求
	 * <br>startActivityForResult为true时，<font color="red">必须</font>在宿主Activity中重写类似如下代码
	 * <br><p><font color="red">修改UI的操作请在主线程中执行</font></p>
	 * <br>
	 * <br>@Override
	 * <br>protected void onActivityResult(int requestCode,int resultCode,Intent data){
	 * <br>	switch (requestCode) {
	 * <br>		case VideoHelper.REQUEST_CODE_START_RENDER_ACTIVITY_FOR_RESULT:
	 * <br>			if(data!=null && resultCode == RESULT_OK)
	 * <br>				//this is sure connect success
	 * <br>			break;
	 * <br>	}
	 * <br>}
	 */
	private void linkByGuestMode(final String roomURL, final String roomPIN, final String guestUserName,final String seatCode,
				final Activity activity,final Class<? extends IRenderActivity> renderActivityClz,final VideoLinkWatcher linkWatcher,
				final boolean startActivityForResult){
		// Fires before any native work. Join calls pass an empty seatCode, and only link() passes
		// a real one.
		if(linkWatcher != null){
			linkWatcher.onLinkObjectHaveFind(seatCode);
		}
		// runInWorkThread loads, writes certificates and initializes off the caller's thread; its
		// Boolean result is handed to workThreadIsDone, which acts on it.
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {
			
			public Boolean runInWorkThread() {
				vidyoHelper.initNativeLibrarySync();
		        boolean write = CertificateManager.writeCaCertificates(activity,vidyoHelper,null,true);
		        LogUtil.d("复制Vidyo证书["+(write?"成功":"失败")+"]");
		        // Same nonzero test as initVideoComponent: a zero handle makes result false and
		        // leads to failure code 3.
		        return (long)vidyoHelper.getNativeInterface().initialize(activity, vidyoHelper.mCoreInterface.mVidyoCoreInterface.mInitializeParam)!=0;
			}
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			public void workThreadIsDone(Boolean result) {
				// onLinkSuccess is reported before the activity starts, so the watcher runs first
				// even though rendering has not begun.
				if(result){
					if(linkWatcher != null){
						linkWatcher.onLinkSuccess();
					}
					//开始渲染
					Intent intent = new Intent(activity,renderActivityClz);
					// These three extras carry the target address, password and display name to
					// the render activity.
					intent.putExtra("roomURL", roomURL);
					intent.putExtra("roomPIN", roomPIN);
					intent.putExtra("guestUserName", guestUserName);
					if(startActivityForResult){
						activity.startActivityForResult(intent,VideoHelper.REQUEST_CODE_START_RENDER_ACTIVITY_FOR_RESULT);
					}else{
						activity.startActivity(intent);
					}
				}else{
					if(linkWatcher != null){
						linkWatcher.onLinkFailure(new VideoLinkResult(3));
					}
				}
			}
		}).startThread();
	}

	
	/**
	 * <p>加入视频房间，participantMobile、participantEmail至少一个有值，roomId、roomUrl至少一个有值
	 */
	public void joinVideo(VideoParticipant participant,VideoRoom room, Map<?,?> extra,Activity activity,Class<? extends IRenderActivity> renderActivityClz,VideoLinkWatcher linkWatcher){
		// Defaults to no activity result, the same as calling the eight-argument form with false.
		joinVideo(participant,room,extra,activity,renderActivityClz,linkWatcher,false);
	}
	
	/**
	 * <p>加入视频房间，participantMobile、participantEmail至少一个有值，roomId、roomUrl至少一个有值
	 */
	public void joinVideo(VideoParticipant participant,VideoRoom room, Map<?,?> extra,final Activity activity,final Class<? extends IRenderActivity> renderActivityClz,final VideoLinkWatcher linkWatcher,final boolean startActivityForResult){
		// All checks throw before onLinkStart, so invalid input produces no watcher callbacks.
		if(participant==null || room==null){
			throw new RuntimeException("Participant参数或room参数为空！");
		}
		if(TextUtils.isEmpty(participant.participantMobile) && TextUtils.isEmpty(participant.participantEmail)){
			throw new RuntimeException("participantMobile、participantEmail至少需要一个参数有值");
		}
		if(TextUtils.isEmpty(room.roomId) && TextUtils.isEmpty(room.roomUrl)){
			throw new RuntimeException("roomId、roomUrl都为空，无法调用加入视频功能");
		}
		if(linkWatcher != null){
			linkWatcher.onLinkStart();
		}

		// With no roomId, no platform request is made: roomUrl and roomPwd go straight to native
		// init and rendering. For example, roomId "" with roomUrl set joins directly.
		if(TextUtils.isEmpty(room.roomId)){
			//直接使用roomUrl和roomPwd登陆视频
			linkByGuestMode(room.roomUrl, room.roomPwd, participant.participantName, "", activity, renderActivityClz, linkWatcher, startActivityForResult);
		}else{
			//先通过roomId登录，服务器返回videoUrl和videoPwd
			PostParam param = new PostParam(platformURL,"dataproc.htm");
			ArrayList<DataMaintain> list = new ArrayList<DataMaintain>();
			DataMaintain maintain = new DataMaintain();
			maintain.dataModel = "guest_participants_login";
			maintain.opType = "login";
			maintain.dataType = "room";
			maintain.dataId = room.roomId;
			maintain.particName = participant.participantName;
			// The password is sent Base64 without line breaks, so "1234" becomes "MTIzNA==". An
			// empty or null password sends a null particPwd.
			maintain.particPwd = TextUtils.isEmpty(room.roomPwd) ? null : Base64.encodeToString(room.roomPwd.getBytes(), Base64.NO_WRAP);
			list.add(maintain);
			param.addParam("dataList", JSONArray.toJSONString(list));
			HttpRequestUtil.sendRequest(activity, 0, param, new RequestCallback() {
				
				public void onSuccess(HttpResult result) {
					// The stored videoPwd is decoded with the key from getDESKeyStr(). Only a
					// returnMsg whose success is "true" continues to linkByGuestMode with videoUrl
					// and videoPwd. Every other outcome falls through to failure code 4.
					List<LoginInfo> list = JsonUtil.getList(result.jsonResult, "resultList", LoginInfo.class);
					if(list!=null && !list.isEmpty()){
						LoginInfo login = list.get(0);
						login.videoPwd = DESedeUtils.decode(login.videoPwd, login.getDESKeyStr());
						userInfo = login;
						String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
						if("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))){
							linkByGuestMode(login.videoUrl, login.videoPwd, participant.participantName, "", activity, renderActivityClz, linkWatcher, startActivityForResult);
							return;
						}
					}else if(!TextUtils.isEmpty(result.jsonResult)){
						TextUtils.isEmpty(JsonUtil.getValueWithKey(result.jsonResult, "returnMsg"));
					}
					if(linkWatcher != null){
						linkWatcher.onLinkFailure(new VideoLinkResult(4));
					}
				}
				
				// Network errors and cancellation report the same code 4 as a rejected login, so
				// the watcher cannot tell them apart by code.
				public void onException(HttpResult result) {
					if(linkWatcher != null){
						linkWatcher.onLinkFailure(new VideoLinkResult(4));
					}
				}
				
				public void onCancel(HttpResult result) {
					if(linkWatcher != null){
						linkWatcher.onLinkFailure(new VideoLinkResult(4));
					}
				}
			}, debug);
		}
	}
	
	/**
	 * <p>加入视频会议，participantMobile、participantEmail至少一个有值，meetingId不能为空
	 */
	public void joinVideo(VideoParticipant participant,VideoMeeting meeting,Map<?,?> extra,Activity activity,Class<? extends IRenderActivity> renderActivityClz,VideoLinkWatcher linkWatcher){
		// Defaults to no activity result.
		joinVideo(participant, meeting, extra, activity, renderActivityClz, linkWatcher, false);
	}
	
	/**
	 * <p>加入视频会议，participantMobile、participantEmail至少一个有值，meetingId不能为空
	 */
	public void joinVideo(VideoParticipant participant,VideoMeeting meeting,Map<?,?> extra,final Activity activity,final Class<? extends IRenderActivity> renderActivityClz,final VideoLinkWatcher linkWatcher,final boolean startActivityForResult){
		// Unlike the room form, there is no direct-address path: meetingId is required, and a
		// platform login always comes first.
		if(participant==null || meeting==null){
			throw new RuntimeException("Participant参数或meeting参数为空！");
		}
		if(TextUtils.isEmpty(participant.participantMobile) && TextUtils.isEmpty(participant.participantEmail)){
			throw new RuntimeException("participantMobile、participantEmail至少需要一个参数有值");
		}
		if(TextUtils.isEmpty(meeting.meetingId)){
			throw new RuntimeException("meetingId为空，无法调用加入视频功能");
		}
		if(linkWatcher != null){
			linkWatcher.onLinkStart();
		}

		//先通过meetingId登录，服务器返回videoUrl和videoPwd
		PostParam param = new PostParam(platformURL,"dataproc.htm");
		ArrayList<DataMaintain> list = new ArrayList<DataMaintain>();
		DataMaintain maintain = new DataMaintain();
		maintain.dataModel = "guest_participants_login";
		maintain.opType = "login";
		// With dataType "meeting", the server reads dataId as the meetingId; the rest of the
		// request and reply handling matches the room form.
		maintain.dataType = "meeting";
		maintain.dataId = meeting.meetingId;
		maintain.particName = participant.participantName;
		maintain.particPwd = TextUtils.isEmpty(meeting.meetingPwd) ? null : Base64.encodeToString(meeting.meetingPwd.getBytes(), Base64.NO_WRAP);
		list.add(maintain);
		param.addParam("dataList", JSONArray.toJSONString(list));
		HttpRequestUtil.sendRequest(activity, 0, param, new RequestCallback() {
			
			public void onSuccess(HttpResult result) {
				List<LoginInfo> list = JsonUtil.getList(result.jsonResult, "resultList", LoginInfo.class);
				if(list!=null && !list.isEmpty()){
					LoginInfo login = list.get(0);
					login.videoPwd = DESedeUtils.decode(login.videoPwd, login.getDESKeyStr());
					userInfo = login;
					String returnMsg = JsonUtil.getValueWithKey(result.jsonResult, "returnMsg");
					if("true".equals(JsonUtil.getValueWithKey(returnMsg, "success"))){
						linkByGuestMode(login.videoUrl, login.videoPwd, participant.participantName, "", activity, renderActivityClz, linkWatcher, startActivityForResult);
						return;
					}
				}else if(!TextUtils.isEmpty(result.jsonResult)){
					TextUtils.isEmpty(JsonUtil.getValueWithKey(result.jsonResult, "returnMsg"));
				}
				if(linkWatcher != null){
					linkWatcher.onLinkFailure(new VideoLinkResult(4));
				}
			}
			
			public void onException(HttpResult result) {
				if(linkWatcher != null){
					linkWatcher.onLinkFailure(new VideoLinkResult(4));
				}
			}
			
			public void onCancel(HttpResult result) {
				if(linkWatcher != null){
					linkWatcher.onLinkFailure(new VideoLinkResult(4));
				}
			}
		}, debug);
	}
	
	/**
	 * <p>退出当前视频通话或多方视频会议
	 */
	public void exitVideo(){
		getVideoInterface().leaveConference();
	}
	
	/**
	 * <p>麦克风开关
	 * @param checked
	 */
	public void switchMicrophone(boolean checked){
		// checked means the microphone should be on, so it is inverted into the close flag: true
		// becomes closeMicrophone(false).
		getVideoInterface().closeMicrophone(!checked);
	}
	
	/**
	 * <p>扬声器开关
	 * @param checked
	 */
	public void switchSpeaker(boolean checked){
		// Same inversion as the microphone: checked true keeps the speaker open.
		getVideoInterface().closeSpeaker(!checked);
	}
	
	/**
	 * <p>摄像头开关
	 * @param front 1前置，2后置，其他关闭摄像头
	 */
	public void switchCamera(int front){
		// Caller value 1 selects device 1, and 2 selects device 0. Every other value, including 0,
		// closes the camera instead of switching.
		switch (front) {
			//前置
			case 1:
				getVideoInterface().setCameraDevice(1);
				break;
			//后置
			case 2:	
				getVideoInterface().setCameraDevice(0);
				break;
			//关闭摄像头	
			default:
				getVideoInterface().closeCamera(true);
				break;
		}
	}
	
	/**
	 * <p>设置预览模式
	 */
	public void setPreviewMode(String mode){
		// Only the exact string "PREVIEW_MODE_NONE" turns preview off, and any other string turns
		// it on. A null mode throws NullPointerException from equals.
		if(mode.equals("PREVIEW_MODE_NONE")){
			getVideoInterface().setPreviewModeON(false);
		}else{
			getVideoInterface().setPreviewModeON(true);
		}
	}

	/**
	 * <p>切换通用控制前台或后台
	 */
	public void toggleApplicationDock(){
		getVideoInterface().toggleApplicationDock();
	}
	

	
	
	/**
	 * Builds the clientInfo JSON sent by link() from the device fingerprint, app version name, OS
	 * release, API level, default display size, language, GMT time zone and network type.
	 */
	private String getDeviceInfo(Context context){
		TbExceptionInfo exception = PhoneUtil.getDeviceInfo(context);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Pixel size of the default display as the platform reports it, later stored as strings.
		int width = display.getWidth();
		int height = display.getHeight();
		ClientInfo client = new ClientInfo();
		client.clientNum = "";
		client.clientVersion = String.valueOf(AppUtil.getCurrentVersionName(context));
		client.videoVersion = "VidyoClientLibAndroid_2.2.0.00103";
		client.videoInfo = "vidyo_android";
		client.deviceInfo = exception.getFingerprint();
		String sdk = String.valueOf(Build.VERSION.SDK_INT);
		client.sysInfo = "android" + Build.VERSION.RELEASE;
		client.runEnv = "Android API LEVEL " + sdk;
		client.width = String.valueOf(width);
		client.height = String.valueOf(height);
		client.langType = Locale.getDefault().getLanguage();
		client.timeZone = DateUtil.getTimeZoneWithGMT();
		client.netInfo = NetStatusUtil.getNetworkType(context);
		return JSON.toJSONString(client);
	}

	/**
	 * fastjson writes these public fields under their own names, so renaming a field changes the
	 * JSON key the server receives.
	 */
	private class ClientInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		public String clientNum;
		public String clientVersion;
		public String videoVersion;			//VidyoClientLibAndroid_2.2.0.00103
		public String videoInfo;			//vidyo_android
		public String deviceInfo;
		public String sysInfo;
		public String runEnv;
		public String width;
		public String height;
		public String langType;
		public String timeZone;
		public String netInfo;
	}
}
