/*
 * Holds one extension parameter of a message: invite, join, video and phone-access details, plus
 * an optional attachment type and URL. MessageParam's JSON constructor builds one of these per
 * array element through the JSONObject constructor here. MessageParam then reads the first
 * element's inviteCode, validTime, dataType and dataUrl. Every value stays the string as received,
 * except moderatorFlag, which is read as an Integer.
 */
package com.talteza.android.videoconference.base.entity;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

import talteza.android.library.base.BaseBean;

public class MessageParamExt implements Serializable {
	public String inviteType; // 邀请方向（0、1、2、3、4、5 用于区分消息显示等）
	public String inviteCode; // 会议邀请码
	public String inviteSrc; // 邀请来源（如 vidyoclient）
	public String inviteName; // 邀请人名称
	/**
	 * MessageParam parses this with Integer.valueOf and multiplies it by 1000, so it must be whole
	 * seconds written as decimal text.
	 */
	public String validTime; // 邀请剩余有效时间（单位：秒）
	public String joinCode; // 会议入会码
	public String joinMode; // 会议入会方式（0：视频、1：语音）
	public String videoId; // 视频标识（登陆ID或终端视频号或显示名称）
	public String videoExnum; // 视频分机号
	public String videoPwd; // 视频入会密码
	public String videoTag; // 视频接入标识
	public String videoAddr; // 视频ip地址

	public String spmTag; // 电话接入标识
	public String answerType; // 应答标记（0:拨号，1:回拨，2:呼叫）

	public String opStatus; // 邀请操作时状态
	public String opNum; // 邀请号码（视频号或电话号码）
	public String opDesc; // 邀请描述（视频名称/姓名/电话描述）
	public String opCode; // 邀请操作代码（ regist/inmeet/over ）
	public String clientType; // 客户端类型（IPC、PC、WEB、IPHONE、IPAD、ANDROID、WIN、MAC、HTML5）
	public String netInfo; // 网络信息描述（网络描述）
	public String netQuality; // 网络质量（网络质量，0-100）

	/**
	 * The JSON constructor never fills this, so it stays null unless it is set directly.
	 */
	public List<MessageParamExtData> extDatas; // 附加内容列表（格式：[{'dataType':'w2l|file','dataDesc':'Word
												// to
												// List','dataUrl':'代码编号'},...]）
	// 会议类型(audiovideo:视频、audio:语音)
	public String meetingMode;
	// 0-3 0:无操作 1：同意 2：拒绝 3：已离开
	public Integer moderatorFlag;

	// 消息内容包括返回 附件的地址 dataType dataUrl
	public String dataType;
	public String dataUrl;

	public MessageParamExt() {
	}

	//objects JSONObject用于转换时使用
	public MessageParamExt(JSONObject jsonObject) {
		super();
		inviteType = jsonObject.getString("inviteType");
		inviteCode = jsonObject.getString("inviteCode");
		inviteSrc = jsonObject.getString("inviteSrc");
		inviteName = jsonObject.getString("inviteName");
		validTime = jsonObject.getString("validTime");
		joinCode = jsonObject.getString("joinCode");
		joinMode = jsonObject.getString("joinMode");
		videoId = jsonObject.getString("videoId");
		videoExnum = jsonObject.getString("videoExnum");
		videoPwd = jsonObject.getString("videoPwd");
		videoTag = jsonObject.getString("videoTag");
		spmTag = jsonObject.getString("spmTag");

		answerType = jsonObject.getString("answerType");

		// getInteger returns null for an absent key, which is why the field is an Integer rather
		// than an int.
		moderatorFlag = jsonObject.getInteger("moderatorFlag");
		meetingMode = jsonObject.getString("meetingMode");
		dataType = jsonObject.getString("dataType");
		dataUrl = jsonObject.getString("dataUrl");
	}

	/**
	 * videoAddr, meetingMode, moderatorFlag, dataType and dataUrl are not included, so log lines
	 * built from this omit them.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MessageParamExt{");
		sb.append("inviteType='").append(inviteType).append('\'');
		sb.append(", inviteCode='").append(inviteCode).append('\'');
		sb.append(", inviteSrc='").append(inviteSrc).append('\'');
		sb.append(", inviteName='").append(inviteName).append('\'');
		sb.append(", validTime='").append(validTime).append('\'');
		sb.append(", joinCode='").append(joinCode).append('\'');
		sb.append(", joinMode='").append(joinMode).append('\'');
		sb.append(", videoId='").append(videoId).append('\'');
		sb.append(", videoExnum='").append(videoExnum).append('\'');
		sb.append(", videoPwd='").append(videoPwd).append('\'');
		sb.append(", videoTag='").append(videoTag).append('\'');
		sb.append(", spmTag='").append(spmTag).append('\'');
		sb.append(", answerType='").append(answerType).append('\'');
		sb.append(", opStatus='").append(opStatus).append('\'');
		sb.append(", opNum='").append(opNum).append('\'');
		sb.append(", opDesc='").append(opDesc).append('\'');
		sb.append(", opCode='").append(opCode).append('\'');
		sb.append(", clientType='").append(clientType).append('\'');
		sb.append(", netInfo='").append(netInfo).append('\'');
		sb.append(", netQuality='").append(netQuality).append('\'');
		sb.append(", extDatas=").append(extDatas);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * 作用描述：附加内容列表（格式：[{'dataType':'w2l|file','dataDesc':'Word
	 * to List','dataUrl':'代码编号'},...]
	 *
	 */
	public class MessageParamExtData extends BaseBean {
		/**
		 * Being a non-static inner class, each instance needs an enclosing MessageParamExt to be
		 * created.
		 */
		private static final long serialVersionUID = 1L;
		public String dataType; // 附件类型（w2l-Word_To_List、file-文件下载）
		public String dataDesc; // 附件描述（Word to List、名称+大小）
		public String dataUrl; // 附件访问地址（代码识别编号/文件下载路径）
	}
}
