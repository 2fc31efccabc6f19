/*
 * Stand-in for the native side of VidyoCoreInterface: the Vidyo client SDK libraries
 * libVidyoClientApp.so / libVidyoInterface.so (closed native code driving a camera, a renderer and
 * the video portal), which cannot run here. A Robolectric shadow, registered in
 * src/test/resources/robolectric.properties, answers the class's native methods the way its
 * JniCallback* methods expect:
 * - Login asks the video portal (SOAP 1.1 user service, myAccount, HTTP Basic with the video account):
 *   200 -> login successful (-1000); 401 -> input error 401; no connection -> input error 28;
 *   any other reply -> input error 500 (all -1010).
 * - A guest join (GuestLogin/GuestLoginWithPin) enters the room named by its key: conference started
 *   (-1005), or join failed (-1007) when the portal host cannot be reached; LeaveConference ends it (-1006).
 * - While logged in, it fetches every 0.5 s what the portal tells the endpoint (GET
 *   <portal>/services/endpoint/notices, Basic auth with the video account; see stubserver.Portal): lines
 *   "joined\t<conference>\t<own name>" (a joinConference for this account) enter the conference and raise
 *   conference started (-1005); "call\t<conference>\t<caller>" (an inviteToConference to this account)
 *   keeps the conference in incomingConference and raises somebody calls (-1008) with the caller's name.
 *   AnswerOK enters that conference (-1005); AnswerCancle forgets it.
 * - Microphone, camera and speaker switches, the join switches and the settings (force proxy, video
 *   preferences) keep their state, DTMF keys (InPutPassword) add to tones; the participant list is the members that
 *   joined the same conference through this stand-in in this JVM.
 * There is no media: nothing is captured, sent or rendered.
 */
package com.talteza.android.shadows;

import com.talteza.android.framework.vidyo.core.VidyoCoreInterface;
import com.talteza.android.framework.vidyo.jni.ParticipantInfo;
import com.talteza.android.framework.vidyo.jni.ParticipantList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

@Implements(VidyoCoreInterface.class)
public class ShadowVidyoCoreInterface {

	/** Path of the portal's user service (as in the app's VidyoTestActivity). */
	static final String USER_SERVICE_PATH = "/services/v1_1/VidyoPortalUserService";
	static final String NOTICE_PATH = "/services/endpoint/notices";
	static final String MY_ACCOUNT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body>"
			+ "<n0:myAccount xmlns:n0=\"http://portal.vidyo.com/user/v1_1\"/></v:Body></v:Envelope>";

	/** conference (room key) -> members that joined it through this stand-in */
	static final Map<String, List<ParticipantInfo>> CONFERENCES = new HashMap<String, List<ParticipantInfo>>();

	@RealObject
	VidyoCoreInterface real;

	boolean constructed;
	volatile String portalHost;
	volatile String account;
	volatile String password;
	volatile int logins;
	/** The conference of the last incoming call ("call" notice). */
	public volatile String incomingConference;
	String conference;
	ParticipantInfo self;
	public boolean microphoneClosed, cameraClosed, speakerClosed;
	public boolean muteMicrophoneOnJoin, muteSpeakerOnJoin, hideCameraOnJoin, forceProxy;
	public int videoPreferences;
	public final StringBuilder tones = new StringBuilder();

	@Implementation
	protected long Construct(String certificateFilePath, String logDir, String configDir, android.app.Activity activity) {
		constructed = true;
		return 1;
	}

	@Implementation
	protected void Dispose() {
		LeaveConference();
		account = null;
		constructed = false;
	}

	@Implementation
	protected void Login(final String portal, final String user, final String password) {
		new Thread("vidyo-stand-in-login") {
			@Override
			public void run() {
				int status = portalStatus(portal, user, password);
				if (status == 200) {
					portalHost = host(portal);
					account = user;
					ShadowVidyoCoreInterface.this.password = password;
					int login = ++logins;
					real.JniCallbackLoginSuccessful();
					while (login == logins && user.equals(account)) {
						pollNotices(user, password);
					}
				} else {
					account = null;
					real.JniCallbackUserInputError(status);
				}
			}
		}.start();
	}

	@Implementation
	protected void SignOff() {
		LeaveConference();
		account = null;
		real.JniCallbackSignOffSuccessful();
	}

	/** The library version: this stand-in's own. */
	@Implementation
	protected String GetVidyoLibVersion() {
		return "stand-in 1.0";
	}

	@Implementation
	protected int GetEndpointStatus() {
		return account != null ? 1 : 0;
	}

	@Implementation
	protected void GuestLogin(String portal, String guestName, String roomKey) {
		GuestLoginWithPin(portal, guestName, roomKey, null);
	}

	/** Argument order as the app passes it: host, guest name, room key, PIN. */
	@Implementation
	protected void GuestLoginWithPin(final String portal, final String guestName, final String roomKey, String pin) {
		new Thread("vidyo-stand-in-guest") {
			@Override
			public void run() {
				if (reachable(portal)) {
					enter(roomKey, guestName, host(portal));
				} else {
					real.JniCallbackJoinConferenceFailed();
				}
			}
		}.start();
	}

