/*
 * Turns each download state change into a broadcast with action "action.downloader" and an update
 * to one notification-bar entry. Every notify method builds its broadcast through
 * getBroadcastIntent, adds its STATE_ value under Downloader.EXTRA_STATE and sends it, then
 * reposts the shared Notification with its own title and text. The bar update is skipped when the
 * DownloadInfo's isNotify is false, but the broadcast is always sent.
 */
package talteza.android.library.function.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import com.talteza.android.library.R;

import talteza.android.library.utils.IntentUtil;

/**
 * 通知消息处理对象
 * @description
 * 1、通过此对象，彼此同时使用广播发送对应的下载状态，并且根据下载状态，发送通知消息到通知栏，以提升用户体验
 * @note
 * 1、存在所需字段为空的情况，直接调用notify类相关的方法会抛出空指针异常
 * 2、使用了R.drawable.ic_download图片作为通知栏图标
 */
public class Notifier {

	private Context context;
	public String mNotifyTitle;
	public String mNotifyContent;
	public int mNotifyId;
	private DownloadInfo mDownloadInfo;
	private NotificationManager mNotificationManager=null;
	private Notification mNotification=null;
	/**
	 * @param context 显示和发送广播的上下文对象
	 * @param nofityId 该通知消息的ID
	 * */
	public Notifier(Context context,int nofityId,DownloadInfo downloadInfo) {
		this.context = context;
		mNotifyId = nofityId;
		mDownloadInfo = downloadInfo;
		this.initNotification();
	}
	
	/**
	 * 初始化消息处理所需的对象
	 */
	private void initNotification() {
		// The manager and this single Notification are reused by every call; each update changes
		// the same object and reposts it under mNotifyId, so a new state replaces the old entry
		// instead of adding one.
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.ic_download, "下载文件", System.currentTimeMillis());
		//设置为可以自动取消，用户打开查看消息时，将被清除
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		//闪烁LED灯
		mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
		//使用默认的闪光灯
		mNotification.defaults = Notification.DEFAULT_LIGHTS;
		mNotification.ledARGB = Color.BLUE ;					//蓝色闪光灯
		mNotification.ledOnMS = 5000 ;							//延续时间 - 5秒
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(),
				0);
		mNotification.contentIntent = pendingIntent;
		
	}
	/**
	 * 设置并显示通知消息到通知管理器中。
	 * @note 如果下载信息设置为不显示通知，调用该方法不会起作用。
	 * */
	private void displayContentToNotifyBar(String title,String content){
		displayContentToNotifyBar(title,content,null);
	}
	
	/**
	 * 设置并显示通知消息到通知管理器中。
	 * @note 如果下载信息设置为不显示通知，调用该方法不会起作用。
	 * */
	private void displayContentToNotifyBar(String title,String content,PendingIntent pendingIntent){
		if(!mDownloadInfo.isNotify)return;
		// The pendingIntent argument is null for every state except a finished download saved as
		// an .apk file.
		mNotification.setLatestEventInfo(context, title, content, pendingIntent);
		//广播该Notification
		mNotificationManager.notify(mNotifyId, mNotification);
	}
	/**
	 * 通知文件下载已开始
	 * */
	public void notifyStart(){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_START);
		context.sendBroadcast(i);
		this.displayContentToNotifyBar("下载文件："+mDownloadInfo.mFileSaveName, "下载准备中...");
	}
	/**
	 * 通知文件正在下载中，这时显示文件下载的百分比进度
	 *@param total 下载文件的总大小 
	 *@param current 下载文件的已下载大小
	 *@param isUploading 是否在上传中
	 * */
	public void notifyLoading(long total, long current,	boolean isUploading){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_DOWNLOADING);
		// Receivers read progress from the total, current and isUploading extras; the bar shows
		// the truncated percentage, for example 75% for current 1536 of total 2048.
		i.putExtra("total", total);
		i.putExtra("current", current);
		i.putExtra("isUploading", isUploading);
		context.sendBroadcast(i);
		this.displayContentToNotifyBar("文件："+mDownloadInfo.mFileSaveName+"下载中...", "进度："+Downloader.calculatePercentage(total, current)+"%");
	}
	/**
	 * 通知文件已暂停下载，或停止下载
	 * */
	public void notifyStop(){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_STOP);
		context.sendBroadcast(i);
		this.displayContentToNotifyBar("下载文件："+mDownloadInfo.mFileSaveName, "下载被终止");
	}
	/**
	 * 通知文件下载已失败
	 * */
	public void notifyFail(){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_FAIL);
		context.sendBroadcast(i);
		this.displayContentToNotifyBar("下载文件："+mDownloadInfo.mFileSaveName, "下载失败");
	}
	/**
	 * 通知文件重新下载
	 * */
	public void notifyRedownload(){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_REDOWNLOAD);
		context.sendBroadcast(i);
		this.displayContentToNotifyBar("下载文件："+mDownloadInfo.mFileSaveName, "重新下载");
	}

	/**
	 * 通知文件下载已完成，如果是安装文件，在通知栏设置intent打开安装
	 * */
	public void notifySuccess(){
		Intent i = getBroadcastIntent();
		i.putExtra(Downloader.EXTRA_STATE, Downloader.STATE_SUCCESS);
		context.sendBroadcast(i);
		PendingIntent loadFileOpenIntent = null;
		// Only a save path ending in .apk gets a tap action, built from
		// IntentUtil.getInstallApkIntent; FLAG_UPDATE_CURRENT refreshes the extras of a matching
		// pending intent that already exists.
		if(!TextUtils.isEmpty(mDownloadInfo.mFileSavePath)&&
				mDownloadInfo.mFileSavePath.endsWith(".apk")){//如果是安装文件，就设置下载完成后打开这个安装文件
			Intent loadFileInstallIntent = IntentUtil.getInstallApkIntent(mDownloadInfo.mFileSavePath);
			loadFileOpenIntent = PendingIntent.getActivity(context, 0, loadFileInstallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		this.displayContentToNotifyBar("下载文件："+mDownloadInfo.mFileSaveName, "下载已完成！", loadFileOpenIntent);
	}

	/**
	 * 获取广播意图，同时设置好了该下载器的下载文件的相关信息
	 * */
	private Intent getBroadcastIntent() {
		// Every broadcast carries the URL under fileUrl together with the whole DownloadInfo, so
		// receivers can tell concurrent downloads apart.
		Intent i = new Intent("action.downloader");
		i.putExtra("fileUrl", mDownloadInfo.mFileURL);
		i.putExtra("downloadInfo", mDownloadInfo);
		return i;
	}
}
