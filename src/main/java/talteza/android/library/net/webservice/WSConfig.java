/*
 * Mutable settings for web service requests: target namespace and URL, optional Basic auth,
 * timeout and ksoap2 envelope options. Callers set the public fields directly after construction.
 */
package talteza.android.library.net.webservice;

import org.ksoap2.SoapEnvelope;

/**
 * WebService配置（WSRequestUtil.init）
 */
public class WSConfig {
	public String NAMESPACE;
	public String WEB_SERVER_URL;
	/** Basic认证信息，为null时不认证 */
	public Authorization auth;
	/** 超时，单位：ms */
	public int timeout = 20000;
	/**
	 * Defaults to SOAP 1.1 envelopes unless changed.
	 */
	public int soapEnvelopeVersion = SoapEnvelope.VER11;
	public boolean dotNet = false;
	/** 打开后HttpTransportSE记录requestDump/responseDump */
	public boolean debug = true;
	/** true：结果取envelope.getResponse()；false：取envelope.bodyIn */
	public boolean getResultThroughGetResponseMethod = false;
	public boolean printLog = true;

	@Override
	public String toString() {
		// Prints only the user name of auth and never the password. The debug, printLog and
		// result-source flags are left out.
		return "WSConfig [NAMESPACE=" + NAMESPACE + ", WEB_SERVER_URL=" + WEB_SERVER_URL
				+ ", auth=" + (auth == null ? null : auth.userName) + ", timeout=" + timeout
				+ ", soapEnvelopeVersion=" + soapEnvelopeVersion + ", dotNet=" + dotNet + "]";
	}
}
