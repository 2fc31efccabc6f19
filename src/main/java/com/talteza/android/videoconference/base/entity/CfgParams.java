/*
 * Holds configuration values as public fields, mostly strings, and works out from them which phone
 * number to use for the user.
 */
package com.talteza.android.videoconference.base.entity;

import android.text.TextUtils;

import talteza.android.library.base.BaseBean;

/**
 * 配置参数
 */
public class CfgParams extends BaseBean {

	private static final long serialVersionUID = 1L;
	// 通用信息
	public String sysEnglishName;
	public String sysName;
	public String sysTimeZone;
	public String productName;
	public String productEnName;
	public String emailAddr; // 用户的邮箱

	public String imageInfo; // 单位的logo
	public String mobilePrior; // 是否优先使用手机号
	public String contactInfo; // 用户的手机号
	public String deptInfo;
	public String mobileNum; // 优先使用的手机号
	public String userName;
	public String userEnName;

	public int replayFlag; // 1:表示会议录制回放可以查询
	public String logo_small;
	public String logo_main;
	public String logo_large;
	// 视频会议相关信息
	public String videoMode; // 视频会议模式
	public String videoAdminApiUrl;
	public String videoUserApiUrl;
	public String videoGuestApiUrl;
	public String videoRexnum;
	public String videoRpwd;
	public String videoRid;
	public String bizMode;
	public String costMode;

	public String paramsStr;
	
	/**
	 * A null or empty mobilePrior, or exactly "1", means the phone comes first; any other value,
	 * such as "0", gives false.
	 */
	public boolean mobilePrior(){
		return TextUtils.isEmpty(mobilePrior)|| "1".equals(mobilePrior);
	}

	/**
	 * Returns mobileNum only when the phone-first rule holds and mobileNum is non-empty; for
	 * example, mobilePrior null with mobileNum "" falls back to contactInfo.
	 */
	public String getPriorNum() {
		return (mobilePrior() && !TextUtils.isEmpty(mobileNum))?mobileNum:contactInfo;
	}
}
