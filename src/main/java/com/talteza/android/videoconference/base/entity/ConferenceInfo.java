/*
 * A conference entry whose public fields are filled from outside, with helpers that read them.
 * getState turns the string dataStatus into a number, which meetingInProgress and getStateString
 * then use. isModerator checks the current user against the moderator fields. decode decrypts
 * videoPwd once with the logged-in user's key, changing the instance in place and returning it so
 * calls can be chained.
 */
package com.talteza.android.videoconference.base.entity;

import android.content.Context;
import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.utils.DESedeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import talteza.android.library.base.BaseBean;
import talteza.android.library.utils.LogUtil;

/**
 * 视频会议实体类
 */
public class ConferenceInfo extends BaseBean {
	private static final long serialVersionUID = 1L;
	public String dataClfy;// 会议、直播、课程、存档 等类型
	/* 目录编号Ｉｄ */
	public int dataId;
	/* 关联数据ｉｄ */
	public int dataRelateId;
  /*目录类型Ｃｏｄｅ */
  public String dataType;
  /*目录模式Ｃｏｄｅ */
  public String dataMode;
  /*目录名称 */
  public String dataName;
  /*目录别名 预留使用*/
  public String dataAlias;
  /*目录内容 预留使用*/
  public String dataContent;
  /*目录代码 */
  public String dataCode;
  /*目录标签Ｉｎｆｏ */
  public String dataLabel;
  /*目录描述Ｉｎｆｏ */
  public String dataDesc;
  /*开始时间String */
  public String startTimeStr;
  /*开始时间 */
  public long startTime;
  /*结束时间String */
  public String endTimeStr;
  /*结束时间 */
  public long endTime;
  /*状态 */
  public String dataStatus;
  public String videoStatus;
  public String videoId;
  public String videoCode;
  public String videoPwd;
  public String password1;// 直播密码
  public String videoInfo;
	public String guestUrl;  // 对外接口--主持人码

	public long joinStartTime;
	public String joinStartTimeStr;

	public String moderatorIds;			// 主持人id列表
	public String moderatorInfo;		// 主持人信息列表
	public String moderatorFlag;		// 1:我是主持人
	public String moderatorDesc;		// 主持人信息描述

	public int memberNum;			// 已参加成员数
	public int memberMax;				// 允许同时参加的最大成员数

	public int pwdFlag;				// 0:没有密码;1:有密码,需要输入密码
	public int confirmFlag;				// 0:未确认，1:已确认（直播/课程）
	public String joinMode;				// 下回参加时的加入方式(全屏/窗口模式)，1:窗口模式;2:全屏模式

	public long createTime;										// 创建时间

	/**
	 * Records that decode has already decrypted videoPwd for this instance.
	 */
	private AtomicBoolean initialized=new AtomicBoolean(false);

	public int getState(){
		// -3 is the fallback when dataStatus is null or not a number, since Integer.valueOf throws
		// NumberFormatException in both cases; for example, "2" gives 2 and "abc" gives -3.
		int state = -3;
		try{
			state = Integer.valueOf(dataStatus);
		}catch (NumberFormatException e){

		}
		return state;
	}

	public boolean meetingInProgress(){
		return getState()==2;
	}

	public boolean isMeeting() {
		return "meeting".equals(dataClfy);
	}

	/**
	 * Maps the state code to display text; any code not listed, including the -3 fallback, gives
	 * an empty string.
	 */
	public String getStateString(Context context){
		int state = getState();
		String str = "";
		switch (state){
			case 0: //未开始

				str =  context.getString(R.string.tx_conference_state_not_start);
				break;
			case 1: //已结束

				str = context.getString(R.string.tx_conference_state_completed);
				break;
			case 2: //进行中
				str = context.getString(R.string.tx_conference_state_underway);
				break;
			case -1: //已取消
				str = context.getString(R.string.tx_conference_state_canceled);
				break;

			case 10: //空闲
				str = context.getString(R.string.tx_conference_state_free);
				break;
			case 11:
				str = context.getString(R.string.tx_conference_state_someone);
				break;

			case -2:    //未接听
				str = "未接听";
				break;

			case 16:  //已满
				str = "已满";
				break;
		}
		return str;
	}

	public boolean isHaveVideoPwd() {
		return !TextUtils.isEmpty(videoPwd);
	}

	public boolean needPassword(){
		return pwdFlag==1;
	}
	/**
	 * A moderatorFlag of "1" returns true at once. Otherwise moderatorIds is split on runs of
	 * non-digits, so "12, 34;56" becomes 12, 34 and 56, and a user id of 34 matches. A leading
	 * separator produces an empty first piece, which never equals a number string.
	 */
	public boolean isModerator(){
		int _myId = MyApplication.getUserID();
		if ("1".equals(moderatorFlag)) return true;
		if (TextUtils.isEmpty(moderatorIds)) return false;
		for (String id : moderatorIds.split("\\D+")) {
			if (id.equals(""+_myId)) return true;
		}
		return false;
	}



	@Override
	public String toString() {
		return "ConferenceInfo{" +
				"dataClfy='" + dataClfy + '\'' +
				", dataId=" + dataId +
				", dataRelateId=" + dataRelateId +
				", dataType='" + dataType + '\'' +
				", dataMode='" + dataMode + '\'' +
				", dataName='" + dataName + '\'' +
				", dataAlias='" + dataAlias + '\'' +
				", dataContent='" + dataContent + '\'' +
				", dataCode='" + dataCode + '\'' +
				", dataLabel='" + dataLabel + '\'' +
				", dataDesc='" + dataDesc + '\'' +
				", startTimeStr='" + startTimeStr + '\'' +
				", startTime=" + startTime +
				", endTimeStr='" + endTimeStr + '\'' +
				", endTime=" + endTime +
				", joinStartTimeStr='" + joinStartTimeStr + '\'' +
				", joinStartTime=" + joinStartTime +
				", joinMode='" + joinMode + '\'' +
				", moderatorFlag='" + moderatorFlag + '\'' +
				", moderatorIds='" + moderatorIds + '\'' +
				", moderatorInfo='" + moderatorInfo + '\'' +
				", moderatorDesc='" + moderatorDesc + '\'' +
				", pwdFlag=" + pwdFlag +
				", confirmFlag=" + confirmFlag +
				", memberNum=" + memberNum +
				", memberMax=" + memberMax +
				", createTime=" + createTime +
				", guestUrl='" + guestUrl + '\'' +
				", dataStatus='" + dataStatus + '\'' +
				", videoStatus='" + videoStatus + '\'' +
				", videoId='" + videoId + '\'' +
				", videoPwd='" + videoPwd + '\'' +
				", videoInfo='" + videoInfo + '\'' +
				", initialized=" + initialized +
				'}';
	}

	/**
	 * 解密部分参数(videoPwd)
	 */
	public ConferenceInfo decode(){
		// Returns null rather than this when no user is logged in, so chained calls must check the
		// result.
		if (MyApplication.getUserInfo() == null) return null;
		String secode = MyApplication.getUserInfo().keyStr;
		// An empty key returns before the flag is set, so a later call made once the key exists
		// can still decrypt.
		if (TextUtils.isEmpty(secode)){
			LogUtil.d("secode码为空，无法解码部分属性");
			return this;
		}
		// compareAndSet lets only the first call through, even across threads, so videoPwd is
		// never decrypted twice.
		if (!initialized.compareAndSet(false,true)) return this;
		if (!TextUtils.isEmpty(videoPwd)){
			videoPwd = DESedeUtils.decode(videoPwd, secode);
		}
		return this;
	}
}
