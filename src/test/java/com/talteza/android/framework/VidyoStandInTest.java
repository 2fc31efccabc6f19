/*
 * Starts a local HTTP server that answers 200 only for one fixed Authorization header and 401 for
 * any other. The test then drives the core interface through initialize, a failed and a successful
 * login, a guest join and a leave. A listener collects every event the core emits. await idles the
 * main looper and polls that list for a given event code, and @After stops the server.
 */
package com.talteza.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talteza.android.framework.vidyo.core.ICoreInterface;
import com.talteza.android.framework.vidyo.core.InitializeParam;
import com.talteza.android.framework.vidyo.core.VidyoEvent;
import com.talteza.android.framework.vidyo.core.VidyoEventListener;
import com.talteza.android.framework.vidyo.core.VidyoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** Login and guest join through VidyoHelper / CoreInterfaceImpl reach a VidyoEventListener (SDK stand-in). */
@RunWith(RobolectricTestRunner.class)
public class VidyoStandInTest {

	private HttpServer portal;
	private final List<VidyoEvent> events = new ArrayList<VidyoEvent>();

	@After
	public void stop() {
		portal.stop(0);
	}

	@Test
	public void loginAndJoinReachListener() throws Exception {
		// portal user service: only alice:pw is known
		portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				// A length of -1 sends the status without a body.
				ex.sendResponseHeaders("Basic YWxpY2U6cHc=".equals(auth) ? 200 : 401, -1);
				ex.close();
			}
		});
		portal.start();
		String host = "127.0.0.1:" + portal.getAddress().getPort();

		VidyoHelper helper = VidyoHelper.getInstance();
		helper.initNativeLibrarySync(); // System.loadLibrary must not stop us
		ICoreInterface<Long> core = helper.getNativeInterface();
		core.addOutputEventListener(new VidyoEventListener() {
			public void onEvent(VidyoEvent event) {
				events.add(event);
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(core.initialize(activity, new InitializeParam("ca.crt", "logs/", "config/")) != 0);

		core.login(host, "alice", "wrong");
		// The failing login's event must carry 401 in params, the status the handler returned for
		// the wrong password.
		assertEquals(401, await(-1010).params);
		core.login(host, "alice", "pw");
		await(-1000);
		assertEquals(1, core.getEndpointStatus());

		core.guestLoginWithPin(host, "Bob", "room1", "");
		await(-1005);
		assertEquals("Bob", core.getParticipantInfoList().participantInfos.get(0).name);
		core.leaveConference();
		await(-1006);
		assertEquals(0, core.getParticipantSize());
	}

	private VidyoEvent await(int code) throws InterruptedException {
		// 600 rounds of 50 ms put a limit of about 30 s on each wait.
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (VidyoEvent e : events) {
				if (e.event == code) {
					// Returns right after the removal, so the loop never goes on over the changed
					// list. Taking the event out means a later wait for the same code needs a new
					// event.
					events.remove(e);
					return e;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no event " + code + " in " + events);
	}
}
