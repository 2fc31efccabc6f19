/* Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): starts file downloads on a worker thread. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	public HttpUtils() {
	}

	/** Downloads url into target; autoResume continues an existing file with a Range request. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, autoRename, callback);
		new Thread(handler, "HttpUtils-download").start();
		return handler;
	}
}
