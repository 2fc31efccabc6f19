/*
 * Shows a chat message's file name and, when the open button is tapped, passes the file's server
 * URL to a browser. The URL is the server's HTTP base joined with the "fileUrl" extra.
 */
package com.talteza.android.videoconference.base.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talteza.android.framework.vidyo.core.BaseVidyoFragment;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.R;
import com.talteza.android.videoconference.base.entity.MessageParam;

import talteza.android.library.utils.IntentUtil;
import talteza.android.library.utils.LogUtil;
import talteza.android.library.utils.ViewUtil;

public class FileViewFragment extends BaseVidyoFragment {

	MessageParam fileInfo;
	String fileUrl;
	private TextView tvFileName;

	@Override
	public void initView(View view) {

		fileInfo = (MessageParam) getEntityFromIntent();
		fileUrl = getActivity().getIntent().getStringExtra("fileUrl");
		tvFileName = (TextView) view.findViewById(R.id.tv_file_name);

		// msgContent is shown as the file name. When it is empty, the layout's text stays.
		if (!TextUtils.isEmpty(fileInfo.msgContent)) {
			tvFileName.setText(fileInfo.msgContent);
		}

		ViewUtil.setOnClickListener(view, R.id.btn_open, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOpenClick(v);
			}
		});
	}

	public void onOpenClick(View view) {
		String path = fileUrl;
		// Exactly one leading slash is dropped before joining; for example, "/files/a.pdf" becomes
		// serverHttpURL + "files/a.pdf".
		if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("/")) {
			path = fileUrl.substring(1);
		}

		String url = MyApplication.serverInfo().serverHttpURL + path;
		LogUtil.d("下载文件：" + url);
		IntentUtil.redirectWithBrowser(getActivity(), url);
	}

	@Override
	public int setLayoutId() {
		return R.layout.fragment_file_view;
	}

}
