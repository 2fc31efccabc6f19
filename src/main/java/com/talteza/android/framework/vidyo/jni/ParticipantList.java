/*
 * Holds a participant count next to the list of entries. The two are separate fields, and nothing
 * here keeps the count equal to the list size.
 */
package com.talteza.android.framework.vidyo.jni;

import java.util.List;

/**
 * 参会人列表（由本地库填充）
 */
public class ParticipantList {

    public int numParticipants;
    public List<ParticipantInfo> participantInfos;

    @Override
    public String toString() {
        return "ParticipantList{" +
                "numParticipants=" + numParticipants +
                ", participantInfos=" + participantInfos +
                '}';
    }
}
