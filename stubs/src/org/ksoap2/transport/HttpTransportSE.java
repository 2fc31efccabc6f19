/*
 * Stand-in for ksoap2-android (org.ksoap2.transport.HttpTransportSE): POSTs a SOAP envelope to the
 * URL through getServiceConnection() (subclasses add headers there) and parses the reply into it.
 */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * Serializes the envelope to UTF-8 and posts it through getServiceConnection() with SOAP
 * content-type headers and then the caller's headers. It buffers the whole reply before parsing it
 * into the envelope. A parse failure on a status of 300 or more becomes an IOException carrying
 * that status.
 */
public class HttpTransportSE {

	protected final String url;
	protected final int timeout;
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, timeout);
	}

	/** Sends the envelope's bodyOut and fills its bodyIn; returns the response headers. */
	public List call(String soapAction, SoapEnvelope envelope, List<HeaderProperty> headers)
			throws IOException, XmlPullParserException {
		byte[] request = envelope.toXml().getBytes("UTF-8");
		requestDump = debug ? new String(request, "UTF-8") : null;
		responseDump = null;
		ServiceConnection connection = getServiceConnection();
		try {
			if (envelope.version == SoapEnvelope.VER12) {
				connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
			} else {
				connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				connection.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			}
			if (headers != null) {
				for (HeaderProperty h : headers) {
					connection.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			OutputStream out = connection.openOutputStream();
			out.write(request);
			out.close();
			int status = connection.getResponseCode();
			List responseHeaders = connection.getResponseProperties();
			byte[] response = readAll(connection.openInputStream());
			if (debug) {
				responseDump = new String(response, "UTF-8");
			}
			try {
				envelope.parse(new ByteArrayInputStream(response));
			} catch (XmlPullParserException e) {
				if (status >= 300) {
					throw new IOException("HTTP request failed, HTTP status: " + status);
				}
				throw e;
			}
			return responseHeaders;
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return buf.toByteArray();
	}

	public String getPath() throws IOException {
		return new URL(url).getPath();
	}

	public String getHost() throws IOException {
		return new URL(url).getHost();
	}

	public int getPort() throws IOException {
		URL u = new URL(url);
		return u.getPort() == -1 ? u.getDefaultPort() : u.getPort();
	}
}
