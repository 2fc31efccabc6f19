/*
 * Carries the outcome of one asynchronous HTTP request from the result handler to a
 * RequestCallback. It also keeps the loading dialog, so the callback can close it.
 */
package talteza.android.library.net.http;

import talteza.android.library.global.ILoadingDialog;

/**
 * 一次Http请求的结果，resultCode取HttpConnection.REQUEST_*
 */
public class HttpResult {
	/** 响应内容 */
	public String jsonResult;
	/** 发起请求时传入的请求码 */
	public int requestCode;
	/** HttpConnection.REQUEST_* */
	public int resultCode;
	/**
	 * Set only for failure results whose message object was an Exception; otherwise it stays null.
	 */
	public Exception requestException;
	/** 发起请求时传入的加载框，可为null */
	public ILoadingDialog loadingDialog;

	/**
	 * Only the request side is filled here; resultCode, jsonResult and requestException stay unset
	 * until the handler assigns them.
	 */
	public HttpResult(int requestCode, ILoadingDialog loadingDialog) {
		this.requestCode = requestCode;
		this.loadingDialog = loadingDialog;
	}

	/**
	 * 关闭请求时传入的加载框
	 */
	public void stopLoading() {
		// A null dialog is allowed, so callers may call stopLoading unconditionally.
		if (loadingDialog != null) {
			loadingDialog.stopLoadingDialog();
		}
	}
}
