/*
 * List item view for one download. It inflates its own layout and binds a Downloader from
 * DownloaderFactory for the given DownloadInfo, then shows the URL, save path and progress. One
 * button toggles start and pause, while the downloader's callback moves the progress bar and
 * relabels the button.
 */
package talteza.android.library.function.downloader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.talteza.android.library.R;

import java.io.File;

public class DownloadItemView extends LinearLayout implements View.OnClickListener {

	private DownloadInfo mFileParams;// 下载文件参数信息
	private Downloader mDownloader;// 当前下载器
	private LinearLayout rootView;// 根布局
	private TextView urlTV;// 显示下载地址
	private TextView pathTv;// 显示文件保存地址
	private TextView progressTv;// 显示下载进度
	private Button startBtn;// 开始/停止下载按钮
	private ProgressBar pb;// 进度条

	private DownloadCallBack downloadCallBack = new DownloadCallBack() {

		public void onLoading(long total, long current, boolean isUploading) {
			// Downloader.calculatePercentage turns total and current bytes into the integer shown
			// on both the bar and the label.
			int pbProgress = Downloader.calculatePercentage(total, current);// 计算百分比
			pb.setProgress(pbProgress);// 更新进度条百分比
			progressTv.setText(pbProgress + "%");// 更新百分比
		}

		public void onSuccess(ResponseInfo<File> responseInfo) {
			startBtn.setText("完成");
			// Once the download is done, the button can no longer be focused or clicked, so it
			// cannot restart the download.
			startBtn.setFocusable(false);
			startBtn.setClickable(false);
		}

		public void onFailure(HttpException error, String msg) {
		}

		public void downloadHasBeenCompleted() {
			startBtn.setText("开始");
		}

	};

	public DownloadItemView(Context context) {
		super(context);
		init();
	}

	public DownloadItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Inflating into this with a root returns this view itself, so rootView is the item and
		// lookups search its children.
		rootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_downloader_item, this);
		urlTV = (TextView) rootView.findViewById(R.id.urlTV);
		pathTv = (TextView) rootView.findViewById(R.id.pathTv);
		progressTv = (TextView) rootView.findViewById(R.id.progressTv);
		startBtn = (Button) rootView.findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);
		pb = (ProgressBar) rootView.findViewById(R.id.progressPb);
		pb.setProgress(0);
	}

	public void setFileParams(DownloadInfo fileParams) {
		this.mFileParams = fileParams;
		// Must run before any click: until then the button does nothing, because mDownloader is
		// null.
		mDownloader = DownloaderFactory.getDownloader(getContext(), mFileParams);
		mDownloader.setDownloadCallBack(downloadCallBack);
		urlTV.setText("下载地址：" + mDownloader.getDownloadFileURL());
		pathTv.setText("保存路径：" + mDownloader.getFileSavePath());
	}

	public void setBackground(int resId) {
		rootView.findViewById(R.id.rootLayout).setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		if (mDownloader != null) {
			// The label is set before the call and names the action the next click will take.
			if (mDownloader.isStopped()) {
				((TextView) v).setText("暂停");
				mDownloader.startDownload();
			} else {
				((TextView) v).setText("继续");
				mDownloader.pauseDownload();
			}
		}
	}
}
