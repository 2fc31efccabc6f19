/*
 * Download callback built on xUtils' RequestCallBack for files. It adds empty hooks for success
 * with download info, restart, completion and total size, so subclasses override only what they
 * use.
 */
package talteza.android.library.function.downloader;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * 支持添加监听不同事件的回调Callback
 */
public abstract class DownloadCallBack extends RequestCallBack<File> {

	public void onSuccess(ResponseInfo<File> responseInfo, DownloadInfo fileParams) {}

	/** 当文件下载没有完成时使用，开始重新下载事件回调 */
	public void onReDownload() {}

	/** 当文件下载完成时调用 */
	public void downloadHasBeenCompleted() {}
	
	/** 当返回文件总大小时调用 */
	public void onFileTotalSizeReturned(long fileTotalSize) {}
}
