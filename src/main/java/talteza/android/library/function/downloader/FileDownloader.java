/*
 * Android service front end: download() packs a DownloadInfo and COMMAND_NEW_TASK into an intent,
 * and onStartCommand unpacks it and starts a Downloader obtained from DownloaderFactory. The
 * downloader is kept in tasks under its URL, so repeated requests do not start it twice. Only the
 * new-task command is acted on; other command values fall through the switch.
 */
package talteza.android.library.function.downloader;

import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

import talteza.android.library.base.BaseService;

public class FileDownloader extends BaseService {
	private HashMap<String,Downloader> tasks = new HashMap<String, Downloader>();
	public static final int COMMAND_NEW_TASK = 1;//!新建并启动指定的任务
	public static final int COMMAND_START_TASK = 2;//!开始指定的任务
	public static final int COMMAND_STOP_TASK = 3;//!停止指定的任务
	public static final int COMMAND_START_ALL_TASK = 4;//!启动所有的任务
	public static final int COMMAND_STOP_ALL_TASK = 5;//!停止所有的任务
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// A null intent, as when the system restarts the service, skips dispatch.
		if(intent==null)
			return super.onStartCommand(intent, flags, startid);
		int command = intent.getIntExtra("command",-1);
		Serializable sob = intent.getSerializableExtra("downloadInfo");
		disposeCommand(command,sob);
		return super.onStartCommand(intent, flags, startid);
	}
	/**
	 * 处理指令
	 * @param command
	 * @param sob
	 */
	private void disposeCommand(int command, Serializable sob) {
		DownloadInfo downloadInfo = null; 
		if(sob!=null)try{
			// A Serializable extra of another type fails the cast, leaves downloadInfo null and
			// ends at the break below.
			downloadInfo = (DownloadInfo)sob;
		}catch(Exception e){
			e.printStackTrace();
		}
		switch(command){
			case COMMAND_NEW_TASK:{
				if(downloadInfo==null)
					break;
				Downloader task = tasks.get(downloadInfo.mFileURL);
				if(task==null){
					task = DownloaderFactory.getDownloader(this, downloadInfo);
					tasks.put(downloadInfo.mFileURL, task);
					final String fileURL = downloadInfo.mFileURL;
					// Read once here, so a later change to failToReDownload does not change how
					// this callback treats failures.
					final boolean retries = downloadInfo.failToReDownload;
					
					// This replaces any callback set earlier on the same factory downloader; it
					// removes the URL from tasks when the download ends, so a later request for it
					// is handled again.
					task.setDownloadCallBack(new DownloadCallBack() {
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo,
								DownloadInfo downloadInfo) {
							// Downloader calls this two-argument form only after the size check
							// passes.
							tasks.remove(downloadInfo.mFileURL);
						}
						
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
						}
						
						@Override
						public void onFailure(HttpException exception, String message) {
							// A downloader that retries by itself stays; otherwise a new request starts anew.
							if (!retries) {
								tasks.remove(fileURL);
							}
						}
					});
					task.startDownload();
				}
			}break;
		}
	}
	
	@Override
	public void onBindService(Intent bindIntent) {
	}
	
	
	public static void download(Context context,DownloadInfo downloadInfo){
		Intent intent = new Intent(context,FileDownloader.class);
		// Extra keys match those read in onStartCommand.
		intent.putExtra("downloadInfo", downloadInfo);
		intent.putExtra("command",COMMAND_NEW_TASK);
		context.startService(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
