/*
 * Keeps one Downloader per download URL in a static map: the URL lookup only reads the map, while
 * the DownloadInfo lookup returns the existing downloader or creates, registers and numbers a new
 * one.
 */
package talteza.android.library.function.downloader;

import android.content.Context;

import java.util.LinkedHashMap;

/**
 * 下载器的工厂类，用来管理启动的下载操作
 * @description
 * 1、通过Factory来创建或获取下载器
 * 2、通过URL地址来获取下载器，否则获取到的下载器为空
 * 3、通过下载信息对象（DownloadInfo）获取下载器，如果下载器已存在，就直接返回，否则，创建一个新的下载器，需要的参数必须合理才能获取到下载器，
 *    否则抛出空指针异常
 */
public class DownloaderFactory {
	private static final int NOTIFY_ID_COEFFICIENT= 123;//通知栏消息的ID系数，新下载器的通知栏ID等于(已创建过的下载器总数+1)*系数
	private static int mCreatedCount = 0;//已创建过的下载器总数，只增不减，保证通知栏ID不重复
	private static LinkedHashMap<String,Downloader> mDownloads = new LinkedHashMap<String, Downloader>();
	/**
	 * 通过文件下载地址，获取下载器，若下载器不存在，会返回空值
	 * */
	public static Downloader getDownloader(String mDownloadURL){
		return mDownloads.get(mDownloadURL);
	}
	/**
	 * 获取下载器，该方法必须传入Context、DownloadInfo参数
	 * @throws NullPointerException 若下载信息为空，或下载地址、保存路径为空字符串则抛出该异常
	 * */
	public static Downloader getDownloader(Context context,DownloadInfo mDownloadInfo){
		Downloader downloader = null;
		if(mDownloadInfo==null ||
		   "".equals(mDownloadInfo.mFileURL) ||
		   "".equals(mDownloadInfo.mFileSavePath)){
			//存在下载参数为空时，将抛出异常
			throw new NullPointerException("请检查传入下载参数是否正确！");
		}
		// A second DownloadInfo for a URL already in the map is ignored; the existing downloader
		// keeps its original info.
		downloader = mDownloads.get(mDownloadInfo.mFileURL);
		if(downloader==null){
			// The counter only grows, so IDs run 123, 246, 369 and so on, and a URL registered
			// again after removal still gets a new ID.
			int startNotifyId= (++mCreatedCount)*NOTIFY_ID_COEFFICIENT;//启动时的通知消息ID
			downloader = new Downloader(context,mDownloadInfo,startNotifyId);
			mDownloads.put(mDownloadInfo.mFileURL, downloader);
		}
		return downloader;
	}
	/**
	 * 移除该下载器
	 * */
	public static void removeDownloader(String mDownloadURL) {
		mDownloads.remove(mDownloadURL);
	}
	
}
