/*
 * Fragment-activity counterpart of BaseVidyoActivity. It gets video services from the Application,
 * preferring an IVideoApplication's VideoHelper and otherwise using the BaseVidyoApplication
 * native interface.
 */
package com.talteza.android.framework.vidyo.core;

import com.talteza.android.framework.vidyo.decorate.IVideoApplication;
import com.talteza.android.framework.vidyo.decorate.VideoHelper;

import talteza.android.library.base.activity.BaseFragmentActivity;

public  abstract class BaseVidyoFragmentActivity extends BaseFragmentActivity{
	
	public BaseVidyoApplication getVidyoApplication() {
		// Unlike BaseVidyoActivity, this cast is not caught, so an Application that is not a
		// BaseVidyoApplication throws ClassCastException here.
		return (BaseVidyoApplication) getApplication();
	}
	
	public ICoreInterface<Long> getVidyoInterface() {
		return getVidyoApplication().getNativeInterface();
	}

	public IVideoApplication getVideoApplication() {
		IVideoApplication videoApplication = null;
		try {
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
		// Because of the instanceof check, getVideoApplication's RuntimeException is never reached
		// from this path.
		if (getApplication() instanceof IVideoApplication) {
			videoInterface = getVideoHelper().getVideoInterface();
		}else {
			videoInterface = getVidyoInterface();
		}
		return videoInterface;
	}
	
}
