/*
 * Application base that holds the VidyoHelper singleton and loads the native library on creation.
 * Nearly every other method forwards to that helper. initVidyoUserInfo also broadcasts
 * ACTION_VIDEO_COMPONENT_INIT_SUCCESS once the user has been stored.
 */
package com.talteza.android.framework.vidyo.core;

import android.annotation.TargetApi;
import android.content.Intent;

import com.vidyo.VidyoClientLib.LmiAndroidAppJni;
import com.talteza.android.framework.vidyo.entity.VidyoUser;

import java.io.File;

import talteza.android.library.global.BaseApplication;

public class BaseVidyoApplication extends BaseApplication {

	public static final String ACTION_VIDEO_COMPONENT_INIT_SUCCESS 	= "action_init_video_component";
	
	public boolean isInRenderActivity = false;
	public VidyoHelper vidyoHelper;
	
	@TargetApi(9)
	@Override
	public void onCreate() {
		super.onCreate();
		// The helper must be assigned before initNativeLibrary, which delegates to it.
		vidyoHelper = VidyoHelper.getInstance();
		initNativeLibrary();
	}
	
	
	public static BaseVidyoApplication getInstance() {
		// Works only when the app's Application class extends this one; otherwise the cast throws
		// ClassCastException.
		return (BaseVidyoApplication) globalContext;
	}
	
	public boolean vidyoInitSuccess() {
		// Reads the nested helper fields directly; no initialisation is triggered here.
		return vidyoHelper.mCoreInterface.mVidyoCoreInterface.vidyoInitSuccess;
	}
	
	public long initializeResult() {
		return vidyoHelper.mCoreInterface.mVidyoCoreInterface.initializeResult;
	}

	public static VidyoUser vidyoUser(){
		return VidyoHelper.vidyoUser();
	}
	
	public void initNativeLibrary() {
		vidyoHelper.initNativeLibrary();
	}
	
	
	public ICoreInterface<Long> getNativeInterface() {
		return vidyoHelper.getNativeInterface();
	}

	
	public LmiAndroidAppJni getVidyoJniInterface(){
		return vidyoHelper.getVidyoJniInterface();
	}
	
	/**
	 * 初始化参数
	 */
	public InitializeParam getInitializeParam() {
		return vidyoHelper.getInitializeParam();
	}
	
	
	public void createInitializeParamObject(String serverIP) {
		vidyoHelper.createInitializeParamObject(this, serverIP);
	}

	/**
	 * 获取日志文件
	 */
	public File[] getVidyoLogs() {
		return vidyoHelper.getVidyoLogs();
	}

	@Override
	public void saveException(Throwable ex) {
		super.saveException(ex);
	}


	/**
	 * 初始化本地用户信息，并发送初始化完成的广播
	 */
	public void initVidyoUserInfo(VidyoUser user) {
		vidyoHelper.initVidyoUserInfo(user);
		// The broadcast is sent after the user is stored, so receivers reacting to it can already
		// read vidyoUser().
		sendBroadcast(new Intent(ACTION_VIDEO_COMPONENT_INIT_SUCCESS));
	}
	
	/**
	 * 重置Vidyo必要信息
	 */
	public void resetVidyo() {
		vidyoHelper.resetVidyo();
	}
	
	public static String getEntityID() {
		return VidyoHelper.getEntityID();
	}
}