	@Implementation
	protected void LeaveConference() {
		synchronized (CONFERENCES) {
			if (conference == null) {
				return;
			}
			List<ParticipantInfo> members = CONFERENCES.get(conference);
			members.remove(self);
			if (members.isEmpty()) {
				CONFERENCES.remove(conference);
			}
			conference = null;
			self = null;
		}
		real.JniCallbackEndConference();
	}

	void enter(String room, String name, String host) {
		synchronized (CONFERENCES) {
			if (conference != null) {
				CONFERENCES.get(conference).remove(self);
			}
			List<ParticipantInfo> members = CONFERENCES.get(room);
			if (members == null) {
				members = new ArrayList<ParticipantInfo>();
				CONFERENCES.put(room, members);
			}
			self = new ParticipantInfo();
			self.name = name;
			self.uri = name + "@" + host;
			members.add(self);
			conference = room;
		}
		microphoneClosed |= muteMicrophoneOnJoin;
		speakerClosed |= muteSpeakerOnJoin;
		cameraClosed |= hideCameraOnJoin;
		real.JniCallbackStartConference();
	}

	@Implementation
	protected Object GetParticipantInfoList() {
		ParticipantList list = new ParticipantList();
		synchronized (CONFERENCES) {
			list.participantInfos = conference == null ? new ArrayList<ParticipantInfo>()
					: new ArrayList<ParticipantInfo>(CONFERENCES.get(conference));
		}
		list.numParticipants = list.participantInfos.size();
		return list;
	}

	@Implementation
	protected int GetParticipantSize() {
		return ((ParticipantList) GetParticipantInfoList()).numParticipants;
	}

	@Implementation
	protected void CloseMicrophone(boolean close) {
		microphoneClosed = close;
	}

	@Implementation
	protected void CloseCamera(boolean close) {
		cameraClosed = close;
	}

	@Implementation
	protected void CloseSpeaker(boolean close) {
		speakerClosed = close;
	}

	@Implementation
	protected void InPutPassword(char key) {
		tones.append(key);
	}

	@Implementation
	protected void EnableMuteMicrophoneOnJoin(boolean mute) {
		muteMicrophoneOnJoin = mute;
	}

	@Implementation
	protected void EnableMuteSpeakerOnJoin(boolean mute) {
		muteSpeakerOnJoin = mute;
	}

	@Implementation
	protected void EnableHideCameraOnJoin(boolean hide) {
		hideCameraOnJoin = hide;
	}

	/** Accepting the incoming call enters its conference (-1005); declining forgets it. */
	@Implementation
	protected void AnswerOK() {
		String room = incomingConference;
		incomingConference = null;
		if (room != null) {
			enter(room, account, portalHost);
		}
	}

	@Implementation
	protected void AnswerCancle() {
		incomingConference = null;
	}

	@Implementation
	protected void EnableForceProxy(boolean enable) {
		forceProxy = enable;
	}

	@Implementation
	protected void SetVideoPreferences(int preferences) {
		videoPreferences = preferences;
	}

	/** One fetch of the portal's notices for this account, after half a second. */
	void pollNotices(String user, String password) {
		try {
			Thread.sleep(500);
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + portalHost + NOTICE_PATH).openConnection();
			c.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
			Scanner in = new Scanner(c.getInputStream(), "UTF-8");
			while (in.hasNextLine()) {
				String[] f = in.nextLine().split("\t");
				if (f.length == 3 && "joined".equals(f[0])) {
					enter(f[1], f[2], portalHost);
				} else if (f.length == 3 && "call".equals(f[0])) {
					incomingConference = f[1];
					real.JniCallbackSomebodyCall(f[2]);
				}
			}
			in.close();
		} catch (Exception e) {
			// portal not reachable now: try again on the next round
		}
	}

	/** "http://h:p/" or "h:p" -> "h:p" */
	static String host(String portal) {
		String h = portal.replaceFirst("^[a-zA-Z]+://", "");
		int slash = h.indexOf('/');
		return slash < 0 ? h : h.substring(0, slash);
	}

	/** HTTP status of a myAccount call with the account, or 28 when the portal cannot be reached. */
	static int portalStatus(String portal, String user, String password) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + host(portal) + USER_SERVICE_PATH).openConnection();
			c.setConnectTimeout(8000);
			c.setReadTimeout(8000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			c.setRequestProperty("SOAPAction", "myAccount");
			c.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8")));
			OutputStream out = c.getOutputStream();
			out.write(MY_ACCOUNT.getBytes("UTF-8"));
			out.close();
			int status = c.getResponseCode();
			c.disconnect();
			return status == 200 || status == 401 ? status : 500;
		} catch (IOException e) {
			return 28;
		}
	}

	static boolean reachable(String portal) {
		try {
			URI u = new URI("http://" + host(portal));
			Socket s = new Socket();
			s.connect(new InetSocketAddress(u.getHost(), u.getPort() < 0 ? 80 : u.getPort()), 8000);
			s.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
