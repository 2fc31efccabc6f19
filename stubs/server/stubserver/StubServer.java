/*
 * Stand-in for the app's own platform server (loginAgent/search/dataproc/msgsend/msgreceive/versionchk/
 * versiondw .htm) and for the video portal's SOAP user service, for tests on this machine only.
 * One port answers both plain HTTP and TLS (first byte 0x16 = TLS handshake), because the app builds
 * http:// and https:// from the same host string. The TLS key comes from a JKS keystore made by keytool
 * at build time (system properties stubserver.keystore / stubserver.storepass).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class StubServer {

	/** An HTTP reply. */
	static final class Resp {
		final int status;
		final String type;
		final byte[] body;
		final String extraHeader;

		Resp(int status, String type, byte[] body, String extraHeader) {
			this.status = status;
			this.type = type;
			this.body = body;
			this.extraHeader = extraHeader;
		}

		static Resp text(int status, String type, String body) {
			return new Resp(status, type, body.getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private final ServerSocket serverSocket;
	private final SSLSocketFactory tls;
	private final ExecutorService pool;
	private final Set<Socket> open = ConcurrentHashMap.newKeySet();
	final Platform platform;
	private volatile boolean running = true;

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("stub server listening on http://" + s.host() + "/ and https://" + s.host() + "/");
		Thread.currentThread().join(); // serving threads are daemons; run until killed
	}

	/** Starts on the given port (0 = any free port) of 127.0.0.1. */
	public static StubServer start(int port) throws IOException {
		return new StubServer(port);
	}

	private StubServer(int port) throws IOException {
		tls = loadTls();
		serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		platform = new Platform(Platform.loadSeed(), host());
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		pool.execute(this::acceptLoop);
	}

	public int port() {
		return serverSocket.getLocalPort();
	}

	/** "127.0.0.1:PORT", the form the app's server field takes (with or without a trailing slash). */
	public String host() {
		return "127.0.0.1:" + port();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException ignored) {
		}
		for (Socket s : open)
			try {
				s.close();
			} catch (IOException ignored) {
			}
		pool.shutdownNow();
	}

	/** Ends every open session, so the next call with an old secode answers offline_expire. */
	public void expireSessions() {
		platform.expireAll();
	}

	private static SSLSocketFactory loadTls() throws IOException {
		String path = System.getProperty("stubserver.keystore", "target/stubserver.jks");
		char[] pw = System.getProperty("stubserver.storepass", "stubpass").toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, pw);
			// The default TLS provider: under Robolectric that is Conscrypt, whose EC classes SunJSSE can't use.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, pw);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx.getSocketFactory();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("keystore " + path + ": " + e, e);
		}
	}

	private void acceptLoop() {
		while (running) {
			try {
				Socket s = serverSocket.accept();
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				if (!running)
					return;
			}
		}
	}

	private void serve(Socket s) {
		Socket conn = s;
		open.add(s);
		try {
			s.setSoTimeout(60000);
			InputStream raw = s.getInputStream();
			int first = raw.read();
			if (first < 0)
				return;
			InputStream consumed = new ByteArrayInputStream(new byte[] { (byte) first });
			InputStream in;
			if (first == 0x16) {
				final InputStream replay = new SequenceInputStream(consumed, raw);
				// the first byte is read already: the TLS layer reads it again through this socket
				Socket peeked = new Socket() {
					@Override
					public InputStream getInputStream() {
						return replay;
					}

					@Override
					public OutputStream getOutputStream() throws IOException {
						return s.getOutputStream();
					}

					@Override
					public boolean isConnected() {
						return true;
					}

					@Override
					public synchronized void close() throws IOException {
						s.close();
					}
				};
				SSLSocket ssl = (SSLSocket) tls.createSocket(peeked, null, s.getPort(), true);
				ssl.setUseClientMode(false);
				conn = ssl;
				in = new BufferedInputStream(ssl.getInputStream());
			} else {
				in = new BufferedInputStream(new SequenceInputStream(consumed, raw));
			}
			OutputStream out = conn.getOutputStream();
			while (running && exchange(in, out)) {
				// keep-alive: next request on the same connection
			}
		} catch (IOException ignored) {
		} finally {
			open.remove(s);
			try {
				conn.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Reads one request and writes its reply; false when the connection should close. */
	private boolean exchange(InputStream in, OutputStream out) throws IOException {
		String requestLine = readLine(in);
		if (requestLine == null || requestLine.isEmpty())
			return false;
		String[] parts = requestLine.split(" ");
		if (parts.length < 3)
			return false;
		Map<String, String> headers = new HashMap<>();
		for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
			int c = line.indexOf(':');
			if (c > 0)
				headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
		}
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		// Only Content-Length frames a request body here, so a request sent with chunked transfer
		// encoding is read as having no body, whereas an HTTP/1.1 server has to accept chunked
		// bodies.
		int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
		byte[] body = new byte[length];
		for (int n = 0; n < length;) {
			int r = in.read(body, n, length - n);
			if (r < 0)
				return false;
			n += r;
		}
		String target = parts[1];
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = new HashMap<>();
		if (q >= 0)
			parseForm(target.substring(q + 1), params);
		String contentType = headers.getOrDefault("content-type", "");
		if (contentType.startsWith("application/x-www-form-urlencoded"))
			parseForm(new String(body, StandardCharsets.UTF_8), params);

		Resp resp;
		try {
			if (path.endsWith(Portal.USER_SERVICE_PATH))
				resp = Portal.handle(platform, headers.get("authorization"), body);
			else if (path.endsWith(Portal.NOTICE_PATH))
				resp = Portal.notices(platform, headers.get("authorization"));
			else
				resp = platform.handle(path.substring(path.lastIndexOf('/') + 1), params);
		} catch (RuntimeException e) {
			resp = Resp.text(500, "text/plain", "stub server error: " + e);
		}
		boolean close = "close".equalsIgnoreCase(headers.get("connection")) || parts[2].endsWith("1.0");
		StringBuilder h = new StringBuilder();
		// Every status other than 200 gets the reason phrase "Error" here, where HTTP servers
		// usually send the phrase that goes with the code, such as "Unauthorized" for 401.
		h.append("HTTP/1.1 ").append(resp.status).append(resp.status == 200 ? " OK" : " Error").append("\r\n");
		h.append("Content-Type: ").append(resp.type).append("\r\n");
		h.append("Content-Length: ").append(resp.body.length).append("\r\n");
		if (resp.extraHeader != null)
			h.append(resp.extraHeader).append("\r\n");
		h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		out.write(resp.body);
		out.flush();
		return !close;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				return b.size() == 0 ? null : b.toString("ISO-8859-1");
			if (c != '\r')
				b.write(c);
		}
		return b.toString("ISO-8859-1");
	}

	private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int e = pair.indexOf('=');
			String k = e < 0 ? pair : pair.substring(0, e);
			String v = e < 0 ? "" : pair.substring(e + 1);
			into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}
}
