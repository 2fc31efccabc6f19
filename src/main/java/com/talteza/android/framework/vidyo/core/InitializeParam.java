/*
 * Bundles three path strings into one object; the constructor assigns them as given, with no
 * checks, so null or empty values pass through unchanged.
 */
package com.talteza.android.framework.vidyo.core;

/**
 * 通信库初始化参数，传给本地方法Construct
 */
public class InitializeParam {
	/** CA证书文件路径 */
	public String certificateFilePath;
	/** 日志目录 */
	public String logDir;
	/** 配置目录 */
	public String configDir;

	public InitializeParam(String certificateFilePath, String logDir, String configDir) {
		this.certificateFilePath = certificateFilePath;
		this.logDir = logDir;
		this.configDir = configDir;
	}
}
