/*
 * Wraps a list of shared-window entries; toString delegates to the list's own toString and prints
 * "null" when the list is unset.
 */
package com.talteza.android.framework.vidyo.jni;

import java.util.List;

/**
 * 窗口共享列表（由本地库填充）
 */
public class WindowShareList {

    public List<WindowShareInfo> windowShareInfos;

    @Override
    public String toString() {
        return "WindowShareList{" +
                "windowShareInfos=" + windowShareInfos +
                '}';
    }
}
