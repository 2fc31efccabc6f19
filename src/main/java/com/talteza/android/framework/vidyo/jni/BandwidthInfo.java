/*
 * A plain holder of available and actual bandwidth figures, split by direction and by video, audio
 * and application traffic. The two getters work out the actual send and receive totals from their
 * parts instead of returning the stored Max fields, which toString prints as stored.
 */
package com.talteza.android.framework.vidyo.jni;

public class BandwidthInfo {

    public int AvailSendBwVideo;
    public int AvailSendBwAudio;
    public int AvailSendBwApplication;
    public int AvailSendBwMax;

    public int ActualSendBwVideo;
    public int ActualSendBwAudio;
    public int ActualSendBwApplication;
    public int ActualSendBwMax;

    public int AvailRecvBwVideo;
    public int AvailRecvBwAudio;
    public int AvailRecvBwApplication;
    public int AvailRecvBwMax;

    public int ActualRecvBwVideo;
    public int ActualRecvBwAudio;
    public int ActualRecvBwApplication;
    public int ActualRecvBwMax;



    /**
     * Sums the three receive parts. Video 500, audio 64 and application 0 give 564, whatever
     * ActualRecvBwMax holds.
     */
    public int getActualRecvBwMax(){
        return ActualRecvBwVideo + ActualRecvBwAudio + ActualRecvBwApplication;
    }

    /**
     * Same sum for the send side; no such getter exists for the available values.
     */
    public int getActualSendBwMax(){
        return ActualSendBwVideo + ActualSendBwAudio + ActualSendBwApplication;
    }


    @Override
    public String toString() {
        return "BandwidthInfo{" +
                "AvailSendBwVideo=" + AvailSendBwVideo +
                ", AvailSendBwAudio=" + AvailSendBwAudio +
                ", AvailSendBwApplication=" + AvailSendBwApplication +
                ", AvailSendBwMax=" + AvailSendBwMax +
                ", ActualSendBwVideo=" + ActualSendBwVideo +
                ", ActualSendBwAudio=" + ActualSendBwAudio +
                ", ActualSendBwApplication=" + ActualSendBwApplication +
                ", ActualSendBwMax=" + ActualSendBwMax +
                ", AvailRecvBwVideo=" + AvailRecvBwVideo +
                ", AvailRecvBwAudio=" + AvailRecvBwAudio +
                ", AvailRecvBwApplication=" + AvailRecvBwApplication +
                ", AvailRecvBwMax=" + AvailRecvBwMax +
                ", ActualRecvBwVideo=" + ActualRecvBwVideo +
                ", ActualRecvBwAudio=" + ActualRecvBwAudio +
                ", ActualRecvBwApplication=" + ActualRecvBwApplication +
                ", ActualRecvBwMax=" + ActualRecvBwMax +
                '}';
    }
}
