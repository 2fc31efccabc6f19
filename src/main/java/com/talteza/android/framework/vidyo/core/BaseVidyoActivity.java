/*
 * Base activity that reaches video services through the Application object. It supports either a
 * BaseVidyoApplication or an IVideoApplication, and getVideoInterface chooses between them.
 */
package com.talteza.android.framework.vidyo.core;

import com.talteza.android.framework.vidyo.decorate.IVideoApplication;
import com.talteza.android.framework.vidyo.decorate.VideoHelper;

import talteza.android.library.base.activity.BaseActivity;

public abstract class BaseVidyoActivity extends BaseActivity{
	
	public BaseVidyoApplication getVidyoApplication() {
		BaseVidyoApplication mVidyoApplication = null;
		// A failed cast is swallowed, so this returns null when the Application is not a
		// BaseVidyoApplication.
		try {
			mVidyoApplication = (BaseVidyoApplication) getApplication();
		} catch (Exception e) {}
		return mVidyoApplication;
	}
	
	
	public ICoreInterface<Long> getVidyoInterface() {
		return getVidyoApplication().getNativeInterface();
	}
	
	public IVideoApplication getVideoApplication() {
		IVideoApplication videoApplication = null;
		try {
			// Unlike getVidyoApplication, a wrong Application type here fails with a
			// RuntimeException instead of returning null.
			videoApplication = (IVideoApplication) getApplication();
		} catch (Exception e) {
			throw new RuntimeException("你的Application必须实现IVideoApplication接口！");
		}
		return videoApplication;
	}

	public VideoHelper getVideoHelper() {
		VideoHelper videoHelper = getVideoApplication().getVideoHelper();
		return videoHelper;
	}

	public ICoreInterface<Long> getVideoInterface() {
		ICoreInterface<Long> videoInterface = null;
		// An IVideoApplication takes priority; otherwise the Application is treated as a
		// BaseVidyoApplication.
		if (getApplication() instanceof IVideoApplication) {
			videoInterface = getVideoHelper().getVideoInterface();
		}else {
			videoInterface = getVidyoInterface();
		}
		return videoInterface;
	}
}
