/*
 * Collects what one web service call produced, so the caller can read the parsed body, its text
 * form, the failure code and the raw traffic from one object. The constructor fills only the
 * request side and the text result. The caller assigns the remaining fields after creation.
 */
package talteza.android.library.net.webservice;

import org.ksoap2.serialization.SoapObject;

import talteza.android.library.global.ILoadingDialog;

/**
 * 一次WebService请求的结果
 */
public class WSResult {
	public int requestCode;
	/** WSRequestUtil.WSException 中的异常码，0为无异常 */
	public int exceptionCode;
	public SoapObject soapObject;
	public String jsonResult;
	public ILoadingDialog loadingDialog;
	public WSRequest request;
	public String path;
	public String host;
	public int port;
	public String requestDump;
	public String responseDump;

	public WSResult(int requestCode, Object result, ILoadingDialog loadingDialog, WSRequest request) {
		this.requestCode = requestCode;
		// The raw result is kept only in its toString form; a null result stays null.
		this.jsonResult = result == null ? null : result.toString();
		this.loadingDialog = loadingDialog;
		this.request = request;
	}

	/**
	 * Returns this, so the code can be set in the same expression that creates the result.
	 */
	public WSResult setExceptionCode(int exceptionCode) {
		this.exceptionCode = exceptionCode;
		return this;
	}
}
