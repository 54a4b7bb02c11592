/*
 * Part of the backend stand-in (see StandInServer): the state kept in memory, seeded from
 * standin/seed.json, and the rules the ERP and wxDev calls share (users, login tokens, SMS codes,
 * points, worksite records). Callers hold the lock (synchronized on this object).
 */
package com.solsarel.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Backend {
	/** A refused request: the message goes back in the envelope of the endpoint called. */
	static final class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}

	static final class User {
		long uid;
		String phone, pwd, token, khdm = "", lastSignIn = "", certState = "0", certMsg = "未认证", wallet = "0.00";
		/** AccountBean: the user detail the app shows and edits. */
		JSONObject detail;
		/** khdm to {current, total earned, total spent}. */
		final Map<String, int[]> points = new LinkedHashMap<>();
		/** goodsId to quantity. */
		final Map<String, Integer> cart = new LinkedHashMap<>();
		/** Points changes, newest last. */
		final List<JSONObject> ledger = new ArrayList<>();
	}

	static final class Photo {
		final int siteId;
		final String type;
		final byte[] bytes;

		Photo(int siteId, String type, byte[] bytes) {
			this.siteId = siteId;
			this.type = type;
			this.bytes = bytes;
		}
	}

	final JSONObject seed;
	final Map<Long, User> users = new LinkedHashMap<>();
	/** phone to the last code sent. */
	final Map<String, String> sms = new LinkedHashMap<>();
	/** order code to order (with "uid" and "khdm"). */
	final Map<String, JSONObject> orders = new LinkedHashMap<>();
	/** (uid + "/" + cardId) to ticket. */
	final Map<String, String> tickets = new LinkedHashMap<>();
	/** worksite id to record (with "uid"); children are its photos. */
	final Map<Integer, JSONObject> sites = new LinkedHashMap<>();
	final Map<Integer, Photo> photos = new LinkedHashMap<>();
	final List<Map<String, String>> crashLogs = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private long nextUid = 10001;
	private int nextSite = 1, nextPhoto = 1, nextOrder = 1;

	Backend() {
		try (InputStream in = Backend.class.getResourceAsStream("/standin/seed.json")) {
			seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** An object whose keys keep the order given. */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static String s(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v.trim();
	}

	static int n(JSONObject o, String key, int def) {
		try {
			return Integer.parseInt(s(o, key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** One page (numbered from 1) of a list, with its page count. */
	static JSONObject page(List<?> all, int pageNum, int pageSize) {
		int size = pageSize > 0 ? pageSize : 20, from = Math.max(pageNum, 1) * size - size;
		List<?> list = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
		return obj("list", new ArrayList<>(list), "pages", (all.size() + size - 1) / size, "total", all.size(),
				"pageNum", Math.max(pageNum, 1), "pageSize", size);
	}

	List<Object> copy(Object o) {
		return new ArrayList<>(JSON.parseArray(JSON.toJSONString(o)));
	}

	String randomHex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) {
			sb.append(String.format("%02x", random.nextInt(256)));
		}
		return sb.toString();
	}

	// ---- users, tokens, SMS codes ----

	User user(long uid) {
		User u = users.get(uid);
		if (u == null) {
			throw new Refused("用户不存在");
		}
		return u;
	}

	User user(String uid) {
		try {
			return user(Long.parseLong(uid));
		} catch (NumberFormatException e) {
			throw new Refused("用户不存在");
		}
	}

	User byPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	User byToken(String token) {
		String t = token == null ? "" : token.replaceFirst("^Bearer\\s+", "").trim();
		for (User u : users.values()) {
			if (!t.isEmpty() && t.equals(u.token)) {
				return u;
			}
		}
		throw new Refused("登录已失效，请重新登录");
	}

	void sendSms(String phone) {
		if (!phone.matches("1\\d{10}")) {
			throw new Refused("手机号码格式不正确");
		}
		sms.put(phone, String.format("%06d", random.nextInt(1000000)));
	}

	/** A code is good once, for the number it was sent to. */
	void takeCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(sms.get(phone))) {
			throw new Refused("验证码错误");
		}
		sms.remove(phone);
	}

	User createUser(String phone, String pwd, String name, String inviter) {
		if (byPhone(phone) != null) {
			throw new Refused("该手机号已注册");
		}
		if (pwd.isEmpty()) {
			throw new Refused("密码不能为空");
		}
		User u = new User();
		u.uid = nextUid++;
		u.phone = phone;
		u.pwd = pwd;
		u.token = randomHex(16);
		u.detail = obj("uid", u.uid, "nick_name", name, "name", name, "birth", "", "gender", "", "area_id", "",
				"area_name", "", "inviter", inviter, "wechat_id", "", "alipay_id", "", "nick_modify", "");
		users.put(u.uid, u);
		addPoints(u, brandKhdm(), seed.getIntValue("registerPoints"), "注册", "注册赠送积分");
		return u;
	}

	/** num, pwd, name, code, inviter: registers and logs in. */
	JSONObject register(JSONObject p) {
		String phone = s(p, "num");
		if (byPhone(phone) != null) {
			throw new Refused("该手机号已注册");
		}
		takeCode(phone, s(p, "code"));
		return session(createUser(phone, s(p, "pwd"), s(p, "name"), s(p, "inviter")));
	}

	/**
	 * Login by password or SMS code (a new token each time), or by the token kept from an earlier
	 * login (the same token back). The user is found by num, else by uid.
	 */
	JSONObject login(JSONObject p) {
		User u = s(p, "num").isEmpty() ? user(s(p, "uid")) : byPhone(s(p, "num"));
		if (u == null) {
			throw new Refused("用户不存在");
		}
		if (!s(p, "pwd").isEmpty()) {
			if (!u.pwd.equals(s(p, "pwd"))) {
				throw new Refused("密码错误");
			}
			u.token = randomHex(16);
		} else if (!s(p, "code").isEmpty()) {
			takeCode(u.phone, s(p, "code"));
			u.token = randomHex(16);
		} else if (!s(p, "token").equals(u.token)) {
			throw new Refused("登录已失效，请重新登录");
		}
		return session(u);
	}

	/** RegisterResponse: token, khdm, userdetail (AccountBean), userbase (uid, phone). */
	JSONObject session(User u) {
		return obj("token", u.token, "khdm", u.khdm, "userdetail", u.detail, "userbase", obj("uid", u.uid, "phone", u.phone));
	}

	// ---- stores and points ----

	List<JSONObject> stores() {
		return seed.getJSONArray("stores").toJavaList(JSONObject.class);
	}

	String brandKhdm() {
		for (JSONObject st : stores()) {
			if (st.getBooleanValue("brand")) {
				return st.getString("khdm");
			}
		}
		return "";
	}

	JSONObject store(String key, String value) {
		for (JSONObject st : stores()) {
			if (value.equals(st.getString(key))) {
				return st;
			}
		}
		return null;
	}

	/** The brand stores, then the store of the dealer the user is bound to. */
	List<JSONObject> storesOf(User u) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject st : stores()) {
			if (st.getBooleanValue("brand") || st.getString("khdm").equals(u.khdm)) {
				list.add(st);
			}
		}
		return list;
	}

	int[] account(User u, String khdm) {
		return u.points.computeIfAbsent(khdm, k -> new int[3]);
	}

	void addPoints(User u, String khdm, int delta, String typename, String explain) {
		int[] a = account(u, khdm);
		a[0] += delta;
		a[delta > 0 ? 1 : 2] += Math.abs(delta);
		JSONObject st = store("khdm", khdm);
		u.ledger.add(obj("integral", (delta > 0 ? "+" : "") + delta, "createDate", now(), "fzjlExplains", explain,
				"jfgzExplains", typename + "：" + Math.abs(delta) + "积分", "typename", typename,
				"khmc", st == null ? khdm : st.getString("khmc"), "khdm", khdm));
	}

	/** The grade a total reaches, and the next one (the last grade is its own next). */
	JSONObject[] grade(int total) {
		List<JSONObject> grades = seed.getJSONArray("grades").toJavaList(JSONObject.class);
		int i = 0;
		while (i + 1 < grades.size() && total >= grades.get(i + 1).getIntValue("integral")) {
			i++;
		}
		return new JSONObject[] {grades.get(i), grades.get(Math.min(i + 1, grades.size() - 1))};
	}

	/** UserIntegral of one points account. */
	JSONObject integral(User u, String khdm) {
		int[] a = account(u, khdm);
		JSONObject g = grade(a[1])[0], st = store("khdm", khdm);
		return obj("khdm", khdm, "userid", String.valueOf(u.uid), "khmc", st == null ? khdm : st.getString("khmc"),
				"currentIntegral", a[0], "weighing", 0, "grade", g.getIntValue("gradeId"), "totalIntegral", a[1],
				"totalExpense", a[2], "gradeName", g.getString("gradeName"), "gradeId", g.getIntValue("gradeId"));
	}

	// ---- worksite records ----

	JSONObject site(String id) {
		JSONObject site = null;
		try {
			site = sites.get(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			// refused below
		}
		if (site == null) {
			throw new Refused("工地不存在");
		}
		return site;
	}

	/** The user's records, newest first, those holding the text (if any) in a shown field. */
	List<JSONObject> sitesOf(long uid, String text) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject site : sites.values()) {
			String shown = s(site, "address") + s(site, "userName") + s(site, "userTel") + s(site, "comment") + s(site, "gcType");
			if (site.getLongValue("uid") == uid && shown.contains(text)) {
				list.add(0, site);
			}
		}
		return list;
	}

	int nextSiteId() {
		return nextSite++;
	}

	int nextPhotoId() {
		return nextPhoto++;
	}

	String nextOrderCode() {
		return "DD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%04d", nextOrder++);
	}

	static JSONArray array(List<?> list) {
		return new JSONArray(new ArrayList<>(list));
	}
}
