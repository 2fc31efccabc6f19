/*
 * Holds a video session's fields. decode takes the last 24 characters of secode as the key and
 * decrypts roomPwd and videoPwd in place, and isGuestMode tests roomUrl and roomPwd.
 */
package com.talteza.android.framework.vidyo.decorate;

import android.text.TextUtils;

import talteza.android.library.utils.LogUtil;

public class SessionInfo {

	public String secode;

	public String requestCode;

	public String seatCode;

	public int ucid;

	public String videoType;

	public String videoAcct;

	public String videoPwd;

	public String roomId;

	public String roomUrl;

	public String roomPwd;

	public String keyStr;

	/**
	 * 解析密码
	 * 
	 * @return 当前对象
	 */
	public SessionInfo decode() {
		if (TextUtils.isEmpty(this.secode)) {
			LogUtil.d("secode码为空，无法解码部分属性");
			return this;
		}

		// secode needs at least 24 characters, or substring throws; a 30-character secode gives
		// characters 6 to 29 as the key.
		this.keyStr = this.secode.substring(secode.length() - 24);
		if (!TextUtils.isEmpty(this.roomPwd)) {
			// Overwrites the ciphertext, so a second decode call runs on plain text, and a failed
			// decryption leaves an empty string.
			roomPwd = DESedeUtils.decode(this.roomPwd, this.keyStr);
		}
		if (!TextUtils.isEmpty(this.videoPwd)) {
			this.videoPwd = DESedeUtils.decode(this.videoPwd, this.keyStr);
		}
		return this;
	}

	/**
	 * 判断是否是访客模式<br>
	 * 
	 * roomUrl、roomPwd都有值时，是访客模式
	 * 
	 * @return 是访客模式，true；不是访客模式，false
	 */
	public boolean isGuestMode() {

		// After decode, a failed roomPwd decryption leaves it empty, so the session is not treated
		// as guest mode.
		if (!TextUtils.isEmpty(this.roomUrl)
				&& !TextUtils.isEmpty(this.roomPwd)) {
			return true;
		}
		return false;

	}
}
