/*
 * Result envelope of a server exchange: a success flag, result code, description, count and
 * payload string, plus messages. LoginInfo parses it from returnMsg.
 */
package com.talteza.android.videoconference.base.entity;

import talteza.android.library.base.BaseBean;

/**
 * 交互返回封装对象
 *
 */
public class ReturnMsg extends BaseBean {
	private static final long serialVersionUID = 1L;
	public boolean success;
	public String resultCode;
	public String resultDesc;
	public int resultCount;
	//转换后对象
	public String resultObj;
	//平台返回的消息
	public String message;
	public String enMessage;

	public ReturnMsg() {
		super();
		// resultCode stays "unknown" unless the parsed data supplies one, and success stays false.
		resultCode = "unknown";//默认为未知状态
	}
}
