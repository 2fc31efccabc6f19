/*
 * Downloads one URL to one save path over HTTP with xUtils, keeping the state of that download
 * (success, in progress, failure, total size) in a DownloadStateRecorder. The recorder lets a
 * later startDownload skip a finished file, continue a partial one, or wipe a failed one and start
 * over. Each xUtils callback first updates that record, then passes the event to Notifier for a
 * broadcast and a notification-bar update, and last to the optional DownloadCallBack. Failures and
 * size mismatches go through an internal Handler, which marks the record failed and, when
 * failToReDownload is set, calls startDownload again after failToReDownloadDelay.
 */
package talteza.android.library.function.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * HTTP的方式实现文件下载功能
 * @description
 * 1、实现网络文件下载功能，支持断点续传
 * 2、支持下载操作，开始下载、暂停下载、重新（继续）下载
 * 3、在通知栏显示下载的状态，下载的是安装文件时，下载完成后可在通知栏打开安装
 * 4、下载文件的操作，通过Factory方法获取下载器，每个下载的URL地址，对应一个下载器
 *   例：DownloaderFactory.getDownloader(Context, DownloadInfo).startDownload()启动文件下载操作
 * 5、Downloader需要使用功能配置的情况：
 *   1）必须传入Context、DownloadInfo参数
 *   2）需要设置文件下载大小的，调用Downloader.setFileTotalSize()进行设置，否则会根据获取到下载文件的总大小进行设置
 *   3）需要设置下载失败是否自动重新下载，调用Downloader.setFailToReDownload(boolean)进行设置
 * @note
 * 1、新下载的文件存储路径必须确定，最后需包含文件名包括后缀，父路径不存在时会自动创建
 * 2、当下载器调用了stopDownload()方法后，如果想再次下载，请重新调用getDownloader()方法，获取一个新的下载器对象
 */
public class Downloader {
	/**
	 * Values sent under EXTRA_STATE in Notifier's broadcasts; STATE_START is also the Handler
	 * message that triggers an automatic restart.
	 */
	public static final int STATE_START = 0x001;
	public static final int STATE_STOP = 0x002;
	public static final int STATE_DOWNLOADING = 0x003;
	public static final int STATE_FAIL = 0x004;
	public static final int STATE_REDOWNLOAD = 0x005;
	public static final int STATE_SUCCESS = 0x006;
	public static final String EXTRA_STATE = "EXTRA_STATE";
	
