/*
 * Serializable value with four String fields, size and force flag included, so any numeric meaning
 * is applied by callers, as in the "1" comparison in AppUpdateWindow; toString prints each field
 * quoted.
 */
package com.talteza.android.videoconference.base.entity;

import java.io.Serializable;

/**
 * 客户端版本信息（版本检测接口resultList中的一项）
 */
public class ClientVersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downCode; // 下载编号，为空表示无新版本
	public String fileName; // 安装包文件名
	public String fileSize; // 安装包大小（字节）
	public String forceFlag; // 是否强制更新（"1"：强制）

	@Override
	public String toString() {
		return "ClientVersionInfo{downCode='" + downCode + "', fileName='" + fileName + "', fileSize='" + fileSize
				+ "', forceFlag='" + forceFlag + "'}";
	}
}
