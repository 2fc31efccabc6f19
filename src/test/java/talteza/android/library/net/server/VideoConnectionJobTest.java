/*
 * Starts the VideoConnection singleton on a free port, connects one client and sends the prtvc
 * start and stop lines, expecting the listener events in order. Video bytes sent by the server
 * must reach the client followed by a newline. After the client closes, a disconnect event must
 * follow, and stopping the server must close its server socket.
 */
package talteza.android.library.net.server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.talteza.android.videoconference.base.AppTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A client on 127.0.0.1 drives the video connection server with its line protocol. */
@RunWith(RobolectricTestRunner.class)
public class VideoConnectionJobTest {

	@Test
	public void controlLinesReachTheListenerAndVideoGoesToTheReceiver() throws Exception {
		final List<String> events = new CopyOnWriteArrayList<>();
		VideoConnection server = VideoConnection.getInstance();
		server.setVideoConnectionListener(new IVideoConnectionListener() {
			public void onVideoReceiverConnected(Socket socket) {
				events.add("connected");
			}

			public void onVideoReceiverDisconnect(Socket socket) {
				events.add("disconnected");
			}

			public void onVideoReceiverSendStart(int width, float quality) {
				events.add("start " + width + " " + quality);
			}

			public void onVideoReceiverSendStop() {
				events.add("stop");
			}
		});
		// Port 0 lets the OS pick a free port, which is then read back through getPort.
		server.startup(0);
		int port = server.getPort();
		try (Socket client = new Socket("127.0.0.1", port)) {
			// Waiting for the connection count keeps the client from writing before the server has
			// registered it.
			await(() -> server.getConnectionNumber() == 1);
			client.getOutputStream().write("prtvc start 320 0.8\nprtvc stop\n".getBytes("UTF-8"));
			await(() -> events.contains("stop"));
			server.sendVideoStream(new byte[]{1, 2});
			InputStream in = client.getInputStream();
			assertEquals(1, in.read());
			assertEquals(2, in.read());
			assertEquals('\n', in.read());
		}
		await(() -> events.contains("disconnected"));
		// Events are appended from the server's threads, hence the copy-on-write list; comparing
		// the whole list fixes both the content and the order, including the parsed width 320 and
		// quality 0.8.
		assertEquals("[connected, start 320 0.8, stop, disconnected]", events.toString());

		server.stop();
		assertTrue(!server.isListening());
		assertTrue("the port is given back", server.serverSocket.isClosed());
	}
}
