/*
 * A contact or room entry read from a SOAP response and ranked for list display. initBySoap copies
 * named properties from the SoapObject, with key casing that differs from field to field, and
 * builds roomMode from the same object. initComparableField sets a rank from the entity type, the
 * global current user, presence and contact membership, and compareTo orders by that rank string.
 * The rank must be set before sorting; until then every entry keeps the default "8".
 */
package com.talteza.android.framework.vidyo.entity;

import com.talteza.android.framework.vidyo.core.BaseVidyoApplication;

import org.ksoap2.serialization.SoapObject;

import talteza.android.library.net.webservice.BaseSoapBean;
import talteza.android.library.net.webservice.WSComparable;
import talteza.android.library.utils.LogUtil;

/**
 * <p>vidyo用户信息</p>
 */
public class VidyoUser extends BaseSoapBean implements WSComparable<VidyoUser> {

	private static final long serialVersionUID = 1L;
	public String entityId;
	public String entityType;
	public String ownerId;
	public String displayName;
	public String extension;
	public String emailAddress;
	public String tenant;
	public String description;
	public String language;
	public String memberStatus;
	public String memberMode;
	public boolean canCallDirect;
	public boolean canRecordMeeting;
	public boolean canJoinMeeting;
	/** 该联系人是否在我的联系人之中。*/
	public boolean isInMyContacts = false;
	/** 该房间的当前状态*/
	public String roomStatus;
	/** 该房间的模式 我的个人房间和会议房间*/
	public RoomMode roomMode;
	public boolean canControl;
	public boolean audio;
	public boolean video;
	public boolean appshare;
	
	//本地补充字段
	/** 标识在联系人中是否被选中 */
	public boolean isSelected = false;
	public String sort = "8";


	public VidyoUser() {}

	public VidyoUser(SoapObject rootObj) {
		super(rootObj);
	}

	@Override
	public void initBySoap(SoapObject rootObj) {
		LogUtil.d("rootName->" + rootObj.getName());
		entityId = getString(rootObj, "entityID");
		entityType = getString(rootObj,"EntityType");
		ownerId = getString(rootObj,"ownerID");
		displayName = getString(rootObj, "displayName");
		extension = getString(rootObj,"extension");
		emailAddress = getString(rootObj,"emailAddress");
		tenant = getString(rootObj,"tenant");
		description = getString(rootObj,"description");
		language = getString(rootObj,"Language");
		memberStatus = getString(rootObj,"MemberStatus");
		memberMode = getString(rootObj,"MemberMode");
		canCallDirect = getBoolean(rootObj,"canCallDirect");
		canJoinMeeting = getBoolean(rootObj,"canJoinMeeting");
		canRecordMeeting = getBoolean(rootObj,"canRecordMeeting");
		isInMyContacts = getBoolean(rootObj,"isInMyContacts");
		roomStatus = getString(rootObj,"RoomStatus");
		// RoomMode is given the whole root object rather than a child node.
		roomMode = new RoomMode(rootObj);
		canControl = getBoolean(rootObj,"canControl");
		audio = getBoolean(rootObj,"audio");
		video = getBoolean(rootObj,"video");
		appshare = getBoolean(rootObj,"appshare");
	}

	@Override
	public int compareTo(VidyoUser another) {
		// This is plain string comparison, which matches numeric order only because every rank is
		// a single digit, so "3" sorts before "4".
		return sort.compareTo(another.sort);
	}

	@Override
	public Object initComparableField(Object obj) {
		// Legacy entries go last with rank 8 and need neither the global user nor a non-null
		// entityId or memberStatus.
		if ("Legacy".equals(entityType)) {
			sort = "8";
			return sort;
		}


		//排序： 自己  在线且我的联系人  在线 在我的联系人  离线且我的联系人 离线 在我的联系人 离线 不在我的联系人 在线 不在我的联系人
		final VidyoUser globalVU = BaseVidyoApplication.vidyoUser();
		if (globalVU == null) {
			throw new NullPointerException("全局用户信息对象没有赋值，无法初始化对比字段");
		}

		// Past this point entityId and memberStatus must be non-null, or these calls throw
		// NullPointerException.
		if (entityId.equals(globalVU.entityId)) {
			//最前面
			sort = "1";
			return sort;
		}

		// Ranks are: own user 1, online contact 2, online non-contact 3, other-status contact 4,
		// other-status non-contact 5, offline contact 6, offline non-contact 7. For example, an
		// OffLine user outside my contacts gets 7.
		if (memberStatus.equalsIgnoreCase("OnLine")) {
			if (isInMyContacts) {
				sort = "2";
				return sort;
			}
			sort = "3";
			return sort;
		}

		if (memberStatus.equalsIgnoreCase("OffLine")) {
			if (isInMyContacts) {
				sort = "6";
				return sort;
			}
			sort = "7";
			return sort;
		}

		//其余状态
		if (isInMyContacts) {
			sort = "4";
			return sort;
		}
		sort = "5";

		return sort;
	}

	@Override
	public String toString() {
		return "VidyoUser [" +
				"entityId=" + entityId +
				", entityType=" + entityType +
				", ownerId=" + ownerId +
				", displayName=" + displayName +
				", extension=" + extension +
				", emailAddress=" + emailAddress +
				", tenant=" + tenant +
				", description=" + description +
				", language=" + language +
				", memberStatus=" + memberStatus +
				", memberMode=" + memberMode +
				", canCallDirect=" + canCallDirect +
				", canRecordMeeting=" + canRecordMeeting +
				", canJoinMeeting=" + canJoinMeeting +
				", isInMyContacts=" + isInMyContacts +
				", roomStatus=" + roomStatus +
				", roomMode=" + roomMode +
				", canControl=" + canControl +
				", audio=" + audio +
				", video=" + video +
				", appshare=" + appshare +
				", isSelected=" + isSelected +
				", sort=" + sort +
				"]";
	}
}
