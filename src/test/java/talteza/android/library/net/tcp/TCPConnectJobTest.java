/*
 * Tests TCPConnect against plain ServerSockets on loopback, recording listener callbacks in a
 * shared list. The first test shows that connect without an address reports failure, that lines go
 * out as UTF-8, and that incoming lines reach the delimiter receiver until a blank line, after
 * which the connection ends. The other two show that the client can connect again after its own
 * disconnect or after the server hangs up. They also show that the simple receiver passes on the
 * raw byte chunks.
 */
package talteza.android.library.net.tcp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.talteza.android.videoconference.base.AppTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TCPConnect against a line server on 127.0.0.1, with each of its stream receivers. */
@RunWith(RobolectricTestRunner.class)
public class TCPConnectJobTest {

	/** Listener calls, in order: connected, failed, disconnected. */
	static class States implements TCPConnectListener {
		/**
		 * Appended from connection threads and read by await on the test thread, hence a
		 * copy-on-write list.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();

		public void onConnected(Socket socket) {
			got.add("connected");
		}

		public void onConnectFailed(Exception e) {
			got.add("failed");
		}

		public void onDisconnected() {
			got.add("disconnected");
		}
	}

	@Test
	public void linesGoBothWaysAndABlankLineEndsReceiving() throws Exception {
		States states = new States();
		TCPConnect.build(states).connect(); // no address given
		// Built without a host or port, connect reports through onConnectFailed, and the await
		// waits for that callback.
		await(() -> states.got.contains("failed"));

		final List<String> lines = new CopyOnWriteArrayList<>();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// A 5 second accept timeout makes a connect that never arrives fail the test instead
			// of blocking it.
			server.setSoTimeout(5000);
			TCPConnect tcp = TCPConnect.build("127.0.0.1", server.getLocalPort(), states);
			tcp.setTCPStreamReceiver(new DelimiterTCPStreamReceiver(lines::add));
			tcp.connect();
			try (Socket peer = server.accept()) {
				await(() -> states.got.contains("connected"));
				assertTrue(tcp.sendLineUTF8("text;你好"));
				assertEquals("text;你好", new BufferedReader(new InputStreamReader(peer.getInputStream(), "UTF-8")).readLine());
				// The blank line ends receiving: only the two lines before it reach the receiver,
				// after is never delivered, and the client then reports disconnected.
				peer.getOutputStream().write("touch;0;1.0;2.0\ncommand;clear\n\nafter\n".getBytes("UTF-8"));
				await(() -> states.got.contains("disconnected"));
			}
		}
		assertEquals(Arrays.asList("touch;0;1.0;2.0", "command;clear"), lines);
	}

	@Test
	public void hangingUpLetsANewConnectReachTheServer() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(5000);
			TCPConnect tcp = TCPConnect.build("127.0.0.1", server.getLocalPort(), new States());
			tcp.connect();
			try (Socket peer = server.accept()) {
				await(() -> tcp.isConnected());
				tcp.disconnect();
				await(() -> !tcp.isConnected());
				tcp.connect();
				// The second accept succeeding proves the reconnect reached the server; otherwise
				// it times out after 5 seconds.
				server.accept().close();
			}
		}
	}

	@Test
	public void simpleReceiverHandsOnTheRawBytes() throws Exception {
		States states = new States();
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			server.setSoTimeout(5000);
			TCPConnect tcp = TCPConnect.build(states);
			tcp.setTCPStreamReceiver(new SimpleTCPStreamReceiver((buf, len) -> got.write(buf, 0, len)));
			tcp.connect("127.0.0.1", server.getLocalPort());
			try (Socket peer = server.accept()) {
				await(() -> tcp.isConnected());
				assertTrue(tcp.send(new byte[]{1, 2, 3}));
				byte[] in = new byte[3];
				assertEquals(3, peer.getInputStream().read(in));
				assertEquals("[1, 2, 3]", Arrays.toString(in));
				peer.getOutputStream().write(new byte[]{9, 8, 7, 6});
			}
			// the server closed the connection: it is over, and a new connect reaches the server again
			await(() -> states.got.contains("disconnected"));
			assertEquals("[9, 8, 7, 6]", Arrays.toString(got.toByteArray()));
			assertFalse(tcp.isConnected());
			// With the connection over, send returns false instead of writing.
			assertFalse(tcp.send(5));
			tcp.connect();
			server.accept().close();
			// Waits until a connected event appears after the first disconnected one, which proves
			// the reconnect completed.
			await(() -> states.got.lastIndexOf("connected") > states.got.indexOf("disconnected"));
		}
	}
}
