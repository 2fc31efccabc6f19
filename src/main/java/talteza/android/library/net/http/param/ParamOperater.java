/*
 * Request parameter contract that builds the request URL and can output it.
 */
package talteza.android.library.net.http.param;

/**
 * 请求参数：生成请求地址
 */
public interface ParamOperater {
	String getURL();

	void outURL();
}
