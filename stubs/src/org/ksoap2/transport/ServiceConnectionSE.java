/* Stand-in for ksoap2-android (org.ksoap2.transport.ServiceConnectionSE): ServiceConnection over HttpURLConnection (POST). */
package org.ksoap2.transport;

import org.ksoap2.HeaderProperty;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wraps one HttpURLConnection opened as an uncached POST, with one timeout used for both
 * connecting and reading. For a status of 400 or more, openInputStream returns the error body when
 * there is one.
 */
public class ServiceConnectionSE implements ServiceConnection {

	private final HttpURLConnection connection;

	public ServiceConnectionSE(String url, int timeout) throws IOException {
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestMethod("POST");
	}

	@Override
	public void setRequestProperty(String key, String value) {
		connection.setRequestProperty(key, value);
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	@Override
	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	@Override
	public List getResponseProperties() {
		List<HeaderProperty> headers = new ArrayList<HeaderProperty>();
		for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
			for (String value : e.getValue()) {
				headers.add(new HeaderProperty(e.getKey(), value));
			}
		}
		return headers;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		InputStream error = connection.getResponseCode() >= 400 ? connection.getErrorStream() : null;
		return error != null ? error : connection.getInputStream();
	}

	@Override
	public void disconnect() {
		connection.disconnect();
	}
}
