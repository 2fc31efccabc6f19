/*
 * Stand-in for the video portal's SOAP 1.1 user service (namespace http://portal.vidyo.com/user/v1_1) at
 * <portal>/services/v1_1/VidyoPortalUserService, HTTP Basic auth with a user's video account:
 * myAccount, joinConference (conference id + PIN) and inviteToConference. A wrong account answers 401.
 * What a real portal tells a logged-in endpoint over its own link is queued per video account and fetched
 * by the SDK stand-in at <portal>/services/endpoint/notices (same Basic auth), one notice a line, fields
 * tab-separated: "joined<TAB>conference<TAB>own display name" after joinConference,
 * "call<TAB>conference<TAB>caller's display name" to the member invited by inviteToConference.
 * The conference is the meeting's number when the id names a meeting or room (as for guests), else the id.
 * The portal address the platform stand-in hands out is its own, so both live on the same port.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.alibaba.fastjson.JSONObject;

final class Portal {

	static final String USER_SERVICE_PATH = Platform.USER_API;
	static final String NOTICE_PATH = "/services/endpoint/notices";
	private static final String NS = "http://portal.vidyo.com/user/v1_1";

	static StubServer.Resp handle(Platform pf, String authorization, byte[] body) {
		synchronized (pf) {
			JSONObject u = account(pf, authorization);
			if (u == null)
				return new StubServer.Resp(401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8),
						"WWW-Authenticate: Basic realm=\"VidyoPortal\"");
			Element call;
			Map<String, String> args = new HashMap<>();
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
				call = firstChild(firstChild(env, "Body"), null);
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						args.put(n.getLocalName(), n.getTextContent().trim());
			} catch (Exception e) {
				return fault("Client", "InvalidArgumentFault", "not a SOAP request: " + e.getMessage());
			}
			String method = call.getLocalName();
			switch (method) {
			case "myAccount":
				return reply("myAccountResponse", "<ns1:Entity>" + entity(pf, u) + "</ns1:Entity>");
			case "joinConference":
				JSONObject m = conference(pf, args.get("conferenceID"));
				JSONObject owner = m != null ? null : byEntity(pf, args.get("conferenceID"));
				if (m == null && owner == null)
					return fault("Client", "InvalidArgumentFault", "no conference " + args.get("conferenceID"));
				if (m != null) {
					String pin = m.getString("pin");
					if (!pin.isEmpty() && !pin.equals(args.get("PIN")))
						return fault("Client", "WrongPinFault", "wrong PIN");
					boolean mod = m.getJSONArray("moderators").contains(u.getIntValue("id"));
					if (m.getBooleanValue("lock") && !mod && !pf.present(m).containsKey(u.getIntValue("id")))
						return fault("Client", "ConferenceLockedFault", "conference is locked");
					pf.present(m).put(u.getIntValue("id"), System.currentTimeMillis());
				}
				notice(pf, u, "joined", m, args.get("conferenceID"), u.getString("name"));
				return reply("joinConferenceResponse", "<ns1:OK>OK</ns1:OK>");
			case "inviteToConference":
				m = conference(pf, args.get("conferenceID"));
				if (m == null && byEntity(pf, args.get("conferenceID")) == null)
					return fault("Client", "InvalidArgumentFault", "no conference " + args.get("conferenceID"));
				JSONObject callee = byEntity(pf, args.get("entityID"));
				if (callee == null)
					return fault("Client", "InvalidArgumentFault", "no member " + args.get("entityID"));
				notice(pf, callee, "call", m, args.get("conferenceID"), u.getString("name"));
				return reply("inviteToConferenceResponse", "<ns1:OK>OK</ns1:OK>");
			default:
				return fault("Client", "NotSupportedFault", "method " + method + " is not supported");
			}
		}
	}

	private static void notice(Platform pf, JSONObject to, String kind, JSONObject m, String conferenceId, String name) {
		pf.notices.computeIfAbsent(to.getString("videoAcct"), k -> new ArrayList<>())
				.add(kind + "\t" + (m != null ? m.getString("code") : conferenceId) + "\t" + name);
	}

	/** The account's queued notices, handed out once. */
	static StubServer.Resp notices(Platform pf, String authorization) {
		synchronized (pf) {
			JSONObject u = account(pf, authorization);
			if (u == null)
				return StubServer.Resp.text(401, "text/plain", "Unauthorized");
			List<String> q = pf.notices.remove(u.getString("videoAcct"));
			return StubServer.Resp.text(200, "text/plain;charset=UTF-8", q == null ? "" : String.join("\n", q));
		}
	}

	/** The user whose video account and password match the Basic credentials, else null. */
	private static JSONObject account(Platform pf, String authorization) {
		// Only the exact prefix "Basic " is accepted here, while HTTP treats the authentication
		// scheme name case-insensitively, so a header that starts with "basic " gets a 401 from
		// this stub.
		if (authorization == null || !authorization.startsWith("Basic "))
			return null;
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int c = pair.indexOf(':');
		for (JSONObject u : pf.users.values())
			if (c > 0 && pair.substring(0, c).equals(u.getString("videoAcct")) && pair.substring(c + 1).equals(u.getString("videoPwd")))
				return u;
		return null;
	}

	/** The newest meeting or room still open whose video conference id is the one given. */
	private static JSONObject conference(Platform pf, String id) {
		JSONObject found = null;
		for (JSONObject m : pf.meetings.values()) {
			int st = pf.status(m);
			if (id != null && id.equals(m.getString("videoId")) && st != 1 && st != -1)
				found = m;
		}
		return found;
	}

	private static JSONObject byEntity(Platform pf, String entityId) {
		for (JSONObject u : pf.users.values())
			if (entityId != null && entityId.equals(u.getString("entityId")))
				return u;
		return null;
	}

	private static String entity(Platform pf, JSONObject u) {
		boolean busy = false;
		for (JSONObject m : pf.meetings.values())
			busy |= pf.present(m).containsKey(u.getIntValue("id"));
		StringBuilder b = new StringBuilder();
		String[][] fields = { { "entityID", u.getString("entityId") }, { "EntityType", "Member" },
				{ "ownerID", String.valueOf(u.getIntValue("id")) }, { "displayName", u.getString("name") },
				{ "extension", u.getString("extension") }, { "emailAddress", u.getString("email") }, { "tenant", "Default" },
				{ "description", "" }, { "Language", "zh_CN" }, { "MemberStatus", busy ? "Busy" : "Online" },
				{ "MemberMode", "Available" }, { "canCallDirect", "true" }, { "canJoinMeeting", "true" },
				{ "canRecordMeeting", "true" }, { "isInMyContacts", "false" }, { "RoomStatus", busy ? "Occupied" : "Empty" } };
		for (String[] f : fields)
			b.append("<ns1:").append(f[0]).append('>').append(xml(f[1])).append("</ns1:").append(f[0]).append('>');
		b.append("<ns1:RoomMode><ns1:roomURL>").append(xml("http://" + pf.self + "/flex.htm?roomdirect.html&key=" + u.getString("entityId")))
				.append("</ns1:roomURL><ns1:isLocked>false</ns1:isLocked><ns1:hasPIN>false</ns1:hasPIN></ns1:RoomMode>");
		b.append("<ns1:canControl>true</ns1:canControl><ns1:audio>true</ns1:audio><ns1:video>true</ns1:video><ns1:appshare>true</ns1:appshare>");
		return b.toString();
	}

	private static StubServer.Resp reply(String element, String inner) {
		return soap(200, "<ns1:" + element + " xmlns:ns1=\"" + NS + "\">" + inner + "</ns1:" + element + ">");
	}

	private static StubServer.Resp fault(String code, String name, String text) {
		return soap(500, "<soapenv:Fault><faultcode>soapenv:" + code + "</faultcode><faultstring>" + xml(text)
				+ "</faultstring><detail><ns1:" + name + " xmlns:ns1=\"" + NS + "\">" + xml(text) + "</ns1:" + name
				+ "></detail></soapenv:Fault>");
	}

	private static StubServer.Resp soap(int status, String body) {
		String env = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
		return new StubServer.Resp(status, "text/xml;charset=UTF-8", env.getBytes(StandardCharsets.UTF_8), null);
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("no element " + localName);
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
