/*
 * Logs in, then has a second peer send runtimeaction orders one at a time and checks each answer.
 * appInfo must answer JSON holding the package name, and help must answer a text starting with a
 * fixed header. An unknown action must answer unknown, and sdm?open=true must answer a success
 * text and turn on dev mode. The order helper sends one order and polls for its reply, so the
 * calls must stay sequential for each answer to match its order.
 */
package talteza.android.library.function.runtimelog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.talteza.android.videoconference.base.AppTestBase;
import com.talteza.android.videoconference.base.MyApplication;
import com.talteza.android.videoconference.base.activity.InviteTestBase.Peer;
import com.talteza.android.videoconference.base.service.MessageServiceJobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A remote order (priority 889, runtimeaction://) sent to the logged-in user is run and answered to its sender. */
public class RuntimeOrderJobTest extends AppTestBase {

	@Test
	public void ordersAreAnsweredToTheSender() throws Exception {
		login(startApp().get(), "alice", "alice123");
		Peer bob = new Peer("bob", "bob123");
		assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
				JSON.parseObject(order(bob, "runtimeaction://appInfo")).getString("pkgName"));
		assertTrue(order(bob, "runtimeaction://help").startsWith("-----远程指令功能-----"));
		assertEquals("unknown", order(bob, "runtimeaction://format"));
		assertEquals("操作成功", order(bob, "runtimeaction://sdm?open=true"));
		assertTrue(MyApplication.getInstance().isDevMode());
	}

	/** Sends the order as bob's app would and returns alice's answer. */
	private static String order(final Peer bob, String order) throws Exception {
		bob.send("{msgType:'msg_user',msgCode:'msg_general',msgPriority:'889',toUserId:'101',msgContent:'" + order + "'}");
		// Each poll advances the message service by one tick before reading the peer's inbox. An
		// empty batch returns null so that await tries again; otherwise the first message's
		// content is taken as the answer.
		return await(() -> {
			MessageServiceJobTest.tick(1);
			JSONArray got = bob.receive();
			return got.isEmpty() ? null : got.getJSONObject(0).getString("msgContent");
		});
	}
}
