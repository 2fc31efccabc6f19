/*
 * A contact or directory node that AZSortBaseBean can sort in an A–Z list and that can nest other
 * nodes through childList. Fields are filled from outside. decode decrypts videoUrl once with the
 * key from MyApplication, and the sort hooks choose dataIndex over dataName as the text to sort
 * by.
 */
package com.talteza.android.videoconference.base.entity;

import android.text.TextUtils;

import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.utils.DESedeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import talteza.android.library.utils.LogUtil;
import talteza.android.library.view.azsortlistview.AZSortBaseBean;

/**
 * 联系人目录信息
 */
public class ContactsInfo extends AZSortBaseBean {
	private static final long serialVersionUID = 1L;
  /*目录类型Ｃｏｄｅ */
    public String dataClfy;
    /* 目录编号Ｉｄ */
    public long dataId;
    /* 关联数据ｉｄ */
    public int dataRelateId;
    /*目录类型Ｃｏｄｅ */
    public String dataType;
    /*目录模式Ｃｏｄｅ */
    public String dataMode;
    /*目录名称 */
    public String dataName;
    /*目录别名 预留使用*/
    public String dataAlias;
    /*目录内容 预留使用*/
    public String dataContent;
    /*目录标签Ｉｎｆｏ */
    public String dataLabel;
    /*目录描述Ｉｎｆｏ */
    public String dataDesc;
    /*目录索引 */
  public String dataIndex;
  /*邮箱地址 */
    public String emailAddr;
  /*电话号码 */
    public String mobileNum;
  /*项目编号 */
    public String dataNum;
    /*联系信息Ｉｎｆｏ */
    public String contactInfo;
    /*部门信息Ｉｎｆｏ */
    public String deptInfo;
    
   public String relateInfo;
    
    
    /*图片信息Ｉｎｆｏ */
    public String imageInfo;
    /*绑定标志:(0,隐藏)*/
  public int bindFlag;
  /*成员数量 */
  public int memberNum;
  /*置前标志 */
  public int topFlag;
  /*动作时间 */
  public long lastCommTime;
  /*创建时间 */
  public long createTime;
  /*创建用户 */
  public String createUser;
  /*状态 */
  public String dataStatus;
  /* 帐户状态(在线,离线,屏蔽等),数字字典 */
  public String acctStatus;
  /* 帐户状态(在线,离线,屏蔽等),数字字典 */
  public String videoStatus;
  /* 对话号码,会议/对话 */
  public String videoId;
  /* 视频Ｉｎｆｏ */
  public String videoInfo;
  /* 视频地址 */
  public String videoUrl;
  public int deptId;
  /* 子目录列表 */
  public List<ContactsInfo> childList;

  /**
   * The first decode call that passes the null and empty checks sets this, so videoUrl is
   * decrypted at most once per instance.
   */
  private AtomicBoolean initialized = new AtomicBoolean(false);
    /* 邀请用户表ID */
    public Long localDataId;

    public int initiatorFlag; // 发起人标志: 0非发起人，1发起人

	public boolean flag0;
	public boolean flag1;

	public String joinMode; // 用户加入模式: 1广播模式,2交互模式

    public int parentId;


  	public ContactsInfo() {
	}

  	/**
  	 * Sets only the local id, name, email and phone; every other field keeps its default, for
  	 * example dataId 0.
  	 */
  	public ContactsInfo(Long localDataId, String dataName, String emailAddr, String mobileNum) {
		this.localDataId = localDataId;
		this.dataName = dataName;
		this.emailAddr = emailAddr;
		this.mobileNum = mobileNum;
	}

  public int getUserStatusInt() {
    // A null or empty dataStatus counts as 0; any other non-numeric text makes Integer.valueOf
    // throw NumberFormatException.
    return TextUtils.isEmpty(dataStatus) ? 0 : Integer.valueOf(dataStatus);
  }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /**
	 * 解密部分参数(videoUrl)
	 */
	public ContactsInfo decode(){
		// Returns null when no user is logged in. An empty key returns this without setting
		// initialized, so a later call can still decode.
		if (MyApplication.getUserInfo() == null) return null;
		String secode = MyApplication.getKeyStr();
		if (TextUtils.isEmpty(secode)){
			LogUtil.d("secode码为空，无法解码部分属性");
			return this;
		}
		// Only the first call to get past this point, across threads, decrypts videoUrl.
		if (!initialized.compareAndSet(false,true)) return this;
		if (!TextUtils.isEmpty(videoUrl)){
        videoUrl = DESedeUtils.decode(videoUrl, secode);
		}
		return this;
	}

	/**
	 * 获取数据分组的第一个字符串(由子类实现，返回排序时用来比较的字符串)
	 * 
	 * @return
	 */
  @Override
	protected String setSortLetter() {
		// The sort text is dataIndex when present and dataName otherwise; for example, dataIndex
		// "W" with dataName "Zhang" sorts under "W".
		return TextUtils.isEmpty(dataIndex) ? dataName : dataIndex;
	}

	@Override
	protected boolean parseAndGetFirstLetter() {
		// Returns true exactly when setSortLetter falls back to dataName.
		return TextUtils.isEmpty(dataIndex);
	}


	/**
	 * Only the exact string "1" counts as online; null or any other value counts as offline.
	 */
	public boolean isOnline() {
  	return "1".equals(dataStatus);
	}

  public boolean isDepartment(){
		// Returns true when deptId is 0, which is also its value when it was never set.
		return deptId==0;
	}

    public boolean hasChild() {
	  // Returns false for both a null and an empty childList.
	  return childList!=null && !childList.isEmpty();
  }
  public List<ContactsInfo> getChildList(){
		return childList;
	}
  public void addAllChild(List<ContactsInfo> childs){
	  // Creates the list on first use. Entries are appended, so duplicates are kept, and a null
	  // argument makes addAll throw NullPointerException.
	  if (childList == null)
		  childList = new ArrayList<>();
	  childList.addAll(childs);
	}

	@Override
	public String toString() {
		return "ContactsInfo{" +
				"dataClfy='" + dataClfy + '\'' +
				", dataId=" + dataId +
				", dataRelateId=" + dataRelateId +
				", dataType='" + dataType + '\'' +
				", dataMode='" + dataMode + '\'' +
				", dataName='" + dataName + '\'' +
				", dataAlias='" + dataAlias + '\'' +
				", dataContent='" + dataContent + '\'' +
				", dataLabel='" + dataLabel + '\'' +
				", dataDesc='" + dataDesc + '\'' +
				", dataIndex='" + dataIndex + '\'' +
				", emailAddr='" + emailAddr + '\'' +
				", mobileNum='" + mobileNum + '\'' +
				", contactInfo='" + contactInfo + '\'' +
				", deptInfo='" + deptInfo + '\'' +
				", imageInfo='" + imageInfo + '\'' +
				", bindFlag=" + bindFlag +
				", memberNum=" + memberNum +
				", topFlag=" + topFlag +
				", lastCommTime=" + lastCommTime +
				", createTime=" + createTime +
				", createUser='" + createUser + '\'' +
				", dataStatus='" + dataStatus + '\'' +
				", acctStatus='" + acctStatus + '\'' +
				", videoStatus='" + videoStatus + '\'' +
				", videoId='" + videoId + '\'' +
				", videoInfo='" + videoInfo + '\'' +
				", videoUrl='" + videoUrl + '\'' +
				", relateInfo='" + relateInfo + '\'' +
				", initiatorFlag=" + initiatorFlag +
				", initialized=" + initialized +
				'}';
	}
}
