/*
 * Keeps the app's server session and video component signed in from the background. A relogin
 * broadcast makes relogin() sign in again with the stored account and password, retrying 3 seconds
 * after a failure. After a successful relogin, message receiving resumes and the video component
 * is either re-reported or reset. Video setup runs in order: initialize on a worker thread, add
 * the event listener, call videoLogin(), wait for the login-success event, then
 * initVidyoUserInfo(). That last step clears videoComponentinitializing and starts a 5-second
 * monitor that logs in again whenever the endpoint status reads 0.
 */
package com.talteza.android.videoconference.base.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.framework.vidyo.entity.VidyoUser;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.ServerInfo;
import com.talteza.android.videoconference.base.config.AppConfig;
import com.talteza.android.videoconference.base.entity.LoginInfo;
import com.talteza.android.videoconference.base.entity.LoginParam;
import com.talteza.android.videoconference.base.utils.DESedeUtils;
import com.talteza.android.videoconference.base.utils.TaltezaUtil;

import java.util.List;

import talteza.android.library.base.BaseStickyService;
import talteza.android.library.global.AppManager;
import talteza.android.library.global.ILoadingDialog;
import talteza.android.library.net.http.HttpConnection;
import talteza.android.library.net.http.HttpResult;
import talteza.android.library.net.http.RequestCallback;
import talteza.android.library.net.http.param.impl.PostParam;
import talteza.android.library.net.webservice.Authorization;
import talteza.android.library.net.webservice.WSRequest;
import talteza.android.library.net.webservice.WSRequestUtil;
import talteza.android.library.net.webservice.WSResult;
import talteza.android.library.receiver.BaseBroadcastReceiver;
import talteza.android.library.receiver.BaseSecondAlarmTimer;
import talteza.android.library.utils.HttpRequestUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.NetStatusUtil;
import talteza.android.library.utils.PhoneUtil;
import talteza.android.library.utils.ThreadUtil;
import talteza.android.library.utils.WSUtil;
import talteza.android.library.view.preferencelistview.PreferenceUtil;

/**
 * 类说明：辅助服务，负责处理需要后台处理的业务
 */
public class AssistService extends BaseStickyService {

	
	private MyApplication appContext;
	/**
	 * Base server address, read once when the service object is built; taltezaLogin posts under
	 * its HTTPS URL.
	 */
	private ServerInfo serverInfo = MyApplication.serverInfo();

	/**
	 * All delayed retries run through this handler, so onDestroy can drop every pending one with a
	 * single call.
	 */
	private Handler handler = new Handler();

	/**
	 * Counts video login attempts since the last full success and is reported with each result.
	 * Example: the first attempt fails and reports 1, the retry succeeds and initVidyoUserInfo
	 * reports 2, then the count resets to 0.
	 */
	private int videoLoginTime = 0;

	@Override
	public void onStartStickyService(Intent intent, int flags, int startId) {
		LogUtil.d("AssistService已启动[负责处理需要后台处理的业务]");
		/* 注册会话超时广播 */
        IntentFilter intentFilter = new IntentFilter(sessionTimeOutHandler.getAction());
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(sessionTimeOutHandler, intentFilter);
	}

	@Override
	public void onBindService(Intent intent) {
		// appContext is only assigned here, so the relogin success path, VideoComponentLogin and
		// the monitor all depend on a bind having happened; onDestroy checks it for null.
		appContext = MyApplication.getInstance();
	}
	
	
	
