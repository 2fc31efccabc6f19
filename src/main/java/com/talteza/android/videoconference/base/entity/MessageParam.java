/*
 * Carries one chat or notification message. It is built from a fastjson JSONObject or through
 * setters, and getEntity() converts it into the library's EntityChat for the chat layer. Extension
 * parameters live in msgParams, and only the first element is consulted for the invite code, the
 * file title and the validity checks. Validity is computed from msgTime and readLastTime: the gap
 * between them is treated as time spent on the server and is subtracted from the first parameter's
 * validTime seconds.
 */
package com.talteza.android.videoconference.base.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import talteza.android.library.function.chat.EntityAdapter;
import talteza.android.library.function.chat.EntityChat;

public class MessageParam implements Serializable, EntityAdapter<EntityChat> {

	public int id; // 消息_id
	public String msgId; // 消息ID
	public Long msgTime; // 消息发送时间
	public String msgType; // 消息类型

	public String msgCode; // 消息主编码
	/**
	 * The default "10" applies only to the no-argument constructor; the JSON constructor
	 * overwrites it.
	 */
	public String msgPriority = "10"; // 消息优先级
	public String msgTitle; // 消息标题

	public String msgContent; // 消息内容
	public List<MessageParamExt> msgParams; // 消息扩展参数（根据msgType和msgCode区分具体参数）

	public String fromGroupType; // 消息发送来源组类型
	public String fromGroupId; // 消息发送来源组标识
	public String fromUserId; // 消息发送来源用户标识
	public String fromDesc; // 消息发送来源描述
	public String toGroupType; // 消息发送目标组类型
	public String toGroupId; // 消息发送目标组标识
	public String toUserId; // 消息发送目标用户标识

	/**
	 * As with msgPriority, the JSON constructor replaces this default, with null when the key is
	 * absent.
	 */
	public String feedbackFlag = "0"; // 消息反馈标记（0-不需要、1-需要反馈到服务）
	public Long readLastTime; // 本地最后一次阅读时间
	public Long syncTime; // 服务同步时间

	/**
	 * 无参构造函数
	 */
	public MessageParam() {
	}

	/**
	 * 从 JSONObject 转换
	 *
	 * @param jsonObject
	 */
	public MessageParam(JSONObject jsonObject) {
		super();
		msgId = jsonObject.getString("msgId");
		msgType = jsonObject.getString("msgType");
		// getLong yields a Long that is null when the key is absent; the time helpers below check
		// for that null.
		msgTime = jsonObject.getLong("msgTime");
		readLastTime = jsonObject.getLong("readLastTime");
		syncTime = jsonObject.getLong("syncTime");

		msgCode = jsonObject.getString("msgCode");
		// A missing key leaves msgPriority null rather than "10".
		msgPriority = jsonObject.getString("msgPriority");
		msgTitle = jsonObject.getString("msgTitle");

		msgContent = jsonObject.getString("msgContent");

		fromGroupType = jsonObject.getString("fromGroupType");
		fromGroupId = jsonObject.getString("fromGroupId");
		fromUserId = jsonObject.getString("fromUserId");
		fromDesc = jsonObject.getString("fromDesc");
		toGroupType = jsonObject.getString("toGroupType");
		toGroupId = jsonObject.getString("toGroupId");
		toUserId = jsonObject.getString("toUserId");

		feedbackFlag = jsonObject.getString("feedbackFlag");

		JSONArray jsonArray = jsonObject.getJSONArray("msgParams");
		// A missing or empty array returns early, which leaves msgParams null and msgTitle as
		// received.
		if (jsonArray == null || jsonArray.isEmpty()) {
			return;
		}
		msgParams = new ArrayList<MessageParamExt>();
		for (int i = 0; i < jsonArray.size(); i++) {
			msgParams.add(new MessageParamExt(jsonArray.getJSONObject(i)));
		}
		// The match is case-sensitive, so "file" does not match. For a first parameter with
		// dataType "File" and dataUrl "a/b.pdf", the title becomes "File,a/b.pdf".
		if (msgParams != null && !msgParams.isEmpty() && "File".equals(msgParams.get(0).dataType)) {
			msgTitle = msgParams.get(0).dataType + "," + msgParams.get(0).dataUrl;
		}
	}

	/**
	 * Passing null keeps the current list; otherwise the list is replaced by a new one holding
	 * just this element.
	 */
	public void setMsgParams(MessageParamExt msgParams) {
		if (msgParams != null) {
			this.msgParams = new ArrayList<MessageParamExt>();
			this.msgParams.add(msgParams);
		}
	}

	@Override
	public String toString() {
		return "MessageParam [msgId=" + msgId + ", msgType=" + msgType
				+ ", msgCode=" + msgCode + ", msgPriority=" + msgPriority
				+ ", msgTitle=" + msgTitle + ", msgContent=" + msgContent
				+ ", msgParams=" + msgParams + ", fromGroupType="
				+ fromGroupType + ", fromGroupId=" + fromGroupId
				+ ", fromUserId=" + fromUserId + ", fromDesc=" + fromDesc
				+ ", toGroupType=" + toGroupType + ", toGroupId=" + toGroupId
				+ ", toUserId=" + toUserId + ", feedbackFlag=" + feedbackFlag
				+ "]";
	}

