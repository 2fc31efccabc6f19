/*
 * Holds the reply of an upper-level login and turns its encoded parts into usable values. decode()
 * takes the last 24 characters of secode as the key and rewrites videoUrl, videoPwd and vmaddress
 * in place through DESedeUtils. The returnMsg and cfgParams JSON texts are parsed with fastjson on
 * first access and cached in rm and cp, and isLoginSuccess reads the cached ReturnMsg.
 */
package com.talteza.android.framework.vidyo.decorate.platform;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talteza.android.framework.vidyo.decorate.DESedeUtils;
import com.talteza.android.videoconference.base.entity.CfgParams;
import com.talteza.android.videoconference.base.entity.ReturnMsg;

import talteza.android.library.base.BaseBean;
import talteza.android.library.utils.LogUtil;

/**
 *
 *上级系统登录返回的信息对象
 *
 */
public class LoginInfo extends BaseBean {

	private static final long serialVersionUID = 1L;
	public String uccode;                     //返回码（1：能全部从服务器上获取节点地址；2：不能常规从服务器上获取节点地址）
	public int ucid;                           //第三方系统用户ID
	public String secode;                      //登录安全码，含会议服务地址信息、会议用户账号密码信息（需解密）

	public String msgUrl;                      //消息服务地址
	public String videoType;                   //视频服务器类型
	public String videoUrl;                    //视频服务器地址（需解密）
	public String videoAcct;                   //视频服务器账号
	public String videoPwd;                    //视频服务器密码（需解密）
	public String pak;                         //视频密码
	public String vmaddress;                   //视频客户端Id（需要解密）

	public String loctag;                      //定位标识json串，用于获取扩展数据的web service
	public String companyUrl;                  //企业网盘接口地址
	public String manageUrl;                   //PC客户端在线升级公共服务地址

	public String dataId;
	public String dataType;


	/**
	 *
	 * 用户类型。默认为1。
	 * 1 普通用户
	 * 2 访客用户
	 */
	public int userType = 1;

	public final static int USER_TYPE_NORMAL = 1;
	public final static int USER_TYPE_VISITOR = 2;


	/** 用于示例功能查找相关服务器配置 */
	public String cfgParams;

	/**
	 * 秘钥字符串，用于解码。origin is secode.sub(length - 24)
	 */
	public String keyStr;

	//取秘钥
	public String getDESKeyStr(){
		// The key is derived only when none is cached. secode needs at least 24 characters, or
		// substring throws; a 40-character secode gives substring(16), which is characters 16 to
		// 39.
		if (TextUtils.isEmpty(keyStr) && !TextUtils.isEmpty(secode)){
			keyStr = secode.substring(secode.length() - 24);
		}
		return keyStr;
	}

	/**
	 * 解码秘钥
	 */
	public LoginInfo decode() {
		if (TextUtils.isEmpty(secode)){
			LogUtil.d("secode码为空，无法解码部分属性");
			return this;
		}

		// Unlike getDESKeyStr, this always recomputes keyStr, so a stale cached key is replaced
		// before decoding.
		keyStr = secode.substring(secode.length() - 24);

		// Null or empty fields are kept as they are and not passed to decode.
		videoUrl = !TextUtils.isEmpty(videoUrl) ? DESedeUtils.decode(videoUrl, keyStr) : videoUrl;
		videoPwd = !TextUtils.isEmpty(videoPwd) ? DESedeUtils.decode(videoPwd, keyStr) : videoPwd;
		vmaddress = !TextUtils.isEmpty(vmaddress) ? DESedeUtils.decode(vmaddress, keyStr) : vmaddress;
		return this;
	}

	//设置登录返回状态
	public String returnMsg;
	public ReturnMsg rm;
	public ReturnMsg getReturnMsg() {
		if (rm == null) {
			// Parsed once and cached, so later changes to returnMsg go unseen while rm is
			// non-null; a null parse result makes the next call parse again.
			rm = JSON.parseObject(returnMsg, ReturnMsg.class);
		}
		return rm;
	}

	//取得其他配置信息
	public CfgParams cp;
	public CfgParams getCfgParams() {
		if (cp == null) {
			cp = JSON.parseObject(cfgParams, CfgParams.class);
		}
		return cp;
	}

	//判断登录是否成功
	public boolean isLoginSuccess() {
		ReturnMsg msg = getReturnMsg();
		// A null ReturnMsg counts as a failed login.
		return msg != null ? msg.success : false;
	}

	@Override
	public String toString() {
		// The decodable fields print plain or encoded depending on whether decode() has run;
		// keyStr, returnMsg and userType are left out.
		return "LoginInfo [uccode=" + uccode + ", ucid=" + ucid + ", secode="
				+ secode + ", msgUrl=" + msgUrl + ", videoType=" + videoType
				+ ", videoUrl=" + videoUrl + ", videoAcct=" + videoAcct
				+ ", videoPwd=" + videoPwd + ", pak=" + pak + ", vmaddress="
				+ vmaddress + ", loctag=" + loctag + ", cfgParams="
				+ cfgParams + "]";
	}
}
