/*
 * A serializable record describing the client's device, system, network and app versions, plus
 * screen size, run environment, language and time zone; every field is a public String, width and
 * height included.
 */
package com.talteza.android.videoconference.base.entity;

import java.io.Serializable;

/**
 * 客户端信息
 */
public class ClientInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String clientNum;            // 客户名称,填写单位名称
    public String deviceInfo;           // 设备类型
    public String sysInfo;              // 系统类型和版本号
    public String netInfo;              // 网络已连接类型(WIFI/3G/4G...)
    public String clientVersion;        // 客户端版本号
    public String videoVersion;         // 内置视频会议版本号
    public String videoInfo;            // 内置视频会议版本标识
    public String width;          //设备宽度
    public String height;    //设备长度
    public String runEnv;    //运行环境
    public String langType;    //用户默认语言
    public String timeZone; //用户时区
  
}
