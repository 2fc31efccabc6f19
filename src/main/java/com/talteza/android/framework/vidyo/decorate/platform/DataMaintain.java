package com.talteza.android.framework.vidyo.decorate.platform;

import java.io.Serializable;

/**
 *@变量名 dataModel 数据模型
 * a 快速会议
 * b 预约会议
 * c 点对点视频
 *d 直播
 *e 点播
 *f 录播
 *g 视频点播浏览
 *h 会议邀请
 *i 会议取消
 *j 共享文件
 *k 视频点播上传
 *l 视频点播删除
 * @变量名 dataMode 参加会议模式
 * -1 点播不支持
 * 00 群组参加
 * 01 组织参加
 * @变量名 particName参加人/群组名
 * @变量 particPwd//参加密码
 * @变量 dataType//数据类型（a,g,j,k,l模块采用）
 * //00 个人
 * //01 公共
 * @变量名 dataItemList//标识组织或群组成员（b模块采用格式：idA,idB,idC,或idA*0,idB*0）
 * @变量名 replayMode//参加模式（a,b,e,f,h,g模块采用）
 *-1 点对点、点播不支持
 *00 群组参加
 *01 组织群组参加
 *02 点对点
 *03 不限制
 *@变量名 replayType//录播类型（b,f模块采用）
 *00 视频
 *01 语音
 *@变量名 topFlag//置顶标志，为y时是置顶（g模块采用，默认为n）
 *@变量名 moderatorIds//协助主持人Id串（b模块采用，最多四个）
 * @变量名 startTimeStr//开始时间（a,b,j,k,l模块采用）
 * @变量 endTimeStr//结束时间（可为空）（a,b,j模块采用）
 * @变量名 remindMode//提醒（b模块采用）
 *       *00 不提醒
 *        n分钟前提醒
 *        n小时前提醒
 *        指定日期提醒
 */
public class DataMaintain implements Serializable {
    private static final long serialVersionUID = 1L;
    public String dataId;
    public String dataCode;
    public int relateId;
    public String dataType;
    public String relateType;
    public String dataItemList;
    public String dataName;
    public String dataMode;
    public Integer publicFlag;
    public String particName;
    public String particPwd;
    public String moderatorIds;
    public String replayMode;
    public String replayType;
    public String startTimeStr;
    public String endTimeStr;
    public String topFlag;
    public String remindMode;
    public String dataAlias;
    public String dataContent;
    public String dataModel;//查询需要的字段

    public String timeZone;
    public String password;
    public String password1;
    public String password2;
    public String opNum;
    public String opCode;
    public String opType;
    public String opDesc;
    public String opStatus;

    public class ContactsID {
        public String dataId;
        public String dataType;
        public String joinMode;

        public ContactsID(String dataId) {
            this.dataId = dataId;
        }

        public ContactsID(String contactsId, String dataType, String joinMode) {
            super();
            this.dataId = contactsId;
            this.dataType = dataType;
            this.joinMode = joinMode;
        }

    }

}
