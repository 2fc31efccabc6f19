/*
 * A registration record whose URL, account and password arrive encrypted; decode decrypts them in
 * place with a key cut from regCode and returns the same object.
 */
package com.talteza.android.videoconference.base.entity;

import android.text.TextUtils;

import com.talteza.android.videoconference.base.utils.DESedeUtils;

import java.io.Serializable;

/**
 * 授权码注册信息
 */
public class LisenceRegInfo implements Serializable{
    public String regCode;
    public String regUrl;
    public String regAcct;
    public String regPwd;

    @Override
    public String toString() {
        return "LisenceRegInfo{" +
                "regCode='" + regCode + '\'' +
                ", regUrl='" + regUrl + '\'' +
                ", regAcct='" + regAcct + '\'' +
                ", regPwd='" + regPwd + '\'' +
                '}';
    }

    /**
     * 解密部分参数(regUrl、regAcct、regPwd),密钥取regCode的后24位
     */
    public LisenceRegInfo decode(){
        // The key is the last 24 characters of regCode, so regCode must hold at least 24
        // characters or substring throws; a null regCode throws NullPointerException.
        String secode = regCode.substring(regCode.length()-24);
        if (!TextUtils.isEmpty(regUrl)){
            regUrl = DESedeUtils.decode(regUrl, secode);
        }
        if (!TextUtils.isEmpty(regAcct)){
            regAcct = DESedeUtils.decode(regAcct, secode);
        }
        if (!TextUtils.isEmpty(regPwd)){
            regPwd = DESedeUtils.decode(regPwd,secode);
        }
        return this;
    }
}
