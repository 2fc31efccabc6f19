/* Stand-in for ksoap2-android (org.ksoap2.transport.ServiceConnection): the HTTP connection a SOAP call goes through. */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {

	void setRequestProperty(String key, String value) throws IOException;

	OutputStream openOutputStream() throws IOException;

	int getResponseCode() throws IOException;

	/** Response headers as org.ksoap2.HeaderProperty items. */
	List getResponseProperties() throws IOException;

	/** The response body, or the error body for an HTTP error status. */
	InputStream openInputStream() throws IOException;

	void disconnect();
}
