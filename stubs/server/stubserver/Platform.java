/*
 * Stand-in for the app's own platform server: its data (company, departments, users, discussion groups,
 * meetings and rooms, recordings, client version) and the .htm calls the app makes (loginAgent, search,
 * dataproc, msgsend, msgreceive, versionchk, versiondw). Replies use the envelope the app parses:
 * {"returnMsg":{success,resultCode,resultDesc,resultCount,message,enMessage},"resultList":[...]}.
 * The licence registration call (global_license_reg_get) stands in for a licence server and always refuses.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class Platform {

	static final String USER_API = "/services/v1_1/VidyoPortalUserService";
	private static final long PRESENCE_MS = 30000;
	private static final SecureRandom RANDOM = new SecureRandom();

	static final class Session {
		final String secode;
		final int uid;
		final boolean guest;
		long seen = System.currentTimeMillis();

		Session(String secode, int uid, boolean guest) {
			this.secode = secode;
			this.uid = uid;
			this.guest = guest;
		}

		/** The DESede key: the last 24 characters of the session code. */
		String key() {
			return secode.substring(secode.length() - 24);
		}
	}

	final String self;
	private final JSONObject company, version;
	private final Map<Integer, JSONObject> depts = new LinkedHashMap<>(), groups = new LinkedHashMap<>(),
			replays = new LinkedHashMap<>(), guests = new HashMap<>();
	final Map<Integer, JSONObject> users = new LinkedHashMap<>(), meetings = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> lostSessions = new HashMap<>();
	private final Map<Integer, List<JSONObject>> inbox = new HashMap<>();
	/** Portal notices for the video endpoint, by video account (see Portal.notices). */
	final Map<String, List<String>> notices = new HashMap<>();
	private final Map<Integer, Map<Integer, Long>> presence = new HashMap<>();
	private final Map<String, Integer> inviteCodes = new HashMap<>();
	private final Map<Integer, Set<String>> favourites = new HashMap<>(), tops = new HashMap<>();
	private final Map<String, Long> lastComm = new HashMap<>();
	final List<JSONObject> logs = new ArrayList<>();
	private final long idleMs = Long.getLong("stubserver.sessionIdleSeconds", 1800) * 1000;
	private int nextId = 1000, nextGuest = 900000;

	/** From system property stubserver.seed, else stubs/server/stubserver/seed.json under the working directory. */
	static JSONObject loadSeed() throws IOException {
		File f = new File(System.getProperty("stubserver.seed", "stubs/server/stubserver/seed.json"));
		return JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
	}

	Platform(JSONObject seed, String self) {
		this.self = self;
		company = seed.getJSONObject("company");
		version = seed.getJSONObject("version");
		long now = System.currentTimeMillis() / 60000 * 60000;
		for (String k : new String[] { "depts", "users", "groups", "meetings", "replays" })
			for (Object o : seed.getJSONArray(k)) {
				JSONObject x = (JSONObject) o;
				(k.equals("depts") ? depts : k.equals("users") ? users : k.equals("groups") ? groups
						: k.equals("meetings") ? meetings : replays).put(x.getIntValue("id"), x);
				nextId = Math.max(nextId, x.getIntValue("id") + 1);
			}
		for (JSONObject m : meetings.values()) {
			m.put("start", now + m.getLongValue("startOffsetMin") * 60000);
			m.put("end", m.getLongValue("start") + Math.max(m.getLongValue("lengthMin"), 60) * 60000);
			m.put("createTime", now);
		}
		for (JSONObject r : replays.values()) {
			JSONObject m = meetings.get(r.getIntValue("meeting"));
			r.fluentPut("start", m.get("start")).fluentPut("end", m.get("end")).put("status", 1);
		}
	}

	// ------------------------------------------------------------------ dispatch

	synchronized StubServer.Resp handle(String action, Map<String, String> p) {
		JSONArray items = arr(p.get("dataList"));
		String model = items.isEmpty() ? "" : str(items.getJSONObject(0), "dataModel");
		switch (action) {
		case "loginAgent.htm":
			return json(login(p));
		case "versionchk.htm":
			return json(versionCheck(p));
		case "versiondw.htm":
		case "replay.htm":
			return download(action, p);
		case "search.htm":
			if ("guest_participants_info".equals(p.get("bizType")))
				return json(guestInfo(p));
			break;
		case "dataproc.htm":
			if ("guest_participants_login".equals(model))
				return json(guestLogin(items.getJSONObject(0)));
			if ("global_license_reg_get".equals(model))
				return json(fail("license_refused", "授权服务拒绝了本设备的注册请求", "The licence server refused this device"));
			break;
		case "msgsend.htm":
		case "msgreceive.htm":
			break;
		default:
			return StubServer.Resp.text(404, "text/plain", "not found: " + action);
		}
		Session s = session(p);
		if (s == null) {
			String code = lostSessions.getOrDefault(p.get("secode"), "offline_expire");
			boolean other = "offline_other".equals(code);
			return json(fail(code, other ? "您的帐号已在其他地方登录" : "会话已过期，请重新登录",
					other ? "Your account has logged in elsewhere" : "Session expired, please log in again"));
		}
		switch (action) {
		case "search.htm":
			return json(search(s, p));
		case "dataproc.htm":
			JSONObject r = fail("no_data", "没有数据", "No data");
			for (Object o : items)
				if (!(r = dataproc(s, (JSONObject) o)).getJSONObject("returnMsg").getBooleanValue("success"))
					break;
			return json(r);
		case "msgsend.htm":
			return json(send(s, items));
		default:
			return json(receive(s));
		}
	}

	private Session session(Map<String, String> p) {
		Session s = sessions.get(p.get("secode"));
		long now = System.currentTimeMillis();
		if (s == null || !String.valueOf(s.uid).equals(p.get("ucid")))
			return null;
		if (now - s.seen > idleMs) {
			sessions.remove(s.secode);
			return null;
		}
		s.seen = now;
		return s;
	}

	synchronized void expireAll() {
		sessions.clear();
	}

	private static StubServer.Resp json(JSONObject o) {
		return StubServer.Resp.text(200, "application/json;charset=UTF-8", o.toJSONString());
	}

	private static JSONObject envelope(boolean ok, String code, String msg, String enMsg, List<?> list) {
		return obj("returnMsg", obj("success", ok, "resultCode", code, "resultDesc", "", "resultCount", list.size(),
				"message", msg, "enMessage", enMsg), "resultList", list);
	}

	private static JSONObject fail(String code, String msg, String enMsg) {
		return envelope(false, code, msg, enMsg, new ArrayList<>());
	}

	private static JSONObject ok(String msg, String enMsg, JSONObject... items) {
		return envelope(true, "success", msg, enMsg, Arrays.asList(items));
	}

	/** Success whose resultCode carries a value the app reads (a new id). */
	private static JSONObject okCode(Object code, String msg, String enMsg) {
		return envelope(true, String.valueOf(code), msg, enMsg, new ArrayList<>());
	}

	// ------------------------------------------------------------------ login

	private JSONObject login(Map<String, String> p) {
		String acct = p.getOrDefault("loginAcct", "");
		JSONObject u = null;
		for (JSONObject c : users.values())
			if (!acct.isEmpty() && (acct.equalsIgnoreCase(str(c, "acct")) || acct.equals(str(c, "mobile")) || acct.equalsIgnoreCase(str(c, "email"))))
				u = c;
		if (u == null || !str(u, "pwd").equals(b64(p.get("loginPwd"))))
			return obj("returnMsg", fail("login_failed", "帐号或密码错误", "Wrong account or password").get("returnMsg"));
		int uid = u.getIntValue("id");
		sessions.values().removeIf(old -> {
			if (old.uid == uid && !old.guest)
				lostSessions.put(old.secode, "offline_other");
			return old.uid == uid && !old.guest;
		});
		Session s = newSession(uid, false);
		return loginInfo(s, str(u, "name")).fluentPut("videoAcct", str(u, "videoAcct"))
				.fluentPut("videoPwd", enc(str(u, "videoPwd"), s.key())).fluentPut("returnMsg", ok("登录成功", "Login succeeded").get("returnMsg"));
	}

	private Session newSession(int uid, boolean guest) {
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder code = new StringBuilder();
		for (byte x : b)
			code.append(String.format("%02x", x));
		Session s = new Session(code.toString(), uid, guest);
		sessions.put(s.secode, s);
		return s;
	}

	/** LoginInfo of a user or guest; videoUrl (the portal, i.e. this server) and vmaddress DESede-encrypted. */
	private JSONObject loginInfo(Session s, String name) {
		JSONObject cfg = obj("sysTimeZone", str(company, "timeZone"), "replayFlag", company.getIntValue("replayFlag"), "imageInfo", "",
				"userName", name, "videoAdminApiUrl", "/services/v1_1/VidyoPortalAdminService", "videoUserApiUrl", USER_API,
				"videoGuestApiUrl", "/services/VidyoPortalGuestService", "paramsStr", "");
		for (String k : new String[] { "sysName", "sysEnglishName", "productName", "productEnName", "bizMode", "costMode", "videoMode" })
			cfg.put(k, str(company, k));
		JSONObject u = users.get(s.uid);
		if (u != null)
			cfg.fluentPut("userEnName", str(u, "enName")).fluentPut("emailAddr", str(u, "email")).fluentPut("mobileNum", str(u, "mobile"))
					.fluentPut("contactInfo", str(u, "phone")).fluentPut("mobilePrior", u.containsKey("mobilePrior") ? str(u, "mobilePrior") : "1")
					.fluentPut("deptInfo", str(depts.get(u.getIntValue("dept")), "name")).fluentPut("videoRid", str(u, "entityId"))
					.fluentPut("videoRexnum", str(u, "extension")).fluentPut("videoRpwd", "");
		return obj("uccode", str(company, "code"), "ucid", s.uid, "secode", s.secode, "msgUrl", self + "/", "videoType",
				str(company, "videoMode"), "videoUrl", enc(self, s.key()), "vmaddress", enc(self, s.key()), "pak", "", "loctag", "",
				"cfgParams", cfg, "companyUrl", "http://" + self + "/", "manageUrl", "http://" + self + "/manage.htm", "userType", s.guest ? 2 : 1);
	}

	// ------------------------------------------------------------------ search

	private JSONObject search(Session s, Map<String, String> p) {
		String biz = p.getOrDefault("bizType", ""), kw = p.getOrDefault("keyword", "");
		int dataId = num(p.get("dataId"));
		List<JSONObject> out = new ArrayList<>(), ms = new ArrayList<>(meetings.values());
		ms.sort(Comparator.comparingLong(m -> m.getLongValue("start")));
		switch (biz) {
		case "meeting_today_my":
		case "meeting_today_all":
			boolean all = biz.endsWith("all");
			for (JSONObject m : ms) {
				int st = status(m);
				boolean today = isToday(m.getLongValue("start")) || st == 2;
				if (isRoom(m) ? all : today && st != -1 && (isMember(m, s.uid) || all && m.getIntValue("public") == 1))
					out.add(conf(m, s));
			}
			break;
		case "meeting_schedule_my":
		case "meeting_history_my":
			// upcoming ones soonest first, past ones latest first
			boolean coming = biz.contains("schedule");
			for (JSONObject m : ms)
				if (!isRoom(m) && isMember(m, s.uid) && status(m) == (coming ? 0 : 1))
					out.add(coming ? out.size() : 0, conf(m, s));
			break;
		case "meeting_query_specify":
			if (meetings.containsKey(dataId) && visible(meetings.get(dataId), s.uid))
				out.add(conf(meetings.get(dataId), s));
			break;
		case "meeting_query_by_invitecode":
			if (inviteCodes.containsKey(kw))
				out.add(conf(meetings.get(inviteCodes.get(kw)), s));
			kw = "";
			break;
		case "meeting_member":
			if (meetings.containsKey(dataId))
				out.addAll(members(meetings.get(dataId), s));
			break;
		case "user_realtime":
		case "user_main_all":
		case "user_main_my":
			for (JSONObject u : users.values())
				if (biz.equals("user_main_all") || u.getIntValue("id") != s.uid)
					out.add(contact(u, s));
			break;
		case "group_main_my":
			for (JSONObject g : groups.values())
				if (g.getJSONArray("members").contains(s.uid))
					out.add(obj("dataClfy", "group", "dataId", g.getIntValue("id"), "dataName", str(g, "name"), "memberNum",
							g.getJSONArray("members").size(), "createUser", str(g, "owner"), "initiatorFlag", g.getIntValue("owner") == s.uid ? 1 : 0,
							"topFlag", flag(tops, s.uid, "group:" + g.get("id")),
							"lastCommTime", lastComm.getOrDefault("group:" + g.get("id"), 0L)));
			break;
		case "group_member":
			JSONObject g = groups.get(dataId);
			if (g != null && g.getJSONArray("members").contains(s.uid))
				for (Object id : g.getJSONArray("members"))
					out.add(contact(users.get(id), s));
			break;
		case "dept_main":
			// without dataId every department (the app builds the tree from parentId); with it, that one's content
			for (JSONObject d : depts.values())
				if (dataId == 0 || d.getIntValue("parentId") == dataId)
					out.add(obj("dataClfy", "dept", "dataId", d.getIntValue("id"), "dataName", str(d, "name"), "parentId",
							d.getIntValue("parentId"), "deptId", 0, "dataNum", String.valueOf(users.values().stream().filter(u -> inDept(u.getIntValue("dept"), d.getIntValue("id"))).count())));
			for (JSONObject u : users.values())
				if (dataId != 0 && u.getIntValue("dept") == dataId)
					out.add(contact(u, s));
			break;
		case "replay_data":
			for (JSONObject r : replays.values())
				if (r.getIntValue("status") == 1 && isMember(meetings.get(r.getIntValue("meeting")), s.uid))
					out.add(replay(r));
			break;
		case "replay_status":
			JSONObject cur = currentRecording(num(p.get("relateId")));
			if (cur != null)
				out.add(replay(cur));
			break;
		default:
			return fail("unknown_biztype", "不支持的查询类型：" + biz, "Unknown bizType " + biz);
		}
		String k = kw.toLowerCase();
		out.removeIf(o -> !k.isEmpty() && Arrays.asList("dataName", "dataCode", "dataIndex", "mobileNum", "emailAddr", "contactInfo")
				.stream().noneMatch(f -> str(o, f).toLowerCase().contains(k)));
		int limit = num(p.get("limit"));
		return envelope(true, "success", "查询成功", "OK", limit > 0 && out.size() > limit ? out.subList(0, limit) : out);
	}

	/** A meeting or room as the app's ConferenceInfo; videoPwd only to those who need no meeting password. */
	private JSONObject conf(JSONObject m, Session s) {
		boolean mod = s != null && isModerator(m, s.uid);
		List<String> names = new ArrayList<>();
		for (Object id : m.getJSONArray("moderators"))
			names.add(str(users.get(id), "name"));
		JSONObject o = obj("dataClfy", str(m, "clfy"), "dataType", "exroom".equals(str(m, "clfy")) ? "phone" : str(m, "clfy"), "dataId", m.getIntValue("id"), "dataMode", str(m, "mode"),
				"dataName", str(m, "name"), "dataContent", str(m, "content"), "dataCode", str(m, "code"), "startTime", m.getLongValue("start"),
				"startTimeStr", fmt(m.getLongValue("start")), "endTime", m.getLongValue("end"), "endTimeStr", fmt(m.getLongValue("end")),
				"dataStatus", String.valueOf(status(m)), "videoStatus", present(m).isEmpty() ? "0" : "1", "videoId", str(m, "videoId"),
				"pwdFlag", str(m, "password").isEmpty() ? 0 : 1, "moderatorIds", String.join(",", m.getJSONArray("moderators").toJavaList(String.class)),
				"moderatorInfo", String.join(",", names), "moderatorDesc", String.join(",", names), "moderatorFlag", mod ? "1" : "0", "memberNum", present(m).size(),
				"memberMax", m.getIntValue("memberMax") > 0 ? m.getIntValue("memberMax") : 50,
				"joinMode", "exroom".equals(str(m, "clfy")) ? "audio" : "video", "createTime", m.getLongValue("createTime"),
				"guestUrl", "talteza://" + self + "/join.htm?type=" + str(m, "clfy") + "&cd=" + str(m, "code"));
		if (s != null && (mod || str(m, "password").isEmpty()) && !str(m, "pin").isEmpty())
			o.put("videoPwd", enc(str(m, "pin"), s.key()));
		if ("exroom".equals(str(m, "clfy")))
			o.put("dataDesc", callDesc(m).toJSONString());
		return o;
	}

	/** Invited users, whoever is in now (users and guests, dataStatus "1"), and called numbers. */
	private List<JSONObject> members(JSONObject m, Session s) {
		Map<Integer, Long> in = present(m);
		Set<Integer> ids = new LinkedHashSet<>(m.getJSONArray("members").toJavaList(Integer.class));
		ids.addAll(in.keySet());
		List<JSONObject> out = new ArrayList<>();
		for (int id : ids) {
			JSONObject o = users.containsKey(id) ? contact(users.get(id), s)
					: obj("dataClfy", "guest", "dataId", id, "dataName", str(guests.get(id), "name"));
			out.add(o.fluentPut("dataStatus", in.containsKey(id) ? "1" : "0").fluentPut("initiatorFlag", isModerator(m, id) ? 1 : 0)
					.fluentPut("joinMode", "exroom".equals(str(m, "clfy")) ? "phone" : "video"));
		}
		for (Object x : extList(m)) {
			JSONObject e = (JSONObject) x;
			out.add(obj("dataClfy", "exroom", "dataId", e.get("id"), "dataName", e.get("name"), "mobileNum", e.get("number"),
					"dataStatus", "1", "joinMode", "phone"));
		}
		return out;
	}

	/** A user as the app's ContactsInfo, seen by the viewer (favourite, top, videoUrl in the viewer's key). */
	private JSONObject contact(JSONObject u, Session viewer) {
		int id = u.getIntValue("id");
		boolean online = sessions.values().stream().anyMatch(x -> x.uid == id);
		boolean busy = meetings.values().stream().anyMatch(m -> present(m).containsKey(id) && status(m) != 1 && status(m) != -1);
		String state = busy ? "2" : online ? "1" : "0";
		return obj("dataClfy", "user", "dataId", id, "dataName", str(u, "name"), "dataIndex", str(u, "enName"), "emailAddr", str(u, "email"),
				"mobileNum", str(u, "mobile"), "contactInfo", str(u, "phone"), "deptId", u.getIntValue("dept"),
				"deptInfo", str(depts.get(u.getIntValue("dept")), "name"), "imageInfo", "", "bindFlag", flag(favourites, viewer.uid, "" + id),
				"topFlag", flag(tops, viewer.uid, "user:" + id), "dataStatus", online ? "1" : "0", "acctStatus", state, "videoStatus", state,
				"videoId", str(u, "entityId"), "videoUrl", enc(self, viewer.key()), "lastCommTime", lastComm.getOrDefault(viewer.uid + ":" + id, 0L));
	}

	private JSONObject replay(JSONObject r) {
		JSONObject m = meetings.get(r.getIntValue("meeting"));
		JSONObject o = obj("dataId", str(r, "id"), "dataName", str(r, "name"), "dataQuality", str(r, "quality"), "dataStatus", str(r, "status"),
				"relateType", str(m, "clfy"), "relateId", m.getIntValue("id"), "relateName", str(m, "name"), "createUser", str(users.get(r.getIntValue("createUser")), "name"),
				"startTimeStr", fmt(r.getLongValue("start")), "endTimeStr", fmt(r.getLongValue("end")));
		String url = "http://" + self + "/replay.htm?id=" + r.get("id");
		if (r.getIntValue("status") == 1)
			o.fluentPut("fileSize", String.valueOf(fileBytes("replay-" + r.get("id")).length)).fluentPut("playUrl", url).put("downUrl", url);
		return o;
	}

	// ------------------------------------------------------------------ dataproc

	private JSONObject dataproc(Session s, JSONObject d) {
		String op = str(d, "dataModel") + "/" + str(d, "opType");
		JSONObject me = users.get(s.uid), m, g;
		switch (op) {
		case "meeting_verify/pwd_verify":
			m = meetings.get(num(str(d, "dataId")));
			if (m == null)
				return fail("not_exist", "会议不存在", "The meeting does not exist");
			boolean mod = isModerator(m, s.uid);
			if (status(m) == 1 || status(m) == -1)
				return fail("meeting_closed", "会议已结束", "The meeting has ended");
			if (!visible(m, s.uid))
				return fail("not_member", "您不是该会议的参会人", "You are not invited to this meeting");
			if (!mod && m.getBooleanValue("lock") && !present(m).containsKey(s.uid))
				return fail("meeting_locked", "会议已加锁", "The meeting is locked");
			String given = dec(str(d, "password1"), s.key());
			if (!mod && !str(m, "password").isEmpty() && given.isEmpty())
				return fail("need_password", "请输入会议密码", "Please enter the meeting password");
			if (!mod && !str(m, "password").isEmpty() && !given.equals(str(m, "password")))
				return fail("wrong_password", "会议密码错误", "Wrong meeting password");
			return ok("验证通过", "Verified", obj("videoId", str(m, "videoId"), "videoPwd", enc(str(m, "pin"), s.key()),
					"moderatorFlag", mod ? 1 : 0, "meetingMode", str(m, "mode")));
		case "meeting_lock/lock":
		case "meeting_lock/unlock":
			m = meetings.get(d.getIntValue("relateId"));
			if (m == null)
				return fail("not_exist", "会议不存在", "The meeting does not exist");
			if (!isModerator(m, s.uid) && !isRoom(m))
				return fail("not_moderator", "只有主持人可以加锁", "Only a moderator may lock the meeting");
			m.put("lock", op.endsWith("/lock"));
			return op.endsWith("/lock") ? ok("会议已加锁", "Meeting locked") : ok("会议已解锁", "Meeting unlocked");
		case "meeting_voice_call/create":
		case "meeting_voice_call/invite":
			return voiceCall(s, d, op.endsWith("create"));
		case "ext_call_req/req":
			String number = str(d, "dataCode").trim();
			if (number.isEmpty())
				return fail("no_number", "请输入呼叫号码", "Please enter a number");
			m = d.getLongValue("relateId") == 0 ? newMeeting("meeting", "呼叫 " + number, s.uid, System.currentTimeMillis())
					: meetings.get(d.getIntValue("relateId"));
			if (m == null || !visible(m, s.uid))
				return fail("not_exist", "会议不存在", "The meeting does not exist");
			addExternal(m, number, number);
			return okCode(m.get("id"), "已发起呼叫", "Call placed");
		case "meeting_appointment/create":
			return appointment(s, d);
		case "replay_main/start":
		case "replay_main/pause":
		case "replay_main/resume":
		case "replay_main/stop":
			return record(s, d, str(d, "opType"));
		case "user_main/update":
			if (me == null)
				return fail("not_user", "访客不能修改资料", "Guests cannot edit a profile");
			if (!str(d, "dataName").isEmpty())
				me.put("name", str(d, "dataName"));
			for (String[] f : new String[][] { { "mobileNum", "mobile" }, { "contactInfo", "phone" }, { "mobilePrior", "mobilePrior" } })
				if (d.containsKey(f[0]))
					me.put(f[1], str(d, f[0]));
			return ok("资料已保存", "Profile saved");
		case "user_main/update_password":
			if (me == null)
				return fail("not_user", "访客不能修改密码", "Guests cannot change a password");
			String newPwd = dec(str(d, "password2"), s.key());
			if (!dec(str(d, "password1"), s.key()).equals(str(me, "pwd")))
				return fail("wrong_password", "原密码错误", "The old password is wrong");
			if (newPwd.length() < 6)
				return fail("weak_password", "新密码至少6位", "The new password needs at least 6 characters");
			me.put("pwd", newPwd);
			return ok("密码已修改", "Password changed");
		case "user_contacts/create":
		case "user_contacts/delete":
		case "user_contacts/settop":
			boolean top = op.endsWith("settop");
			String key = top ? (str(d, "relateType").isEmpty() ? "user" : str(d, "relateType")) + ":" + d.getLongValue("relateId") : str(d, "relateId");
			if (!top && !users.containsKey(d.getIntValue("relateId")))
				return fail("not_exist", "联系人不存在", "No such contact");
			Set<String> set = (top ? tops : favourites).computeIfAbsent(s.uid, x -> new HashSet<>());
			if (top ? "1".equals(str(d, "topFlag")) : op.endsWith("create"))
				set.add(key);
			else
				set.remove(key);
			return ok("操作成功", "Done");
		case "group_main/create":
			if (str(d, "dataName").trim().isEmpty())
				return fail("no_name", "请输入群组名称", "Please enter a group name");
			g = obj("id", nextId++, "name", str(d, "dataName"), "owner", s.uid, "members", new JSONArray());
			g.getJSONArray("members").add(s.uid);
			addUsers(g.getJSONArray("members"), str(d, "dataItemList"));
			groups.put(g.getIntValue("id"), g);
			return okCode(g.get("id"), "群组已创建", "Group created");
		case "group_main/delete":
			g = groups.get(num(str(d, "dataId")));
			if (g == null)
				return fail("not_exist", "群组不存在", "No such group");
			if (g.getIntValue("owner") != s.uid)
				return fail("not_owner", "只有群主可以解散群组", "Only the owner may delete the group");
			groups.remove(g.getIntValue("id"));
			return ok("群组已解散", "Group deleted");
		case "group_member/create":
		case "group_member/delete":
			g = groups.get(num(str(d, "dataId")));
			if (g == null || !g.getJSONArray("members").contains(s.uid))
				return fail("not_exist", "群组不存在", "No such group");
			if (op.endsWith("create")) {
				addUsers(g.getJSONArray("members"), str(d, "dataItemList"));
				return ok("成员已添加", "Members added");
			}
			for (Object o : arr(str(d, "dataItemList"))) {
				Integer id = num(((JSONObject) o).getString("dataId"));
				if (id != s.uid && g.getIntValue("owner") != s.uid)
					return fail("not_owner", "只有群主可以移除成员", "Only the owner may remove members");
				g.getJSONArray("members").remove(id);
			}
			if (g.getJSONArray("members").isEmpty())
				groups.remove(g.getIntValue("id"));
			return ok("成员已移除", "Members removed");
		case "global_oplog_main/upload":
		case "ext_vedio_login_notice/notice":
			logs.add(d.fluentPut("ucid", s.uid).fluentPut("time", System.currentTimeMillis()));
			return ok("已记录", "Recorded");
		default:
			return fail("unknown_operation", "不支持的操作：" + op, "Unknown operation " + op);
		}
	}

	/** Phone conference: open one, or call more people into one. Members without any number need a confirm. */
	private JSONObject voiceCall(Session s, JSONObject d, boolean create) {
		JSONObject m = create ? null : meetings.get(num(str(d, "dataId")));
		if (!create && (m == null || !visible(m, s.uid)))
			return fail("not_exist", "电话会议不存在", "The phone conference does not exist");
		if (create && !users.containsKey(s.uid))
			return fail("not_user", "访客不能召开电话会议", "Guests cannot start a phone conference");
		JSONArray items = arr(str(d, "dataItemList"));
		List<String> noNumber = new ArrayList<>();
		for (Object o : items) {
			JSONObject u = users.get(num(((JSONObject) o).getString("dataId")));
			if (u != null && str(u, "mobile").isEmpty() && str(u, "phone").isEmpty())
				noNumber.add(str(u, "name"));
		}
		if (!noNumber.isEmpty() && d.getIntValue("confirmFlag") != 1)
			return fail("need_confirm", "以下成员没有电话号码，将不会被呼叫：" + String.join("、", noNumber) + "。是否继续？",
					"These members have no phone number and will not be called: " + String.join(", ", noNumber) + ". Continue?");
		if (create) {
			m = newMeeting("exroom", str(users.get(s.uid), "name") + "的电话会议", s.uid, System.currentTimeMillis());
			present(m).put(s.uid, Long.MAX_VALUE);
		}
		for (Object o : items) {
			JSONObject it = (JSONObject) o, u = users.get(num(it.getString("dataId")));
			if (u == null)
				addExternal(m, str(it, "dataName").isEmpty() ? str(it, "dataId") : str(it, "dataName"), str(it, "dataId"));
			else if (!noNumber.contains(str(u, "name"))) {
				addMember(m, u.getIntValue("id"));
				present(m).put(u.getIntValue("id"), Long.MAX_VALUE);
			}
		}
		JSONObject r = okCode(m.get("id"), create ? "电话会议已召开" : "已发起呼叫", create ? "Phone conference started" : "Call placed");
		r.getJSONObject("returnMsg").put("resultDesc", callDesc(m).toJSONString());
		return r;
	}

	private JSONObject callDesc(JSONObject m) {
		return obj("callJoinPhone", str(company, "callJoinPhone"), "callJoinPwd", str(m, "pin"));
	}

	private JSONObject appointment(Session s, JSONObject d) {
		String name = str(d, "dataName");
		if (name.trim().isEmpty() || !users.containsKey(s.uid))
			return fail("no_name", "请输入会议名称", "Please enter a meeting name");
		long start, end;
		try {
			start = str(d, "startTimeStr").isEmpty() ? System.currentTimeMillis() : parse(str(d, "startTimeStr"));
			end = str(d, "endTimeStr").isEmpty() ? start + 3600000 : parse(str(d, "endTimeStr"));
		} catch (ParseException e) {
			return fail("bad_time", "会议时间格式错误", "Bad meeting time");
		}
		if (end <= start)
			return fail("bad_time", "结束时间必须晚于开始时间", "The end must be after the start");
		JSONObject m = newMeeting("meeting", name, s.uid, start).fluentPut("end", end).fluentPut("content", str(d, "dataContent"))
				.fluentPut("mode", str(d, "dataMode").isEmpty() ? "free" : str(d, "dataMode")).fluentPut("public", d.getIntValue("publicFlag"))
				.fluentPut("password", str(d, "password")).fluentPut("pin", String.valueOf(1000 + RANDOM.nextInt(9000)));
		if (!str(d, "moderatorIds").isEmpty()) {
			m.getJSONArray("moderators").clear();
			for (String id : str(d, "moderatorIds").split(","))
				if (users.containsKey(num(id)))
					m.getJSONArray("moderators").add(num(id));
		}
		for (Object o : arr(str(d, "dataItemList"))) {
			JSONObject it = (JSONObject) o;
			if ("guest".equals(it.getString("dataType")))
				addExternal(m, str(it, "dataId"), str(it, "dataId"));
			else if ("group".equals(it.getString("dataType")) && groups.containsKey(num(it.getString("dataId"))))
				addUsers(m.getJSONArray("members"), groups.get(num(it.getString("dataId"))).getJSONArray("members").toJSONString());
			else
				addMember(m, num(it.getString("dataId")));
		}
		for (Object id : m.getJSONArray("moderators"))
			addMember(m, (Integer) id);
		for (Object id : m.getJSONArray("members"))
			if ((Integer) id != s.uid)
				queue((Integer) id, obj("msgId", String.valueOf(System.currentTimeMillis()), "msgType", "event", "msgCode",
						"meeting_appointment_remind", "msgTitle", name, "msgContent", name + " " + fmt(start) + " - " + fmt(end),
						"fromGroupType", "meeting", "fromGroupId", str(m, "id"), "fromUserId", String.valueOf(s.uid), "fromDesc",
						str(users.get(s.uid), "name"), "toGroupType", "system", "toUserId", String.valueOf(id), "msgTime", System.currentTimeMillis()));
		return okCode(m.get("id"), "会议预约成功", "Meeting booked");
	}

	/** Recording: start makes one (status 2), pause 3, resume 2, stop 1 (then listed by replay_data). */
	private JSONObject record(Session s, JSONObject d, String op) {
		JSONObject m = meetings.get(d.getIntValue("relateId"));
		if (m == null)
			return fail("not_exist", "会议不存在", "The meeting does not exist");
		if (company.getIntValue("replayFlag") != 1)
			return fail("replay_disabled", "未开通录制功能", "Recording is not enabled");
		if (!isModerator(m, s.uid) && !isRoom(m))
			return fail("not_moderator", "只有主持人可以录制", "Only a moderator may record");
		JSONObject r = replays.containsKey(num(str(d, "dataId"))) ? replays.get(num(str(d, "dataId"))) : currentRecording(m.getIntValue("id"));
		if ("start".equals(op) && r == null) {
			r = obj("id", nextId++, "meeting", m.getIntValue("id"), "name", str(m, "name") + " 录像", "quality", str(d, "dataQuality"),
					"createUser", s.uid, "start", System.currentTimeMillis());
			replays.put(r.getIntValue("id"), r);
		}
		if (r == null)
			return fail("not_recording", "当前没有录制", "Nothing is being recorded");
		r.fluentPut("status", "stop".equals(op) ? 1 : "pause".equals(op) ? 3 : 2).put("end", System.currentTimeMillis());
		return okCode(r.get("id"), "操作成功", "Done");
	}

	private JSONObject currentRecording(int meetingId) {
		return replays.values().stream().filter(r -> r.getIntValue("meeting") == meetingId && r.getIntValue("status") != 1)
				.findFirst().orElse(null);
	}

	// ------------------------------------------------------------------ guests

	/** A meeting or room by its number (dataCode, e.g. "300301" or "R40001") or its id. */
	private JSONObject findByCode(String code, String clfy) {
		for (JSONObject m : meetings.values())
			if (code != null && (code.equals(str(m, "code")) || code.equals(str(m, "id"))) && (empty(clfy) || clfy.equals(str(m, "clfy"))))
				return m;
		return null;
	}

	private JSONObject guestInfo(Map<String, String> p) {
		JSONObject m = findByCode(p.get("dataId"), p.get("dataClfy"));
		return m == null ? ok("会议不存在", "Not found") : ok("查询成功", "OK", conf(m, null));
	}

	private JSONObject guestLogin(JSONObject d) {
		JSONObject m = findByCode(str(d, "dataCode").isEmpty() ? str(d, "dataId") : str(d, "dataCode"), str(d, "dataType"));
		if (m == null)
			return fail("not_exist", "会议不存在，请检查会议号", "The meeting does not exist");
		if (status(m) == 1 || status(m) == -1)
			return fail("meeting_closed", "会议已结束", "The meeting has ended");
		if (m.getBooleanValue("lock"))
			return fail("meeting_locked", "会议已加锁", "The meeting is locked");
		if (str(d, "particName").trim().isEmpty())
			return fail("no_name", "请输入参会名称", "Please enter your name");
		if (!str(m, "password").isEmpty() && !str(m, "password").equals(b64(str(d, "particPwd"))))
			return fail("wrong_password", "会议密码错误", "Wrong meeting password");
		JSONObject gst = obj("id", nextGuest++, "name", str(d, "particName"), "meeting", m.getIntValue("id"));
		guests.put(gst.getIntValue("id"), gst);
		Session s = newSession(gst.getIntValue("id"), true);
		// guest room link: without flex.htm the app takes the portal host (with its port) from url= and the room key from key=
		return ok("加入成功", "Joined", loginInfo(s, str(gst, "name")).fluentPut("videoUrl", "http://" + self + "/guest.htm?url=" + self + "&key="
				+ str(m, "code")).fluentPut("videoPwd", enc(str(m, "pin"), s.key())).fluentPut("dataId", str(m, "id"))
				.fluentPut("dataName", str(m, "name")).fluentPut("dataType", str(m, "clfy")).fluentPut("moderatorFlag", 0));
	}

	// ------------------------------------------------------------------ messages

	private JSONObject send(Session s, JSONArray list) {
		String me = str(users.containsKey(s.uid) ? users.get(s.uid) : guests.get(s.uid), "name");
		long now = System.currentTimeMillis();
		for (Object o : list) {
			JSONObject msg = ((JSONObject) o).fluentPut("fromUserId", String.valueOf(s.uid)).fluentPut("msgTime", now);
			if (str(msg, "fromDesc").isEmpty())
				msg.put("fromDesc", me);
			if (str(msg, "msgId").isEmpty())
				msg.put("msgId", String.valueOf(now));
			String code = str(msg, "msgCode").trim();
			JSONArray params = msg.getJSONArray("msgParams");
			JSONObject ext = params != null && !params.isEmpty() ? params.getJSONObject(0) : new JSONObject();
			String inviteCode = str(ext, "inviteCode");
			JSONObject m = meetings.get(num(str(msg, "fromGroupId")));
			if (m == null && inviteCodes.containsKey(inviteCode))
				m = meetings.get(inviteCodes.get(inviteCode));
			Set<Integer> to = recipients(msg, m, s.uid);
			switch (code) {
			case "e_meeting_invite_main":
				// an instant call happens in the caller's own room: the invitation opens a meeting record for it
				if (m == null && ("realtime".equals(str(ext, "inviteType")) || !inviteCode.isEmpty())) {
					m = newMeeting("meeting", me + "的即时会议", s.uid, now);
					if (!str(ext, "videoId").isEmpty())
						m.put("videoId", str(ext, "videoId"));
				}
				if (m != null) {
					msg.fluentPut("fromGroupType", str(m, "clfy")).put("fromGroupId", str(m, "id"));
					for (int r : to)
						addMember(m, r);
				}
				break;
			case "e_meeting_create_thirdparty":
				if (m == null)
					m = newMeeting("meeting", me + "的点对点呼叫", s.uid, now).fluentPut("videoId", str(users.get(s.uid), "entityId"));
				break;
			case "e_meeting_control_into":
			case "e_meeting_heartbeat":
				if (m != null)
					present(m).put(s.uid, now);
				break;
			case "e_meeting_control_leave":
				if (m != null)
					present(m).remove(s.uid);
				break;
			case "e_meeting_control_lock_true":
			case "e_meeting_control_lock_false":
				if (m != null && isModerator(m, s.uid))
					m.put("lock", code.endsWith("true"));
				break;
			case "e_meeting_control_ended":
				// to one user (toUserId) it only sends that member out
				if (m != null && isModerator(m, s.uid) && str(msg, "toUserId").isEmpty())
					m.put("ended", true);
				break;
			case "e_system_logout":
				sessions.remove(s.secode);
				break;
			default:
			}
			if (m != null && !inviteCode.isEmpty())
				inviteCodes.put(inviteCode, m.getIntValue("id"));
			for (int r : to) {
				if (str(msg, "msgType").equals("msg_user")) {
					lastComm.put(s.uid + ":" + r, now);
					lastComm.put(r + ":" + s.uid, now);
				}
				queue(r, msg);
			}
			if ("group".equals(str(msg, "toGroupType")))
				lastComm.put("group:" + str(msg, "toGroupId"), now);
			if ("e_meeting_control_ended".equals(code) && m != null && m.getBooleanValue("ended"))
				present(m).clear();
		}
		return ok("发送成功", "Sent");
	}

	/** The users in toUserId, else the discussion group's members, else those in the meeting now; never the sender. */
	private Set<Integer> recipients(JSONObject msg, JSONObject fromMeeting, int sender) {
		Set<Integer> to = new LinkedHashSet<>();
		String type = str(msg, "toGroupType");
		JSONObject g = groups.get(num(str(msg, "toGroupId"))), m = meetings.get(num(str(msg, "toGroupId")));
		if (!str(msg, "toUserId").isEmpty())
			for (String id : str(msg, "toUserId").split(","))
				to.add(num(id));
		else if ("group".equals(type) && g != null)
			to.addAll(g.getJSONArray("members").toJavaList(Integer.class));
		else if (Arrays.asList("meeting", "room", "exroom").contains(type) && (m != null || fromMeeting != null))
			to.addAll(present(m != null ? m : fromMeeting).keySet());
		to.remove(sender);
		to.removeIf(id -> !users.containsKey(id) && !guests.containsKey(id));
		return to;
	}

	private void queue(int uid, JSONObject msg) {
		JSONObject copy = (JSONObject) msg.clone();
		// a group message reaches each member addressed to that member (the app's chat history selects on toUserId)
		if ("group".equals(str(msg, "toGroupType")) && str(msg, "toUserId").isEmpty())
			copy.put("toUserId", String.valueOf(uid));
		inbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(copy);
	}

	/** Hands out the session owner's queued messages once, stamped with the server time. */
	private JSONObject receive(Session s) {
		long now = System.currentTimeMillis();
		List<JSONObject> out = inbox.containsKey(s.uid) ? inbox.remove(s.uid) : new ArrayList<>();
		for (JSONObject msg : out)
			msg.fluentPut("readLastTime", now).put("syncTime", now);
		return envelope(true, "success", "", "", out);
	}

	// ------------------------------------------------------------------ versions and files

	private JSONObject versionCheck(Map<String, String> p) {
		boolean newer = str(version, "clientCode").equals(p.get("cd")) && num(p.get("vid")) < version.getIntValue("versionCode");
		List<JSONObject> out = new ArrayList<>();
		if (newer)
			out.add(obj("downCode", downCode(), "fileName", str(version, "fileName"), "fileSize",
					String.valueOf(fileBytes(str(version, "fileName")).length), "forceFlag", str(version, "forceFlag"),
					"versionName", str(version, "versionName")));
		return envelope(true, "success", newer ? "发现新版本" : "已是最新版本", newer ? "New version" : "Up to date", out);
	}

	private String downCode() {
		return str(version, "clientCode") + "-" + str(version, "versionCode");
	}

	private StubServer.Resp download(String action, Map<String, String> p) {
		if ("versiondw.htm".equals(action) && downCode().equals(p.get("dwid")))
			return new StubServer.Resp(200, "application/vnd.android.package-archive", fileBytes(str(version, "fileName")),
					"Content-Disposition: attachment; filename=\"" + str(version, "fileName") + "\"");
		JSONObject r = replays.get(num(p.get("id")));
		if ("replay.htm".equals(action) && r != null && r.getIntValue("status") == 1)
			return new StubServer.Resp(200, "video/mp4", fileBytes("replay-" + r.get("id")), null);
		return StubServer.Resp.text(404, "text/plain", "no such file");
	}

	/** A few generated bytes standing in for a file (no real package or video). */
	private static byte[] fileBytes(String name) {
		return ("talteza stub server file: " + name + "\n").getBytes(StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ meetings (shared with the portal)

	private JSONObject newMeeting(String clfy, String name, int owner, long start) {
		int id = nextId++;
		JSONObject m = obj("id", id, "clfy", clfy, "name", name, "content", "", "code", String.valueOf(300000 + id), "start", start,
				"end", start + 7200000, "createTime", System.currentTimeMillis(), "mode", "ctrl", "public", 0, "moderators", new JSONArray(),
				"members", new JSONArray(), "videoId", String.valueOf(6000 + id), "password", "",
				"pin", "exroom".equals(clfy) ? String.valueOf(100000 + RANDOM.nextInt(900000)) : "");
		m.getJSONArray("moderators").add(owner);
		m.getJSONArray("members").add(owner);
		meetings.put(id, m);
		return m;
	}

	private void addMember(JSONObject m, int uid) {
		if (users.containsKey(uid) && !m.getJSONArray("members").contains(uid))
			m.getJSONArray("members").add(uid);
	}

	/** Adds the users of a dataItemList ([{dataId},...]) or a plain id array to a member list. */
	private void addUsers(JSONArray into, String itemList) {
		for (Object o : arr(itemList)) {
			int id = o instanceof JSONObject ? num(((JSONObject) o).getString("dataId")) : (Integer) o;
			if (users.containsKey(id) && !into.contains(id))
				into.add(id);
		}
	}

	private JSONArray extList(JSONObject m) {
		if (!m.containsKey("externals"))
			m.put("externals", new JSONArray());
		return m.getJSONArray("externals");
	}

	private void addExternal(JSONObject m, String name, String number) {
		extList(m).add(obj("id", nextId++, "name", name, "number", number));
	}

	/** Who is in the meeting now (user or guest id → last sign of life); stale entries dropped. */
	Map<Integer, Long> present(JSONObject m) {
		Map<Integer, Long> in = presence.computeIfAbsent(m.getIntValue("id"), k -> new LinkedHashMap<>());
		long now = System.currentTimeMillis();
		in.values().removeIf(t -> now - t > PRESENCE_MS);
		return in;
	}

	/** Meetings: 0 not started, 2 in progress, 1 ended, -1 cancelled; rooms: 10 free, 11 in use, 16 full. */
	int status(JSONObject m) {
		long now = System.currentTimeMillis();
		int n = present(m).size(), max = m.getIntValue("memberMax");
		if (isRoom(m))
			return n == 0 ? 10 : max > 0 && n >= max ? 16 : 11;
		if (m.getBooleanValue("cancelled"))
			return -1;
		if (m.getBooleanValue("ended") || now > m.getLongValue("end"))
			return 1;
		return now < m.getLongValue("start") && n == 0 ? 0 : 2;
	}

	/** Whether department dept is d or lies below it. */
	private boolean inDept(int dept, int d) {
		for (JSONObject x = depts.get(dept); x != null; x = depts.get(x.getIntValue("parentId")))
			if (x.getIntValue("id") == d)
				return true;
		return false;
	}

	private static boolean isRoom(JSONObject m) {
		return "room".equals(str(m, "clfy"));
	}

	private static boolean isModerator(JSONObject m, int uid) {
		return m.getJSONArray("moderators").contains(uid);
	}

	private static boolean isMember(JSONObject m, int uid) {
		return m.getJSONArray("members").contains(uid) || isModerator(m, uid);
	}

	private boolean visible(JSONObject m, int uid) {
		if (guests.containsKey(uid))
			return guests.get(uid).getIntValue("meeting") == m.getIntValue("id");
		return isRoom(m) || m.getIntValue("public") == 1 || isMember(m, uid) || present(m).containsKey(uid);
	}

	// ------------------------------------------------------------------ helpers

	/** A JSON object from key/value pairs. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String str(JSONObject o, String k) {
		return o == null || o.get(k) == null ? "" : String.valueOf(o.get(k));
	}

	private static JSONArray arr(String json) {
		return empty(json) ? new JSONArray() : JSON.parseArray(json);
	}

	private static int flag(Map<Integer, Set<String>> sets, int uid, String key) {
		return sets.containsKey(uid) && sets.get(uid).contains(key) ? 1 : 0;
	}

	private static int num(String s) {
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String b64(String s) {
		try {
			return s == null ? "" : new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String fmt(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t);
	}

	private static long parse(String s) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
	}

	private static boolean isToday(long t) {
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTimeInMillis(t);
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** DESede/ECB/PKCS5 + Base64 keyed on 24 characters: the encoding the app's DESedeUtils decodes. */
	static String enc(String text, String key) {
		return empty(text) ? "" : Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
	}

	static String dec(String text, String key) {
		try {
			return empty(text) ? "" : new String(crypt(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text), key), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static byte[] crypt(int mode, byte[] data, String key) {
		try {
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
