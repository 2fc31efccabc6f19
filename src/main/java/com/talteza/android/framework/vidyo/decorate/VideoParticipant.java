/*
 * Plain mutable holder for a participant's name, mobile number and email; none of the fields is
 * checked here.
 */
package com.talteza.android.framework.vidyo.decorate;

/**
 * 加入视频的参与者，participantMobile与participantEmail至少一个有值
 */
public class VideoParticipant {
	public String participantName;
	public String participantMobile;
	public String participantEmail;
}
