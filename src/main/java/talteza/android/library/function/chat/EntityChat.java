/*
 * Plain chat message record extending BaseBean: public fields hold message ids, sending and
 * receiving users or groups, type, code, params, title, content, priority, feedback flag and times
 * as Long values.
 */
package talteza.android.library.function.chat;

import talteza.android.library.base.BaseBean;

/**
 * 聊天消息实体
 */
public class EntityChat extends BaseBean {

	private static final long serialVersionUID = 1L;
	public String id;
	public Long msgTime;
	public Long readLastTime;
	public String fromUserId;
	public String fromDesc;
	public String toUserId;
	public String msgType;
	public String msgCode;
	public String msgParams;
	public String msgTitle;
	public String msgContent;
	public String msgId;
	public String msgPriority;
	public String feedbackFlag;
	public String fromGroupId;
	public String fromGroupType;
	public String toGroupId;
	public String toGroupType;

}