	private final boolean DEBUG= true;
	/**
	 * Handler message code posted from onSuccess and onFailure; being negative, it cannot clash
	 * with the STATE_ values handled in the same switch.
	 */
	private final int DOWNLOAD_FAIL = -1;
	private Context context;
	private HttpUtils mDownloadUtils;
	private HttpHandler<File> mDownloadHandler;
	private Notifier mNotifier;
	private DownloadStateRecorder mDownloadStateRecorder;
	private DownloadCallBack mDownloadCallBack;
	private DownloadInfo mDownloadInfo;
	/**
	 * Handler处理文件下载过程中的异常信息
	 * */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_FAIL:
				// Marking the failure makes the next startDownload delete the partial file and
				// reset the record, so a retry starts from zero instead of resuming.
				mDownloadStateRecorder.setDownloadFailure(true);
				mNotifier.notifyFail();
				if(mDownloadInfo.failToReDownload){
					log("已开启失败自动重新下载功能，重新下载..."+mDownloadInfo.failToReDownloadDelay+"秒后执行");
					// sendEmptyMessageDelayed takes milliseconds, so failToReDownloadDelay is
					// applied as a millisecond delay before the STATE_START case below runs.
					handler.sendEmptyMessageDelayed(STATE_START, mDownloadInfo.failToReDownloadDelay);
				}
				break;
			case STATE_START:
				// startDownload now sees the failure flag and starts a fresh request; the
				// re-download notice and callback follow it.
				startDownload();
				mNotifier.notifyRedownload();
				if(mDownloadCallBack!=null)
					mDownloadCallBack.onReDownload();
				break;
			}
		}
	};
	/**
	 * 创建一个文件下载器
	 * */
	public Downloader(Context context,DownloadInfo downloadInfo,int startNotifyId) {
		this.context = context;
		mDownloadInfo = downloadInfo;
		log("创建下载器：(NotifyId->"+startNotifyId+")");
		// Notifier and the recorder are created once per downloader and shared by every request
		// and retry it starts.
		mNotifier = new Notifier(context, startNotifyId, mDownloadInfo);
		log("创建通知消息处理对象：("+mNotifier+")");
		mDownloadStateRecorder = new DownloadStateRecorder(context, mDownloadInfo.mFileURL);
		log("创建下载状态记录对象：("+mDownloadStateRecorder+")");
		log("下载地址： "+mDownloadInfo.mFileURL);
		log("保存路径： "+mDownloadInfo.mFileSavePath);
	}
	/**
	 * 设置下载过程的反馈回调对象
	 * */
	public void setDownloadCallBack(DownloadCallBack downloadCallBack){
		mDownloadCallBack = downloadCallBack;
	}
	/**
	 * 设置下载失败自动重新下载
	 * */
	public void setFailToReDownload(boolean failToReDownload) {
		mDownloadInfo.failToReDownload = failToReDownload;
	}
	/**
	 * 启动文件下载操作
	 * */
	public void startDownload(){
		File file = new File(mDownloadInfo.mFileSavePath);
		// A leftover file from a failed attempt is deleted first; if deletion fails the method
		// throws NullPointerException and no request is started.
		if(file.exists()&&mDownloadStateRecorder.isDownloadFailure()){
			log("文件存在，并且标记为下载失败，现在执行删除文件的操作");
			if(!file.delete()){
				throw new NullPointerException("删除"+mDownloadInfo.mFileSavePath+"失败,请确定文件保存路径是否正确！最后需包含文件名包括后缀");
			}
		}
		// After the delete above, this branch covers both a new download and a failed one: parent
		// directories are created and the record is reset before any request.
		if(!file.exists()||mDownloadStateRecorder.isDownloadFailure()){
			log("文件存在("+file.exists()+")，或下载失败("+mDownloadStateRecorder.isDownloadFailure()+")，初始化下载状态。");
			File blockFile = file.getParentFile();
			if(!blockFile.exists()){
				blockFile.mkdirs();
				log("父路径不存在，已创建");
			}
			mDownloadStateRecorder.init();
		}
		if(mDownloadInfo.recordDownloadState == false){
			log("已设置关闭记录下载状态，这样会导致，即使文件下载完成，也会重新下载。");
			mDownloadStateRecorder.init();
		}else{
		log("上一次下载状态：(完成："+mDownloadStateRecorder.isDownloadSuccess()+"、正在下载："+mDownloadStateRecorder.isDownloading()+")");	
		}
		// A request starts only when the record shows neither a finished nor a running download;
		// once progress has been reported, further calls do nothing until onCancelled, onSuccess
		// or onFailure clears the flag.
		if(!mDownloadStateRecorder.isDownloadSuccess()&&
		   !mDownloadStateRecorder.isDownloading()){
			mDownloadUtils = new HttpUtils();
			// The flags after the save path are xUtils' autoResume (true) and autoRename (false):
			// an existing partial file is continued and the target name is kept.
			mDownloadHandler=mDownloadUtils.download(mDownloadInfo.mFileURL, mDownloadInfo.mFileSavePath, true,
			 false, new RequestCallBack<File>(){
				 @Override
				public void onStart() {
					 log("下载开始...");
					 mDownloadInfo.startTime = System.currentTimeMillis();
					mNotifier.notifyStart();
					if(mDownloadCallBack!=null)
						mDownloadCallBack.onStart();
				}

			@Override
			public void onLoading(long total, long current,	boolean isUploading) {
				long fileSize = getFileTotalSize();
				// -1 means no size was preset, so the total reported by the server is used
				// instead.
				if(fileSize==-1){
					fileSize = total;
				}
				log("下载进行中..."+current+"/"+fileSize);
				mDownloadStateRecorder.setDownloading(true);
				setFileTotalSize(fileSize);
				// A preset size that the server's total contradicts is replaced by that total, so
				// the finished file passes the size check.
				if(total > 0 && fileSize!=total){
					log("预设文件大小与服务器返回的大小不一致，以服务器为准："+fileSize+"->"+total);
					mDownloadInfo.mTotalSize = total;
					mDownloadStateRecorder.setFileTotalSize(total);
					fileSize = total;
				}
				// Receivers and the callback get the corrected size, so percentages use the server
				// total; for example, 512 of 2048 bytes gives 25.
				mNotifier.notifyLoading(fileSize, current, isUploading);
				if(mDownloadCallBack!=null)
				mDownloadCallBack.onLoading(fileSize, current, isUploading);
			}
			 
			 @Override
			public void onCancelled() {
				 log("下载被停止");
				 // Clearing the flag lets a later startDownload on this downloader start a new
				 // request on the partial file.
				 mDownloadStateRecorder.setDownloading(false);
				 mNotifier.notifyStop();
				 if(mDownloadCallBack!=null)
				 mDownloadCallBack.onCancelled();
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				log("下载完成");
				mDownloadInfo.successTime = System.currentTimeMillis();
				mDownloadStateRecorder.setDownloading(false);
				// A finished transfer whose length differs from mTotalSize counts as a failure:
				// success is cleared, and the failure path runs, including any automatic retry.
				if(!checkFileSize(responseInfo)){
					//本地文件大小如果和实际文件大小不一致的情况
					mDownloadStateRecorder.setDownloadSuccess(false);
					handler.sendEmptyMessage(DOWNLOAD_FAIL);
					return;
				}
				// Success is stored only when recordDownloadState is true; with recording off it
				// stays false, so the next startDownload downloads the file again.
				mDownloadStateRecorder.setDownloadSuccess(mDownloadInfo.recordDownloadState);
				mNotifier.notifySuccess();
				if(mDownloadCallBack!=null)
					mDownloadCallBack.onSuccess(responseInfo ,mDownloadInfo);
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				log("下载失败"+message);
				// Only queues the shared failure handling (failure flag, fail notice, optional
				// retry); the recorder updates below run straight away.
				handler.sendEmptyMessage(DOWNLOAD_FAIL);
				mDownloadStateRecorder.setDownloading(false);
				mDownloadStateRecorder.setDownloadSuccess(false);
				if(mDownloadCallBack!=null)
					mDownloadCallBack.onFailure(exception, message);
			}
			});
		}
		// When the record already holds success, no request was made above, and the callback is
		// told the file is already complete.
		if(mDownloadStateRecorder.isDownloadSuccess()&&mDownloadCallBack!=null){
			mDownloadCallBack.downloadHasBeenCompleted();
		}
	}
	/**
	 * 获取文件下载的URL地址
	 * */
	public String getDownloadFileURL(){
		return mDownloadInfo.mFileURL;
	}
	/**
	 * 获取文件的保存路径
	 * */
	public String getFileSavePath(){
		return mDownloadInfo.mFileSavePath;
	}
	/**
	 * 获取文件下载的总大小
	 * */
	public long getFileTotalSize(){
		return mDownloadInfo.mTotalSize;
	}
	/**
	 * 暂停文件下载操作
	 * */
	public void pauseDownload(){
		// Before startDownload has created a request, or when it skipped one because the file was
		// complete, there is no handler and this call does nothing.
		if(mDownloadHandler!=null)
		mDownloadHandler.pause();
	}
	/**
	 * 是否正在下载数据
	 * */
	public boolean isDownloading(){
		return mDownloadStateRecorder.isDownloading();
	}
	/**
	 * 是否停止了文件下载
	 * */
	public boolean isCancelled(){
		// Both isCancelled and isStopped report true while no request has been created.
		if(mDownloadHandler!=null)
		return mDownloadHandler.isCancelled();
		return true;
	}
	/**
	 * 是否停止了文件下载
	 * */
	public boolean isStopped(){
		if(mDownloadHandler!=null)
		return mDownloadHandler.isCancelled();
		return true;
	}
	/**
	 * 获取下载任务的状态，未开始下载时返回空值
	 * */
	public HttpHandler.State getState(){
		if(mDownloadHandler!=null)
		return mDownloadHandler.getState();
		return null;
	}
	/**
	 * 停止该下载器
	 * */
	public void stopDownload(){
		// Besides cancelling, this drops the instance from DownloaderFactory, so the next
		// getDownloader for this URL builds a new downloader.
		if(mDownloadHandler!=null)
		mDownloadHandler.cancel();
		DownloaderFactory.removeDownloader(mDownloadInfo.mFileURL);
	}
	/**
	 * 设置文件下载的总大小
	 * */
	public void setFileTotalSize(long totalSize) {
		// Delegates to DownloadInfo, passing along the current callback and the recorder.
		mDownloadInfo.setFileTotalSize(mDownloadCallBack, mDownloadStateRecorder, totalSize);
	}
	/**
	 * 比较原文件大小和本地文件大小是否一致
	 * */
	private boolean checkFileSize(ResponseInfo<File> responseInfo) {
		// Example: with mTotalSize at 1048576, only a saved file exactly 1048576 bytes long
		// passes; while mTotalSize is still -1, no file passes.
		long localFileTotalSize = responseInfo.result.length();
		
		boolean canUse = localFileTotalSize == mDownloadInfo.mTotalSize;
		
		 log("本地文件大小："+localFileTotalSize+"/实际文件大小："+mDownloadInfo.mTotalSize);
		 return canUse;
	}
	/**
	 * DubugLog
	 * */
	private void log(String mes) {
		// DEBUG is a constant true, so every message is logged, tagged with the class's canonical
		// name.
		if (DEBUG)
			Log.d(this.getClass().getCanonicalName(), mes);
	}

	/**
	 * Only the notification bar is suppressed: Notifier checks isNotify before posting, but still
	 * sends its broadcasts.
	 */
	public void donItShowNotify() {
		mDownloadInfo.isNotify = false;
	}
	/**
	 * 计算百分比
	 *
	 * @param maxLength
	 *            最大进度
	 * @param currLength
	 *            当前进度
	 * @return
	 */
	public static int calculatePercentage(long maxLength, long currLength) {
		// Float division, then truncation: 250 of 1000 gives 25, and 999 of 1000 gives 99. A
		// maxLength of 0 makes the quotient NaN or infinite, which the int cast turns into 0 or
		// Integer.MAX_VALUE.
		return (int) ((currLength / (float) maxLength) * 100);
	}
}
