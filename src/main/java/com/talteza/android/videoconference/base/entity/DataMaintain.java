/*
 * An operation request record whose many public fields are filled by callers. Its helpers turn a
 * set of contacts into ContactsID entries, serialize them with fastjson and store the JSON string
 * in dataItemList. When a helper has nothing to add, dataItemList keeps its earlier value.
 */
package com.talteza.android.videoconference.base.entity;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据维护信息
 */
public class DataMaintain implements Serializable {
	private static final long serialVersionUID = 1L;
	public String opCode;
	public String opType;
	public String opDesc;
	public String opStatus;
	public Integer opCount;
	public String clientInfo;
	public String downUrl;
	public String logCode;
	public String logLevel;
	public String logFlag;
	public String logName;
	public String logDesc;
	public String logOpType;
	public String dataCode;
	public String dataType;
	public String dataMode;
	public String particName;
	public String mobilePrior;
	public String contactInfo;
	public String mobileNum;
	public Integer confirmFlag;
	public Integer inviteFlag;
	public Integer inviterId;
	public Integer lockFlag;
	public String lockInfo;
	public String acctType;
	public String clientType;
	public String topFlag;
	public String typeCode;
	public String particPwd;
	public String replayMode;
	public String remindMode;
	public String moderatorIds;
	public String dataName;
	public String dataAlias;
	public String dataContent;
	public String dataCost;
	public Integer publicFlag;
	public Integer webcastFlag;
	public String fileSize;
	public String password;
	public String password1;
	public String password2;
	public String dataId;
	public String dataModel;
	public String startTimeStr;
	public Integer timeLength;
	public String timeZone;
	public String dataItemList;
	public String dataQuality;
	public String relateName;
	public Long relateId;
	public String relateType;
	public String replayType;
	public String createUser;
  public String playUrl;
    public String dataStatus;
    public String opNum;

  public String endTimeStr;


  /**
   * Only each contact's dataId goes in, as a string; for example, dataId 42 becomes
   * {"dataId":"42"}, because fastjson leaves out null fields by default. The order follows the
   * HashMap's iteration, not insertion order.
   */
  public void setGroupMember(HashMap<Long, ContactsInfo> userMap) {
    ArrayList<ContactsID> lst = new ArrayList<>();
    for (ContactsInfo c: userMap.values()) {
      lst.add(new ContactsID(""+c.dataId));
    }
    if (!lst.isEmpty()){
      dataItemList = JSONArray.toJSONString(lst);
    }
  }

  public void setParticipants(HashMap<Integer, ContactsInfo> userMap) {
    ArrayList<ContactsID> lst = new ArrayList<>();
    for (ContactsInfo c : userMap.values()) {
      // Each contact's dataMode is passed into the joinMode slot of ContactsID, so it is
      // serialized under the name joinMode.
      lst.add(new ContactsID(""+c.dataId,c.dataType,c.dataMode));
    }
    if (!lst.isEmpty()){
      dataItemList = JSONArray.toJSONString(lst);
    }
  }
  public void setParticipants(List<ContactsID> userList) {
    // Null or empty input returns early and keeps any earlier dataItemList.
    if (userList==null || userList.isEmpty()) {
      return;
    }
    dataItemList = JSONArray.toJSONString(userList);
  }

  /**
   * An entry serialized into dataItemList; any field the chosen constructor does not set stays
   * null.
   */
  public static class ContactsID {
    public String dataId;
    public String dataName;
    public String dataType;
    public String joinMode;

    public ContactsID(String dataId) {
      this.dataId = dataId;
    }

    public ContactsID(String dataId, String dataType, String joinMode) {
      this.dataId = dataId;
      this.dataType = dataType;
      this.joinMode = joinMode;
    }
    /**
     * The parameter order here is id, type, name, then join mode, which differs from the field
     * order.
     */
    public ContactsID(String dataId,String dataType,String dataName,String joinMode){
      this.dataId = dataId;
      this.dataType = dataType;
      this.dataName = dataName;
      this.joinMode = joinMode;
    }
  }
}