	/**
	 * id and syncTime are not copied. msgParams is stored as a JSON array string and left unset
	 * when null.
	 */
	@Override
	public EntityChat getEntity() {
		EntityChat entityChat = new EntityChat();
		entityChat.msgId = msgId;
		entityChat.msgTime = msgTime;
		entityChat.msgType = msgType;
		entityChat.msgContent = msgContent;
		entityChat.msgTitle = msgTitle;
		entityChat.msgCode = msgCode;
		entityChat.msgPriority = msgPriority;
		if (msgParams != null) {
			String jsonString = JSONArray.toJSONString(msgParams);
			entityChat.msgParams = jsonString;
		}
		entityChat.feedbackFlag = feedbackFlag;
		entityChat.readLastTime = readLastTime;

		entityChat.fromUserId = fromUserId;
		entityChat.fromGroupId = fromGroupId;
		entityChat.fromGroupType = fromGroupType;
		entityChat.fromDesc = fromDesc;
		entityChat.toUserId = toUserId;
		entityChat.toGroupId = toGroupId;
		entityChat.toGroupType = toGroupType;
		return entityChat;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public Long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Long msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getMsgPriority() {
		return msgPriority;
	}

	public void setMsgPriority(String msgPriority) {
		this.msgPriority = msgPriority;
	}

	public String getMsgTitle() {
		return msgTitle;
	}

	public void setMsgTitle(String msgTitle) {
		this.msgTitle = msgTitle;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public List<MessageParamExt> getMsgParams() {
		return msgParams;
	}

	public void setMsgParams(List<MessageParamExt> msgParams) {
		this.msgParams = msgParams;
	}

	public String getFromGroupType() {
		return fromGroupType;
	}

	public void setFromGroupType(String fromGroupType) {
		this.fromGroupType = fromGroupType;
	}

	public String getFromGroupId() {
		return fromGroupId;
	}

	public void setFromGroupId(String fromGroupId) {
		this.fromGroupId = fromGroupId;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromDesc() {
		return fromDesc;
	}

	public void setFromDesc(String fromDesc) {
		this.fromDesc = fromDesc;
	}

	public String getToGroupType() {
		return toGroupType;
	}

	public void setToGroupType(String toGroupType) {
		this.toGroupType = toGroupType;
	}

	public String getToGroupId() {
		return toGroupId;
	}

	public void setToGroupId(String toGroupId) {
		this.toGroupId = toGroupId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getFeedbackFlag() {
		return feedbackFlag;
	}

	public void setFeedbackFlag(String feedbackFlag) {
		this.feedbackFlag = feedbackFlag;
	}

	public Long getReadLastTime() {
		return readLastTime;
	}

	public void setReadLastTime(Long readLastTime) {
		this.readLastTime = readLastTime;
	}

	/**
	 * 获取会议邀请码
	 */
	public String getInvitCode() {
		// Only the first parameter is read; any other elements are ignored here.
		if (msgParams != null && !msgParams.isEmpty()) {
			return msgParams.get(0).inviteCode;
		}
		return null;
	}

	/**
	 * 获取消息服务上停留的时间
	 */
	public long getServerStayTime() {
		// With msgTime 1000 and readLastTime 21000, the stay is 20000 ms; if either value is
		// missing, the stay is 0.
		if (msgTime != null && readLastTime != null) {
			return (readLastTime - msgTime);
		}
		return 0;
	}

	/**
	 * 获取消息的剩余有效时长（毫秒为单位）
	 */
	public long getResidueValidTime() {
		// 没有validTime字段时剩余时长为0
		if (msgParams == null || msgParams.isEmpty() || TextUtils.isEmpty(msgParams.get(0).validTime)) {
			return 0;
		} else {
			// validTime must be decimal text, or Integer.valueOf throws NumberFormatException; the
			// multiplication runs in int before the result widens to long. With validTime "60" and
			// a stay of 20000, the result is 60000 - 20000 - 5000 = 35000; a negative result is
			// clamped to 0.
			long residueValidTime = Integer.valueOf(msgParams.get(0).validTime) * 1000 - getServerStayTime() - 5 * 1000;
			return residueValidTime >= 0 ? residueValidTime : 0;
		}
	}

	/**
	 * 验证消息是否有效（以 validTime 为准）
	 */
	public boolean isValidMsg() {
		// A message with no validTime counts as invalid.
		if (msgParams == null || msgParams.isEmpty() || TextUtils.isEmpty(msgParams.get(0).validTime)) {
			return false;
		} else {
			// 多给3秒的余量
			int validTime = Integer.valueOf(msgParams.get(0).validTime) * 1000;
			// With validTime "60" and a stay of 20000, 23000 < 60000 gives true; any stay of 57000
			// or more gives false. Because this check keeps a 3 s margin and getResidueValidTime a
			// 5 s one, a stay of 56000 is valid here while the residue is already 0.
			return getServerStayTime() + 3 * 1000 < validTime;
		}
	}
}
