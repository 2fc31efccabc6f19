/*
 * Reads a room's URL, lock state and PIN flag from a SOAP user object, using the BaseSoapBean
 * helpers getChildSoapObject, getString and getBoolean.
 */
package com.talteza.android.framework.vidyo.entity;

import org.ksoap2.serialization.SoapObject;

import talteza.android.library.net.webservice.BaseSoapBean;

/**
 * <p>vidyo用户房间的模式（VidyoUser中的RoomMode节点）</p>
 */
public class RoomMode extends BaseSoapBean {

	private static final long serialVersionUID = 1L;
	/** 房间地址 */
	public String roomURL;
	/** 房间是否已锁定 */
	public boolean isLocked;
	/** 房间是否设置了PIN */
	public boolean hasPIN;

	public RoomMode(SoapObject userSoap) {
		super(userSoap);
	}

	@Override
	public void initBySoap(SoapObject userSoap) {
		// The fields are read from the nested RoomMode node and not from userSoap itself, so
		// callers pass the whole user object.
		SoapObject mode = getChildSoapObject(userSoap, "RoomMode");
		roomURL = getString(mode, "roomURL");
		isLocked = getBoolean(mode, "isLocked");
		hasPIN = getBoolean(mode, "hasPIN");
	}

	@Override
	public String toString() {
		return "RoomMode [roomURL=" + roomURL + ", isLocked=" + isLocked + ", hasPIN=" + hasPIN + "]";
	}
}
