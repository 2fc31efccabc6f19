/*
 * Holds the login response and turns its raw strings into usable values. decode() overwrites
 * videoUrl, videoPwd and vmaddress with their decrypted form, using DESedeUtils and a key cut from
 * secode. The JSON strings returnMsg and cfgParams are parsed on first use into ReturnMsg and
 * CfgParams, then cached in rm and cp. isLoginSuccess, haveParamsStr and getUserName read through
 * those cached objects, so callers never parse the strings themselves.
 */
package com.talteza.android.videoconference.base.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.talteza.android.videoconference.base.utils.DESedeUtils;

import talteza.android.library.base.BaseBean;
import talteza.android.library.utils.LogUtil;

/**
 * 登录成功时返回的数据
 *
 */
public class LoginInfo extends BaseBean {
	private static final long serialVersionUID = 1L;

	public String uccode;
	public int ucid;
	public String secode;
	public String msgUrl;
	public String videoType;
	public String videoUrl;
	public String videoAcct;
	public String videoPwd;
	public String pak;
	public String vmaddress;
	public String loctag;
	public String cfgParams;

	/**
	 * Filled either by decode() or on demand by getDESKeyStr(); in both cases it is the last 24
	 * characters of secode.
	 */
	public String keyStr;

	public String companyUrl;
	public String manageUrl;

	//平台统一编码
	public String returnMsg;
	/**
	 * Cache for the parsed returnMsg; once it is non-null, later changes to returnMsg are not seen
	 * by getReturnMsg().
	 */
	public ReturnMsg rm;

	public CfgParams cp;
	/**
	 * Stays 1 (normal user) when the response carries no userType.
	 */
	public int userType = 1;  //用户类型，未登记或不包含userType为普通用户
	public static final int USER_TYPE_NORMAL = 1;  //普通用户
	public static final int USER_TYPE_VISITOR = 2;  //游客

	public int moderatorFlag;
	public String dataId;
	public String dataName;
	public String dataType;
	public boolean sessionTimeout;

	public LoginInfo() {
		super();
	}

	/**
	 * 用 secode 派生的密钥解密 videoUrl、videoPwd、vmaddress
	 */
	public LoginInfo decode() {
		//因加解密统一采用此属性方法，因此，若加解密密钥为空，则直接返回
		if (TextUtils.isEmpty(secode)) {
			LogUtil.d("secode码为空，无法解码部分属性");
			return this;
		}

		//截取 secode 的最后24个字符就是解密的密钥
		keyStr = secode.substring(secode.length() - 24);
		// Empty fields are skipped. The fields are overwritten in place, so a second call would
		// pass already decoded text to DESedeUtils.decode again.
		if (!TextUtils.isEmpty(videoUrl)) {
			videoUrl = DESedeUtils.decode(videoUrl, keyStr);
		}
		if (!TextUtils.isEmpty(videoPwd)) {
			videoPwd = DESedeUtils.decode(videoPwd, keyStr);
		}
		if (!TextUtils.isEmpty(vmaddress)) {
			vmaddress = DESedeUtils.decode(vmaddress, keyStr);
		}
		return this;
	}

	/**
	 * Derives the key without decrypting anything; returns null when keyStr is unset and secode is
	 * empty.
	 */
	public String getDESKeyStr() {
		if (TextUtils.isEmpty(keyStr) && !TextUtils.isEmpty(secode))
			keyStr = secode.substring(secode.length() - 24);
		return keyStr;
	}

	public ReturnMsg getReturnMsg() {
		// Parses only while rm is null, so a parse that yields null is attempted again on the next
		// call.
		if (rm == null)
			rm = JSON.parseObject(returnMsg, ReturnMsg.class);
		return rm;
	}

	public CfgParams getCfgParams() {
		if (cp == null)
			cp = JSON.parseObject(cfgParams, CfgParams.class);
		return cp;
	}

	/**
	 * 返回个人参数字符串，不存在时返回null
	 */
	public String haveParamsStr() {
		CfgParams cp = getCfgParams();
		return cp != null ? cp.paramsStr : null;
	}

	/**
	 * 是否登陆成功
	 */
	public boolean isLoginSuccess() {
		ReturnMsg msg = getReturnMsg();
		// A missing ReturnMsg counts as a failed login.
		return msg != null ? msg.success : false;
	}

	public String getUserName() {
		// getCfgParams() fills the field cp as a side effect, which is why cp can be read directly
		// here.
		return getCfgParams() != null ? cp.userName : null;
	}

	@Override
	public String toString() {
		return "LoginInfo [uccode=" + uccode + ", ucid="
				+ ucid + ", secode=" + secode + ", msgUrl=" + msgUrl
				+ ", videoType=" + videoType + ", videoUrl=" + videoUrl
				+ ", videoAcct=" + videoAcct + ", videoPwd="
				+ videoPwd + ", pak=" + pak + ", vmaddress="
				+ vmaddress + ", loctag=" + loctag + ", cfgParams="
				+ cfgParams + "]";
	}
}