	/**
	 * 会话超时执行广播
	 */
	private BaseBroadcastReceiver sessionTimeOutHandler = new BaseBroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			relogin();
		}
		
		@Override
		protected String setActionString() {
			return "action.talteza.system.relogin";
		}

	
	};
	
	/**
	 * Set from the start of relogin until success, exception or cancel, so repeated timeout
	 * broadcasts start only one login.
	 */
	boolean inTaltezaReloginProgressing = false;
	
	/**
	 * 重新登录
	 */
	private void relogin()
	{
		if (inTaltezaReloginProgressing)
		{
			return;
		}
		inTaltezaReloginProgressing = true;
		
		TaltezaUtil.updateMsgServiceNotification(this, R.string.tx_service_notification_in_relogin);
		
		if (MyApplication.getInstance().isDevMode())
			TaltezaUtil.showToast(this, "会话已过期，后台正在执行重新登录...");
		LogUtil.d("会话已过期，后台正在帮您重新登录...");
		/* 停止处理所有的异步请求结果 */
		MyApplication.getInstance().stopHandleAllHttpResult = true;
		
		LoginParam loginParam = new LoginParam();
		
		loginParam.clientInfo = TaltezaUtil.getDeviceInfo(this);
		loginParam.clientType = "android";
		loginParam.specServer = "auto";
		
		String[] acctPwd = AppConfig.getInstance().getAcctPwd();
		// With no stored account and password pair there is nothing to log in with, so the app
		// exits and resets instead.
		if(acctPwd == null || acctPwd.length < 2)
		{
			/* 结束App */
			AppManager.getAppManager().AppExit(this, new AppManager.IAppExitCallback() {							
				@Override
				public void callback() {
					/* 重置App */
					MyApplication.getInstance().resetApp();
					
				}
			});	
			return;
		}
		
		loginParam.loginAcct = acctPwd[0];
		loginParam.loginPwd = acctPwd[1];
		
		TaltezaUtil.recordRuntimeLogBySystem("开始重新登录[acct:"+loginParam.loginAcct+"]","0");
		taltezaLogin(loginParam, null,new RequestCallback() {
			
			@Override
			public void onSuccess(HttpResult result) {
				 // Treated as failure: a failed request code, a parse error marked by
				 // taltezaLogin, no user info, or the server returning success false. Any of these
				 // schedules another attempt 3 seconds later.
				 if(HttpRequestUtil.isFailed(result.requestCode)
						 || result.resultCode == HttpConnection.REQUEST_EXCEPTION
						 || MyApplication.getUserInfo() == null
						 || !MyApplication.getUserInfo().getReturnMsg().success) {
                     handler.postDelayed(new Runnable() {
                         @Override
                         public void run() {
                             // The guard stays set during the 3-second wait and is cleared just
                             // before re-entry, so broadcasts arriving in between are still
                             // ignored.
                             inTaltezaReloginProgressing = false;
                             relogin();
                         }
                     },3000);
                     return;
                 }
				 LogUtil.d("重新登录完成");
				 TaltezaUtil.recordRuntimeLogBySystem("重新登录完成","0");
				 
				 
				 /* 继续接收新消息 */
					TaltezaUtil.startReceiveMessage(AssistService.this);
				
				/* 允许处理所有的异步请求结果 */
				MyApplication.getInstance().stopHandleAllHttpResult = false;
				
				/* 重新登录视频组件 */
				if( !MyApplication.getInstance().videoComponentinitializing 
				&&  appContext.vidyoInitSuccess()){
					// Reached only when the video component is idle and already initialized; in
					// every other case the else branch resets it.
					TaltezaUtil.sendVideoLoginInfo(AssistService.this,true,1,"","");
				}else {
					/* 重置视频组件 */
					appContext.resetVidyo();
					
				}

				
				/* 发送会话已过期重新登录的消息 */
			    Intent intent = new Intent("action.talteza.system.relogin.success");
			    // Lets other components know the session was restored.
			    sendBroadcast(intent);
			    
			    /* 恢复状态栏标题 */
				TaltezaUtil.updateMsgServiceNotification(AssistService.this, R.string.tx_service_notification_relogin_success);
				// Cleared last, so timeout broadcasts that arrive while success is being handled
				// are ignored.
				inTaltezaReloginProgressing = false;
			}
			
			@Override
			public void onException(HttpResult result) {
				// Unlike the failure path above, the guard is cleared before the wait, so a
				// timeout broadcast during the 3 seconds can start a relogin early.
				inTaltezaReloginProgressing = false;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						relogin();
					}
				},3000);
			}
			
			@Override
			public void onCancel(HttpResult result) {

				// Cancel ends the relogin without a retry; only the next timeout broadcast starts
				// a new one.
				inTaltezaReloginProgressing = false;
			}
		});
	}
	
	/**
	 * 登录
	 * @param loginParam
	 * @param loadingDialog
	 * @param callback
	 */
	public void taltezaLogin(final LoginParam loginParam,ILoadingDialog loadingDialog,final RequestCallback callback){
		PostParam params = new PostParam(serverInfo.serverHttpsURL,
				"loginAgent.htm");
		params.addParam("clientType", loginParam.clientType);	
		params.addParam("clientInfo", loginParam.clientInfo);
		params.addParam("loginAcct", loginParam.loginAcct);		
		
		if (TextUtils.isEmpty(loginParam.loginPwd) == false)
		{
			// The password is sent Base64 encoded with NO_WRAP, so there are no line breaks; for
			// example "abc" becomes "YWJj". An empty password leaves the parameter out.
			String str = Base64.encodeToString(loginParam.loginPwd.getBytes(), Base64.NO_WRAP);
			params.addParam("loginPwd", str);
		}
		params.addParam("specServer", loginParam.specServer);
		params.addParam("operateCode", loginParam.operateCode);
		params.addParam("cfgParams", loginParam.cfgParams);

		TaltezaUtil.recordRuntimeLogBySystem("开始登录[acct:"+loginParam.loginAcct+"]","0");
		HttpRequestUtil.sendRequest(this, 0,
				params, loadingDialog, new RequestCallback() {
					@Override
					public void onSuccess(HttpResult httpResult) {
						LoginInfo info = null;
						try   
					 	{    
							// If parsing fails, info stays null and the result is marked
							// REQUEST_EXCEPTION, which relogin's success handler treats as a
							// failure.
							info =  JSON.parseObject(httpResult.jsonResult,LoginInfo.class);
					 	}    
					 	catch (Exception e)    
					 	{  
					 		httpResult.resultCode = HttpConnection.REQUEST_EXCEPTION;
					 	} 

						if(info != null){
							// The stored user info is replaced even when the server rejects the
							// login, because the return message below is read from it.
							MyApplication.setUserInfo(info.decode());
							/* 发送处理者实体类启动刷新计时器 */
		        		 	Intent intent = new Intent("action.liststartrefreshtimer");
		        		 	AssistService.this.sendBroadcast(intent);
							
							if(MyApplication.getUserInfo().getReturnMsg().success == true){	
								/* 开始接收消息 */
								TaltezaUtil.startReceiveMessage(AssistService.this);
								TaltezaUtil.recordRuntimeLogBySystem("登录完成","0");
								TaltezaUtil.updateMsgServiceNotification(AssistService.this, R.string.tx_service_notification_login_success);
								
								// Credentials are saved only on an accepted login, so relogin
								// always uses the last pair the server accepted.
								AppConfig.getInstance().setAcctPwd(loginParam.loginAcct, loginParam.loginPwd);
								AppConfig.getInstance().setAcctInfo(httpResult.jsonResult);
					
							}
							else{						
								// Shows the Chinese message when the system language is Chinese
								// and enMessage otherwise.
								TaltezaUtil.showToast(AssistService.this
										, PhoneUtil.isSystemInChinese() ? MyApplication.getUserInfo().getReturnMsg().message
												: MyApplication.getUserInfo().getReturnMsg().enMessage);						
								TaltezaUtil.recordRuntimeLogBySystem(MyApplication.getUserInfo().getReturnMsg().message,"0");
								httpResult.stopLoading();
								
							}
										
						}
						// The caller's onSuccess fires for every HTTP success, including parse
						// failures and rejected logins, so callers must inspect the result
						// themselves.
						if (callback != null)
							callback.onSuccess(httpResult);
					}
					
					@Override
					public void onException(HttpResult httpResult) {
						if (callback != null)
							callback.onException(httpResult);
					}
					@Override
					public void onCancel(HttpResult httpResult) {
						if (callback != null)
							callback.onCancel(httpResult);
					}
				}, true);
	}
	
	/**
	 * 视频组件登录
	 * @param activity
	 */
	public void VideoComponentLogin(final Activity activity){
		// Both records are needed because the web service URL below is built from fields in each.
		if(MyApplication.getUserInfo() == null || MyApplication.getUserDetailInfo() == null){
			LogUtil.d("登陆信息为空，无法进行视频组件登录操作");
			return;
		}
		
		if( MyApplication.getInstance().videoComponentinitializing){
			return;
		}
		
		// Skips when initializeResult() is non-zero and a video user is already set.
		if(appContext.initializeResult() != 0 && MyApplication.vidyoUser() !=  null){
			return ;
		}
		
		
		// Stays set until initVidyoUserInfo completes or stopVideoLogin is called; it blocks
		// re-entry and makes relogin reset the component instead of reporting it.
		MyApplication.getInstance().videoComponentinitializing = true;
		
		/** 设置请求视频组件的url */
		String vidyoServer = MyApplication.getUserDetailInfo().videoUserApiUrl;		
		String url  = "https://" + MyApplication.getUserInfo().videoUrl + vidyoServer;
		appContext.defaultWSConfig.WEB_SERVER_URL  = url;
		// The web service config must point at this URL before initVidyoUserInfo sends its
		// "myAccount" request.
		WSRequestUtil.init(appContext.defaultWSConfig);

		TaltezaUtil.updateMsgServiceNotification(this, R.string.tx_service_notification_in_init_component);
		/** 初始化视频组件 */
		ThreadUtil.syncRun(new ThreadUtil.SyncInterface<Boolean>() {
			
			@Override
			public void workThreadIsDone(Boolean result) {
				// The listener is added and login attempted only when initialize returned true.
				if(result){
					/** 添加vidyo事件 */
					appContext.getNativeInterface().addOutputEventListener(vidyoEventListener);
					/** 开始vidyo登录 */
					videoLogin();
				}
			}
			
			@Override
			public Boolean runInWorkThread() {
				/** 写入数字证书进本地 */
				CertificateManager.writeCaCertificates();
				
				/** 启动 vidyo组件 */
				boolean result = appContext.getNativeInterface().initialize(activity);
				// Both bandwidth limits are set to 6000 after initialize, whatever initialize
				// returned.
				appContext.getNativeInterface().setRecvBandwidth(6000);
				appContext.getNativeInterface().setSendBandwidth(6000);
				return result;
			}
		}).startThread();
	}
	
	/**
	 * Set once a login call is issued and cleared after a failure that is not retried or after
	 * user info loads; the monitor reads it to avoid overlapping logins.
	 */
	boolean inVideoLoginProgressing = false;
	/**
	 * 视频组件登录
	 */
	private void videoLogin(){
		if(MyApplication.getUserInfo() == null){
			LogUtil.d("执行vidyo登陆异常，平台登录信息为空，无法获取vidyo相关信息。");
			return;
		}
		// The attempt is counted even if the credential check below sends nothing.
		videoLoginTime++;
			String url  = MyApplication.getUserInfo().videoUrl;		
			String acct = MyApplication.getUserInfo().videoAcct;
			String pwd  = MyApplication.getUserInfo().videoPwd;
			LogUtil.d("开始视频组件登录：\n----------\nurl->"+url+"\nacct->"+acct+"\n----------");
			// All three values must be non-empty; otherwise no login is sent and the progress flag
			// is left unchanged.
			if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(acct) && !TextUtils.isEmpty(pwd)){
				TaltezaUtil.recordRuntimeLogBySystem("开始视频组件登录：url->"+url+",acct->"+acct,"1");
				appContext.getNativeInterface().login(url, acct, pwd);
				inVideoLoginProgressing = true;
			}

	}
	
	/**
	 * 视频组件登录事件处理
	 */
	private VidyoEventListener vidyoEventListener = new VidyoEventListener() {
		
		@Override
		public void onEvent(VidyoEvent event) {
			int errorCode;
			
			
			switch (event.event) {
			case -1000:                   // 登录成功
				TaltezaUtil.recordRuntimeLogBySystem("视频组件登录成功","1");
				// Forces the proxy only when the "vidyoProxy" preference is checked.
				if (PreferenceUtil.getSimpleCheckValue("vidyoProxy") )
					appContext.getNativeInterface().enableForceProxy(true); 
				initVidyoUserInfo();
				break;
			case -1010:                    // 登陆失败
				// For this event, params carries an Integer error code.
				errorCode = (Integer)event.params;
				if(MyApplication.getUserInfo() != null){
					String log = "video_url->"+MyApplication.getUserInfo().videoUrl
							+",video_acct->"+MyApplication.getUserInfo().videoAcct
							+",video_pwd->"+MyApplication.getUserInfo().videoPwd;
					TaltezaUtil.sendVideoLoginInfo(AssistService.this,false,videoLoginTime,""+errorCode,DESedeUtils.encode(log,MyApplication.getKeyStr()));	
				}
				TaltezaUtil.recordRuntimeLogBySystem("视频组件登录失败 errorCode->"+errorCode,"1");				 
				// Code 401 ends handling here with no retry.
				if( 401 == errorCode){
					return;
				}
				// Codes 28, 2002 and 500 retry after 4 seconds. Any other code clears the flag,
				// leaving the next login to the monitor.
				if( 28 == errorCode || 2002 == errorCode || 500 == errorCode){
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {				
							LogUtil.d("重新登录组件触发VideoLogin");						
							videoLogin();
						}
					}, 4000);				
				}
				else
				{
					inVideoLoginProgressing = false;
				}

				break;
				
			case -1001:                        // 登陆失败
				
				// This failure event always retries after 4 seconds.
				TaltezaUtil.recordRuntimeLogBySystem("视频组件登录失败 errorInfo->"+event.params,"1");			 
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						videoLogin();
					}
				}, 4000);

				break;
				
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Started only after user info loads. Every 5 seconds, unless the session has timed out, it
	 * calls videoLogin when the endpoint status is 0, no login is pending and the network is
	 * available.
	 */
	private BaseSecondAlarmTimer componentMonitor = new BaseSecondAlarmTimer()
	{

		@Override
		public void onHeartbeat(Intent intent) {
			if (MyApplication.isSessionTimeout() )
				return;
			
			/* 如果组件掉线，并且没有组件登录处理，则不断的登录，知道恢复为止 */
			if (appContext.getNativeInterface().getEndpointStatus() == 0)
			{
				
				if (inVideoLoginProgressing == false && NetStatusUtil.isNetworkAvailable(appContext))
				{
					LogUtil.d("componentMonitor触发VideoLogin");
					TaltezaUtil.recordRuntimeLogBySystem("视频组件账号已掉，开始尝试登陆","1");
					
					videoLogin();
				}
			}
		}

		@Override
		protected int setInterval() {
			return 5;
		}
		
		
	};
	

	
	/**
	 * 停止视频组件登陆
	 */
	public void stopVideoLogin() {
		// Only clears the initializing flag; pending retries and the monitor keep running.
		MyApplication.getInstance().videoComponentinitializing = false;
	}
	
	
	/**
	 * 初始化视频组件用户信息
	 */
	public void initVidyoUserInfo() {
		if( MyApplication.getUserInfo() == null)return;
		// The video account and password become the web service authorization before the
		// "myAccount" request.
		Authorization auth = new Authorization(MyApplication.getUserInfo().videoAcct, MyApplication.getUserInfo().videoPwd);
		MyApplication.getInstance().defaultWSConfig.auth = auth;
		WSRequest request = new WSRequest("myAccount");			
		WSRequestUtil.sendRequest(this,request,0,new WSRequestUtil.ResultHandler() {
			
			@Override
			public void onRequestException(Exception e) {
				LogUtil.d("请求VidyoUser信息时发生异常！");
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						initVidyoUserInfo();						
					}
				}, 2000);
			}
			
			@Override
			public void handleResult(WSResult result) {
				// An EOF exception or a missing response body is retried every 2 seconds with no
				// limit, as are the exception and empty-list cases.
				if(result.exceptionCode == WSRequestUtil.WSException.EXCEPTION_CODE_EOF || result.soapObject == null){
					LogUtil.d("请求VidyoUser信息时发生异常！");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initVidyoUserInfo();
						}
					}, 2000);
					return;
				}
				
				List<VidyoUser> data  = WSUtil.parseListObject(result.soapObject, VidyoUser.class);
				VidyoUser vidyoUser = null;
				if(data != null && !data.isEmpty()){
					// Only the first returned record is used.
					vidyoUser  = data.get(0);
				}
				
				if(vidyoUser == null){
					LogUtil.d("VidyoUser信息获取失败，尝试重新获取");
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							initVidyoUserInfo();
						}
					}, 2000);
					return;
				}
				// Success path: store the user, clear the initializing flag, report the attempt
				// count and reset it, then start the monitor.
				MyApplication.getInstance().initVidyoUserInfo(vidyoUser);
				
				
				
				/** 初始化视频组件信息成功 */
			    MyApplication.getInstance().videoComponentinitializing = false;
				TaltezaUtil.sendVideoLoginInfo(AssistService.this,true,videoLoginTime,"","");
				videoLoginTime = 0;
				TaltezaUtil.updateMsgServiceNotification(AssistService.this, R.string.tx_service_notification_init_component_succecss);
				componentMonitor.start();
				inVideoLoginProgressing = false;
				
				
				LogUtil.d("-----视频组件初始化完毕-----\nUserInfo->"+  vidyoUser.toString()+"\nLibVersion->"+appContext.getNativeInterface().getVidyoLibVersion());
			}
		});
	}
	
	
	
	@Override
	public void onDestroy() {
		// Passing null removes every pending relogin and video retry runnable.
		handler.removeCallbacksAndMessages(null);
		componentMonitor.cancel();
		if( appContext != null )
		{
			appContext.getNativeInterface().removeOutputEventListener(vidyoEventListener);
		}
		
		/** 卸载广播 */
		try
		{
			// Wrapped because unregistering a receiver that was never registered throws.
			unregisterReceiver(sessionTimeOutHandler);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
