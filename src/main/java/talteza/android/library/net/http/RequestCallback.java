/*
 * Receives a request's result when it ends in success, failure or cancellation.
 */
package talteza.android.library.net.http;

/**
 * Http请求结果回调
 */
public interface RequestCallback {
	void onSuccess(HttpResult result);

	void onException(HttpResult result);

	void onCancel(HttpResult result);
}
