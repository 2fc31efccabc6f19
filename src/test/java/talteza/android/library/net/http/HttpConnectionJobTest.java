/*
 * Runs a JDK HttpServer on a free loopback port that echoes the request method, path, raw query
 * and URL-decoded body, and checks what GetParam and PostParam produce through HttpConnection. The
 * GET case shows added parameters appended after the path's own query string. The POST case shows
 * form fields sent in the body, with an empty value left out and a zero value kept.
 */
package talteza.android.library.net.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import talteza.android.library.net.http.param.impl.GetParam;
import talteza.android.library.net.http.param.impl.PostParam;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionJobTest {

	@Test
	public void getAndPostParamsReachTheServerAndTheReplyComesBack() throws Exception {
		// answers with what it got: method, query and decoded form body
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = ex.getRequestBody()) {
				for (int b; (b = in.read()) != -1; ) body.write(b);
			}
			// A missing query prints as null and an empty body as an empty string, which is why
			// the GET expectation ends in a space and the POST one contains null.
			byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + ex.getRequestURI().getQuery()
					+ " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			GetParam get = new GetParam(base, "search.htm?ct=android");
			get.addParam("keyword", "room");
			get.addParam("limit", 300);
			assertEquals("GET /search.htm ct=android&keyword=room&limit=300 ",
					HttpConnection.readData(HttpConnection.httpGet(get.getURL())));

			PostParam post = new PostParam(base, "dataproc.htm");
			post.addParam("dataName", "周会");
			post.addParam("remark", ""); // empty values are left out
			post.addParam("limit", 0);
			assertEquals("POST /dataproc.htm null dataName=周会&limit=0",
					HttpConnection.readData(HttpConnection.httpPost(post, new ConnectionConfig(3000, 3000))));
		} finally {
			// Stopping with zero delay releases the port even when an assertion above fails.
			server.stop(0);
		}
	}
}
