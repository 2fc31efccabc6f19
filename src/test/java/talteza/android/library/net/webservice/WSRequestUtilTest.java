/*
 * Sends a SOAP 1.1 GetUser request through WSRequestUtil to a JDK HttpServer on loopback. The
 * server records the Authorization and SOAPAction headers and the body, then answers with a fixed
 * response. The assertions check that the request carries the namespace, an escaped string
 * parameter and a typed complex Filter, and that the credentials arrive as a Basic header. They
 * also check that the response is parsed into nested SoapObjects with entities unescaped. Finally
 * BaseSoapBean's getString is tried on a present and an absent property, and the result's port and
 * path are compared with the server's.
 */
package talteza.android.library.net.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talteza.android.framework.vidyo.core.wsparam.Filter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A SOAP 1.1 round trip through WSRequestUtil / WSHttpTransportSE to a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class WSRequestUtilTest {

	private static final String NS = "http://portal.vidyo.com/user/v1_1";
	private HttpServer server;
	/**
	 * Filled in by the server's handler and read by the test after the request call has returned.
	 */
	private String requestBody;
	private String authorization;
	private String soapAction;

	/**
	 * Runs after the test and stops the server with zero delay so its port is released.
	 */
	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void roundTrip() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/services/User", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				authorization = ex.getRequestHeaders().getFirst("Authorization");
				soapAction = ex.getRequestHeaders().getFirst("SOAPAction");
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				for (int b; (b = in.read()) != -1;) {
					buf.write(b);
				}
				requestBody = buf.toString("UTF-8");
				byte[] reply = ("<env:Envelope xmlns:env=\"http://schemas.xmlsoap.org/soap/envelope/\"><env:Body>"
						+ "<ns1:GetUserResponse xmlns:ns1=\"" + NS + "\"><ns1:entity><ns1:entityID>42</ns1:entityID>"
						+ "<ns1:displayName>Tom &amp; Co</ns1:displayName></ns1:entity><ns1:total>1</ns1:total>"
						+ "</ns1:GetUserResponse></env:Body></env:Envelope>").getBytes("UTF-8");
				// text/xml with a UTF-8 charset is the content type a SOAP 1.1 reply carries.
				ex.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
				ex.sendResponseHeaders(200, reply.length);
				OutputStream out = ex.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();

		WSConfig config = new WSConfig();
		config.NAMESPACE = NS;
		config.WEB_SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/services/User";
		config.timeout = 5000;
		config.soapEnvelopeVersion = SoapEnvelope.VER11;
		config.debug = true;
		WSRequestUtil.setDefaultConfig(config);
		WSRequest request = new WSRequest("GetUser");
		// The less-than sign checks XML escaping: it must appear as &lt; in the body the server
		// received.
		request.addParam("userName", "a<b");
		Filter filter = new Filter();
		filter.start = "0";
		request.addComplexParam(filter);
		request.setAuth(new Authorization("user", "pw"));

		// A WSResult built with the request is passed in; the returned result carries the parsed
		// body, port and path.
		WSResult result = WSRequestUtil.getStringFromService(request, "GetUser", new WSResult(1, null, null, request));

		assertEquals("Basic dXNlcjpwdw==", authorization);
		assertEquals("GetUser", soapAction);
		assertTrue(requestBody, requestBody.contains("<n0:GetUser xmlns:n0=\"" + NS + "\">"));
		assertTrue(requestBody, requestBody.contains("<userName i:type=\"d:string\">a&lt;b</userName>"));
		assertTrue(requestBody, requestBody.contains("<Filter i:type=\"n0:Filter\"><start i:type=\"d:string\">0</start>"));
		assertEquals("GetUserResponse", result.soapObject.getName());
		assertEquals("1", result.soapObject.getPropertyAsString("total"));
		SoapObject entity = (SoapObject) result.soapObject.getProperty("entity");
		assertEquals("Tom & Co", entity.getPropertyAsString("displayName"));
		// BaseSoapBean reads an absent property as null
		BaseSoapBean bean = new BaseSoapBean() {
			public void initBySoap(SoapObject so) {
			}
		};
		// The anonymous bean exists only to reach getString, which returns a child property as
		// text and null when that property is absent.
		assertEquals("42", bean.getString(entity, "entityID"));
		assertNull(bean.getString(entity, "missing"));
		assertEquals(server.getAddress().getPort(), result.port);
		assertEquals("/services/User", result.path);
	}
}
