/*
 * Sets up and manages the video framework for the app through one shared helper. It loads the two
 * native libraries in one fixed order, either on a background thread or on the caller's thread. It
 * holds the core interface and JNI objects, and reaches through the core interface to the shared
 * VidyoCoreInterface fields: user, init flags and initialization parameters.
 * createInitializeParamObject must run before getInitializeParam and getVidyoLogs give useful
 * results.
 */
package com.talteza.android.framework.vidyo.core;

import android.content.Context;

import com.vidyo.VidyoClientLib.LmiAndroidAppJni;
import com.talteza.android.framework.vidyo.core.certificate.CertificateManager;
import com.talteza.android.framework.vidyo.entity.VidyoUser;

import java.io.File;
import java.io.FilenameFilter;

import talteza.android.library.base.thread.BaseThread;
import talteza.android.library.utils.DebugUtil;
import talteza.android.library.utils.LogUtil;

/**
 * @category Vidyo调用辅助类，用于管理框架层关于Vidyo业务
 */
public class VidyoHelper {
	private static VidyoHelper mVidyoHelper;
	public CoreInterfaceImpl mCoreInterface = CoreInterfaceImpl.getInstance();
	public LmiAndroidAppJni vidyoJni = LmiAndroidAppJni.getInstance();

	public static VidyoHelper getInstance() {
		// Locking on the class means concurrent first calls create a single helper.
		synchronized (VidyoHelper.class) {
			if (mVidyoHelper == null) {
				mVidyoHelper = new VidyoHelper();
			}
		}
		return mVidyoHelper;
	}

	/**
	 * method_description:在后台线程加载本地Vidyo动态库
	 */
	public void initNativeLibrary() {
		// Reassigning these fields picks up the current singletons at the moment loading starts.
		mCoreInterface = CoreInterfaceImpl.getInstance();
		vidyoJni = LmiAndroidAppJni.getInstance();
		// Returns as soon as the thread starts; the native methods are not usable until threadRun
		// has finished both loads, and this method gives the caller no signal when that happens.
		new BaseThread() {

			@Override
			protected void threadRun() {
				DebugUtil.MethodExecTimeTrace trace = DebugUtil.startMethodExecTimeTrace();
				LogUtil.d("加载Vidyo动态库-开始", "VidyoCoreInterface");
				System.loadLibrary("VidyoClientApp");
				System.loadLibrary("VidyoInterface");
				LogUtil.d("加载Vidyo动态库-结束", "VidyoCoreInterface");
				trace.stopTrace("加载Vidyo动态库");
			}
		}.startThread();
	}

	/**
	 * method_description:同步加载本地动态库
	 */
	public void initNativeLibrarySync() {
		DebugUtil.MethodExecTimeTrace trace = DebugUtil.startMethodExecTimeTrace();
		LogUtil.d("加载Vidyo动态库-开始", "VidyoCoreInterface");
		// Same load order as the background version, run on the caller's thread, which blocks
		// until both libraries are loaded.
		System.loadLibrary("VidyoClientApp");
		System.loadLibrary("VidyoInterface");
		LogUtil.d("加载Vidyo动态库-结束", "VidyoCoreInterface");
		trace.stopTrace("加载Vidyo动态库");
	}

	/**
	 * method_description:获取用户信息
	 */
	public static VidyoUser vidyoUser() {
		return getInstance().mCoreInterface.mVidyoCoreInterface.vidyoUser;
	}

	/**
	 * method_description:获取本地库操作接口
	 */
	public ICoreInterface<Long> getNativeInterface() {
		// Fails fast with a descriptive NullPointerException instead of handing back null.
		if (mCoreInterface == null) {
			throw new NullPointerException("获取本地库操作对象时发生错误，请先调用initNativeLibrary()完成本地库的加载。");
		}
		return mCoreInterface;
	}

	/**
	 * method_description:获取Jni通讯对象
	 */
	public LmiAndroidAppJni getVidyoJniInterface() {
		if (vidyoJni == null) {
			throw new NullPointerException("获取本地库操作对象时发生错误，请先调用initNativeLibrary()完成本地库的加载。");
		}
		return vidyoJni;
	}

	/**
	 * method_description:获取初始化参数
	 */
	public InitializeParam getInitializeParam() {
		return mCoreInterface.mVidyoCoreInterface.mInitializeParam;
	}

	/**
	 * method_description:创建初始化参数对象
	 */
	public void createInitializeParamObject(Context context, String exceptionHandle) {
		String guestDir;
		try {
			guestDir = CertificateManager.getAndroidInternalMemDir(context);
		} catch (Exception e) {
			// Fallback when the helper throws. For a package named "a.b" this gives
			// "/data/data/a.b/app_marina/".
			guestDir = "/data/data/" + context.getPackageName() + "/app_marina/";
		}
		String filesDir;
		try {
			// The trailing separator lets later code append file names directly; it falls back to
			// the same app_marina path if reading the cache directory fails.
			filesDir = context.getCacheDir().toString() + File.separator;
		} catch (Exception e) {
			filesDir = "/data/data/" + context.getPackageName() + "/app_marina/";
		}
		mCoreInterface.mVidyoCoreInterface.mInitializeParam = new InitializeParam(exceptionHandle, filesDir, guestDir);
	}

	/**
	 * method_description:获取Vidyo日志文件
	 */
	public File[] getVidyoLogs() {
		// Needs createInitializeParamObject to have run first, otherwise mInitializeParam is null
		// and this line throws.
		File dir = new File(mCoreInterface.mVidyoCoreInterface.mInitializeParam.logDir);
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File[] listFiles = dir.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					// Only files whose names begin with this fixed prefix count as logs.
					return filename.startsWith("TaltezaVideoLib_");
				}
			});
			return listFiles;
		}

		// Returns null, not an empty array, when the directory is missing. File.listFiles can also
		// return null on an I/O error.
		return null;
	}

	/**
	 * method_description:初始化用户信息
	 */
	public void initVidyoUserInfo(VidyoUser user) {
		mCoreInterface.mVidyoCoreInterface.vidyoUser = user;
		// 登录和初始化信息集合成功
		mCoreInterface.mVidyoCoreInterface.vidyoInitSuccess = true;
	}

	/**
	 * method_description:重置所有信息
	 */
	public void resetVidyo() {
		// Logs out first, then clears the initialization state so a later init starts from
		// scratch. isLogined is not touched directly here.
		mCoreInterface.logout();
		mCoreInterface.mVidyoCoreInterface.isInit = false;
		mCoreInterface.mVidyoCoreInterface.vidyoUser = null;
		mCoreInterface.mVidyoCoreInterface.vidyoInitSuccess = false;
		mCoreInterface.mVidyoCoreInterface.initializeResult = 0;
	}

	/**
	 * method_description:获取登录ID
	 */
	public static String getEntityID() {
		// Returns null when no user has been set, for example after resetVidyo.
		if (null != getInstance().mCoreInterface.mVidyoCoreInterface.vidyoUser) {
			return getInstance().mCoreInterface.mVidyoCoreInterface.vidyoUser.entityId;
		}
		return null;
	}

	/**
	 * method_description:获取初始化状态
	 */
	public static boolean vidyoInitSuccess() {
		return getInstance().mCoreInterface.mVidyoCoreInterface.vidyoInitSuccess;
	}
}
