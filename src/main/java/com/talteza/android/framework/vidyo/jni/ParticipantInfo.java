/*
 * Mutable name and uri pair for one participant; toString prints both values unquoted.
 */
package com.talteza.android.framework.vidyo.jni;

/**
 * 参会人信息（由本地库填充）
 */
public class ParticipantInfo {

    public String name;
    public String uri;

    @Override
    public String toString() {
        return "ParticipantInfo{" +
                "name=" + name +
                ", uri=" + uri +
                '}';
    }
}
