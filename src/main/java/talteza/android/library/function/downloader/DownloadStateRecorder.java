/*
 * Stores download outcome and total size in a SharedPreferences file named after the download; the
 * downloading flag lives only in memory. Each setter commits synchronously. Getters fall back to
 * false, or to -1 for the size, when nothing was stored or after init clears the file.
 */
package talteza.android.library.function.downloader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 记录下载成功或失败的状态
 */
public class DownloadStateRecorder {

	private String spName;
	private SharedPreferences mSharedPreferences;
	private final int MODE = Context.MODE_PRIVATE;
	private boolean isDownloading = false;// 是否正在下载

	public DownloadStateRecorder(Context ctx, String spName) {
		this.spName = spName;
		// Slashes become #, e.g. a/b.apk becomes a#b.apk, since SharedPreferences names may not
		// contain path separators.
		this.spName = spName.replace("/", "#");
		mSharedPreferences = ctx.getSharedPreferences(this.spName, MODE);
	}

	/** 初始化 */
	public void init() {
		Editor edit = mSharedPreferences.edit();
		// Removes every stored key, so success, failure and size read as their defaults again.
		edit.clear();
		edit.commit();
	}

	/***
	 * 设置是否正在下载中
	 */
	public void setDownloading(boolean isDownloading) {
		// Not persisted: a new recorder for the same name starts at false.
		this.isDownloading = isDownloading;
	}

	/**
	 * 返回是否正在下载中
	 */
	public boolean isDownloading() {
		return isDownloading;
	}

	/***
	 * 设置服务端文件下载状态，true:数据全部获取 false:文件改变，数据不完整
	 */
	public void setDownloadSuccess(boolean isDownloadSuccess) {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean("isDownloadSuccess", isDownloadSuccess);
		edit.commit();
	}

	/**
	 * 返回下载成功状态
	 */
	public boolean isDownloadSuccess() {
		return mSharedPreferences.getBoolean("isDownloadSuccess", false);
	}

	/***
	 * 设置服务端文件下载失败状态，用于记录当前文件下载最终状态，下载成功或失败
	 * 
	 * @param isDownloadFailure
	 *             true:失败 false：未失败
	 */
	public void setDownloadFailure(boolean isDownloadFailure) {
		Editor edit = mSharedPreferences.edit();
		edit.putBoolean("isDownloadFailure", isDownloadFailure);
		edit.commit();
	}

	/**
	 * 判断上次下载是否失败
	 */
	public boolean isDownloadFailure() {
		return mSharedPreferences.getBoolean("isDownloadFailure", false);
	}

	/***
	 * 设置服务端文件总大小
	 */
	public void setFileTotalSize(float fileSize) {
		Editor edit = mSharedPreferences.edit();
		edit.putFloat("fileSize", fileSize);
		edit.commit();
	}

	/**
	 * 返回文件总大小，未记录时默认-1
	 */
	public float getFileTotalSize() {
		return mSharedPreferences.getFloat("fileSize", -1);
	}
}
