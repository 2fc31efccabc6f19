/*
 * Holds the endpoints for the main and message servers, together with the string codes used in
 * requests. The default hosts feed the field initializers that build the http and https base
 * addresses. The setters and initURL later rebuild those addresses from a new host. It also keeps
 * fixed relative page names, query bizType codes and message type and code strings, and a client
 * code set once in the constructor. MyApplication builds one instance at startup.
 */
package com.talteza.android.videoconference.base;

import talteza.android.library.utils.PhoneUtil;

public class ServerInfo {
	/**
	 * Both default hosts end with "/", which is the same form that setServerURL produces.
	 */
	public final String defaultServerURL = "meeting.vendor.example/";
	public final String defaultMsgServerURL = "msg.vendor.example/";
	private String serverURL = defaultServerURL;
	private String msgServerURL = defaultMsgServerURL;

	// 主要服务器地址
	public String serverHttpURL = "http://" + serverURL;
	/**
	 * These initializers run before the constructor body and use the default hosts. After that
	 * they change only through setServerURL, setMsgServerURL or initURL, and findPwdURL is never
	 * rebuilt.
	 */
	public String serverHttpsURL = "https://" + serverURL;

	// 消息服务器地址
	public String msgServerHttpURL = "http://" + msgServerURL;
	public String msgServerHttpsUrl = "https://" + msgServerURL;

	// 重置密码地址
	public String findPwdURL = "http://" + defaultServerURL
			+ "pwsetapply.htm?langType=" + PhoneUtil.getPhoneLanguage();

	// 请求接口
	public final String loginAction = "loginAgent.htm";
	/**
	 * The page names have no leading slash, which matches the trailing slash kept on the server
	 * host.
	 */
	public final String searchAction = "search.htm";
	public final String sendMsgAction = "msgsend.htm";
	public final String receiveMsgAction = "msgreceive.htm";
	public final String dataprocAction = "dataproc.htm";
	public final String versionCheckAction = "versionchk.htm";
	public final String clientDownloadAction = "versiondw.htm";

	/**
	 * Set only by the constructor and final afterward.
	 */
	public final String CLIENT_CODE;// 客户端标识

	// 查询接口bizType
	// 查所有今日会议（我参与的）
	public final String bizType_meeting_today_my = "meeting_today_my";
	// 查所有今日会议（包括所有会议）
	public final String bizType_meeting_today_all = "meeting_today_all";
	// 查所有会议（我参与的）
	public final String bizType_meeting_all_my = "meeting_all_my";
	// 查所有历史会议（我参与的）
	public final String bizType_meeting_history_my = "meeting_history_my";
	// 查会议Code
	public final String bizType_meeting_query_by_invitecode = "meeting_query_by_invitecode";
	// 查所有预约会议（我参与的）
	public final String bizType_meeting_schedule_my = "meeting_schedule_my";
	// 查指定参会的会议（我参与的）
	public final String bizType_meeting_query_specify = "meeting_query_specify";

	// 查所有用户（我所在的单位、群组）
	public final String bizType_user = "user";
	// 查所有用户实时状态（我所在的单位、会议）
	public final String bizType_user_realtime = "user_realtime";
	// 查用户（我所在的单位）
	public final String bizType_user_main_my = "user_main_my";
	// 查用户（包含所有单位）
	public final String bizType_user_main_all = "user_main_all";
	// 查单位（我所在的单位）
	public final String bizType_group_main_my = "group_main_my";
	// 查群组成员
	public final String bizType_group_member = "group_member";
	// 查询群组
	public final String bizType_dept_main = "dept_main";
	// 查具体群组成员
	public final String bizType_user_group_specify = "user_group_specify";

	// 质量记录查询
	// 查Http回放流状态
	public final String bizType_replay_status = "replay_status";
	// 查录音录像文件
	public final String bizType_replay_data = "replay_data";

	// 消息模型
	public final String msgType_event = "event";
	/**
	 * Event codes that are sent under the msgType_event type.
	 */
	public final String msgCode_system_vedio_in = "e_system_vedio_in";
	public final String msgCode_system_logout = "e_system_logout";
	public final String msgCode_system_upload_log = "e_system_upload_log";
	public final String msgCode_meeting_invit_main = "e_meeting_invite_main";
	public final String msgCode_meeting_invit_answer = "e_meeting_invite_answer";
	public final String msgCode_meeting_invit_cancel = "e_meeting_invite_cancel";
	public final String msgCode_meeting_heartbeat = "e_meeting_heartbeat";
	public final String msgCode_meeting_create_thirdparty = "e_meeting_create_thirdparty";
	public final String msgCode_meeting_control_into = "e_meeting_control_into";
	public final String msgCode_meeting_control_leave = "e_meeting_control_leave";
	public final String msgCode_meeting_control_ended = "e_meeting_control_ended";
	public final String msgCode_meeting_control_mic_close = "e_meeting_control_mic_close";
	public final String msgCode_meeting_control_mic_open = "e_meeting_control_mic_open";
	public final String msgCode_meeting_control_video_close = "e_meeting_control_video_close";
	public final String msgCode_meeting_control_video_open = "e_meeting_control_video_open";
	public final String msgCode_meeting_control_speaker_close = "e_meeting_control_speaker_close";
	public final String msgCode_meeting_control_speaker_open = "e_meeting_control_speaker_open";
	public final String msgCode_meeting_control_lock_true = "e_meeting_control_lock_true";
	public final String msgCode_meeting_control_lock_false = "e_meeting_control_lock_false ";
	public final String msgCode_meeting_appointment_remind = "meeting_appointment_remind";

	/**
	 * Message type codes for system, user, group, meeting and room messages, plus a general
	 * message code.
	 */
	public final String msgCode_msg_general = "msg_general";
	public final String msgType_msg_system = "msg_system";
	public final String msgType_msg_user = "msg_user";
	public final String msgType_msg_group = "msg_group";
	public final String msgType_msg_meeting = "msg_meeting";
	public final String msgType_msg_room = "msg_room";

	/**
	 * Only CLIENT_CODE is set here; every address comes from the field initializers.
	 */
	public ServerInfo(String clientCode) {
		CLIENT_CODE = clientCode;
	}

	/**
	 * Restores both default hosts through the setters, so the derived http and https addresses are
	 * rebuilt too.
	 */
	public void initURL() {
		setServerURL(defaultServerURL);
		setMsgServerURL(defaultMsgServerURL);
	}

	public void setServerURL(String serverURL) {
		if (serverURL.endsWith("/")) {
			this.serverURL = serverURL;
		} else {
			this.serverURL = serverURL + "/";
		}
		serverHttpURL = "http://" + this.serverURL;
		serverHttpsURL = "https://" + this.serverURL;
	}

	public void setMsgServerURL(String msgServerURL) {
		// The host is used exactly as given, with no slash appended.
		this.msgServerURL = msgServerURL;

		msgServerHttpURL = "http://" + this.msgServerURL;
		msgServerHttpsUrl = "https://" + this.msgServerURL;
	}

	/**
	 * Returns the host with its trailing slash and no scheme.
	 */
	public String getServerURL() {
		return serverURL;
	}
}
