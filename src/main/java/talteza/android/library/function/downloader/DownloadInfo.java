/*
 * Serializable parameter holder for one download. The constructor fills in defaults and derives
 * both file names from the path and the URL. setFileTotalSize records the total size once and
 * passes it on to an optional recorder and callback.
 */
package talteza.android.library.function.downloader;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 下载器参数
 */
public class DownloadInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 该标志如果为false时，下载失败重新下载，否则只从第一次下载开始 */
	public boolean isDirectDownload;
	/** 是否记录下载状态 */
	public boolean recordDownloadState;
	/** 文件保存路径 */
	public String mFileSavePath;
	/** 下载地址 */
	public String mFileURL;
	/** 已经下载成功后保存的文件名称，带后缀 */
	public String mFileSaveName;
	/** 目标网址上面的文件名称，提供给对照使用 */
	public String mDownloadFileName;
	/** 文件总大小，-1表示无法获取 */
	public long mTotalSize = -1;
	/** 当进度出现变化或者结束时是否弹出通知栏信息 */
	public boolean isNotify;
	/** 是否在下载失败后重新下载 */
	public boolean failToReDownload;
	/** 失败后重新下载的间隔时间，默认5秒 */
	public int failToReDownloadDelay;
	/** 文件类型标识 */
	public String fileType;
	/** 开始网络下载时间 */
	public long startTime;
	/** 下载成功时间 */
	public long successTime;
	/** 下载参数携带对象，仅用于获取后携带对象使用，本类并不使用 */
	public Object tag;
	/** 该标识用于判断本对象是否被赋值异常，不允许出现多次赋值，该标识防止新的调用者试图操作其内部属性 */
	private AtomicBoolean initialize = new AtomicBoolean(false);

	/**
	 * @param fileSavePath
	 *             下载文件的保存路径
	 * @param fileDownloadURL
	 *             下载文件的远程地址
	 */
	public DownloadInfo(String fileSavePath, String fileDownloadURL) {
		isDirectDownload = true; // 默认true,直接下载，首次下载,如果下载失败，在不删除当前文件的情况下再次下载依然从文件头下载
		recordDownloadState = true;// 默认true,记录当前文件下载状态
		mTotalSize = -1; // 默认无法获取文件大小
		isNotify = true;// 默认符合条件时在通知通知栏相关状态
		failToReDownload = true; // 默认下载失败后重新下载
		failToReDownloadDelay = 5000; // 失败后重新下载的间隔时间，默认5秒
		this.mFileSavePath = fileSavePath;
		this.mFileURL = fileDownloadURL;
		// Takes the text after the last slash, e.g. a/b/app.apk gives app.apk. With no slash,
		// lastIndexOf is -1, so the whole string is kept; a null argument throws
		// NullPointerException.
		mFileSaveName = mFileSavePath.substring(mFileSavePath.lastIndexOf("/") + 1, mFileSavePath.length());
		mDownloadFileName = mFileURL.substring(mFileURL.lastIndexOf("/") + 1, mFileURL.length());
	}

	/** 设置文件总大小 */
	public void setFileTotalSize(DownloadCallBack downloadCallBack, DownloadStateRecorder recorder, long totalSize) {
		// Only the first call takes effect: compareAndSet flips the flag atomically, so later
		// calls, even with a different size, update nothing and fire no callback.
		if (initialize.compareAndSet(false, true)) {
			mTotalSize = totalSize;
			if (recorder != null) {
				// The long is widened to float for storage in the recorder.
				recorder.setFileTotalSize(totalSize);
			}
			if (downloadCallBack != null) {
				downloadCallBack.onFileTotalSizeReturned(totalSize);
			}
		}
	}
}
