/*
 * Pairs a remote application URI with the sharing participant's display name; both fields are
 * public and mutable, and toString prints them.
 */
package com.talteza.android.framework.vidyo.jni;

/**
 * 窗口共享信息（由本地库填充，participantName由CoreInterfaceImpl按uri补全）
 */
public class WindowShareInfo {

    public String remoteAppUri;
    public String participantName;

    @Override
    public String toString() {
        return "WindowShareInfo{" +
                "remoteAppUri=" + remoteAppUri +
                ", participantName=" + participantName +
                '}';
    }
}
