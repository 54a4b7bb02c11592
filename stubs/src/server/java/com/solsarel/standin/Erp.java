/*
 * Part of the backend stand-in (see StandInServer): the ERP endpoint. POST form field content =
 * {"header":{"funcCode":"APP000xx","os":"Android"},"body":{...}}; reply
 * {"header":{"succflag":1|0,"errorMsg":"..."},"data":...}. The FAQ endpoint (HYXK00006) on the
 * code's IP address answers in the same envelope.
 */
package com.solsarel.standin;

import static com.solsarel.standin.Backend.array;
import static com.solsarel.standin.Backend.n;
import static com.solsarel.standin.Backend.obj;
import static com.solsarel.standin.Backend.s;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsarel.standin.Backend.Refused;
import com.solsarel.standin.Backend.User;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class Erp {
	private final Backend b;

	Erp(Backend b) {
		this.b = b;
	}

	Http.Reply handle(Http.Req q) {
		JSONObject env;
		try {
			env = JSON.parseObject(q.get("content"));
		} catch (RuntimeException e) {
			env = null;
		}
		if (env == null || env.getJSONObject("header") == null) {
			return reply(0, "请求格式错误", null);
		}
		JSONObject body = env.getJSONObject("body");
		try {
			return reply(1, "", call(s(env.getJSONObject("header"), "funcCode"), body == null ? new JSONObject() : body, q));
		} catch (Refused e) {
			return reply(0, e.getMessage(), null);
		}
	}

	private static Http.Reply reply(int succflag, String errorMsg, Object data) {
		return Http.Reply.json(obj("header", obj("succflag", succflag, "errorMsg", errorMsg), "data", data));
	}

	private Object call(String code, JSONObject p, Http.Req q) {
		switch (code) {
			case "APP00000": // SMS code
				b.sendSms(s(p, "num"));
				return obj();
			case "APP00001": // register
				return b.register(p);
			case "APP00002": { // change the bound phone: password, then the code sent to the new number
				User u = b.user(s(p, "uid"));
				if (!u.pwd.equals(s(p, "pwd"))) {
					throw new Refused("密码错误");
				}
				if (b.byPhone(s(p, "newnum")) != null) {
					throw new Refused("该手机号已注册");
				}
				b.takeCode(s(p, "newnum"), s(p, "code"));
				u.phone = s(p, "newnum");
				return obj();
			}
			case "APP00003": { // reset the password with an SMS code
				User u = b.byPhone(s(p, "num"));
				if (u == null) {
					throw new Refused("用户不存在");
				}
				if (s(p, "newpwd").isEmpty()) {
					throw new Refused("密码不能为空");
				}
				b.takeCode(u.phone, s(p, "code"));
				u.pwd = s(p, "newpwd");
				u.token = b.randomHex(16);
				return b.session(u);
			}
			case "APP00004": { // profile
				User u = b.user(s(p, "uid"));
				for (String k : Arrays.asList("nick_name", "inviter", "birth", "area_id", "area_name", "name", "gender",
						"wechat_id", "alipay_id", "nick_modify")) {
					if (p.containsKey(k)) {
						u.detail.put(k, s(p, k));
					}
				}
				return u.detail;
			}
			case "APP00005": // login: num + pwd or code; auto-login: uid/num + token
				return b.login(p);
			case "APP00006":
				return regions(s(p, "key"), n(p, "start", 0), n(p, "end", -1));
			case "APP00007": { // daily sign-in
				User u = b.user(s(p, "uid"));
				String today = Backend.now().substring(0, 10);
				if (today.equals(u.lastSignIn)) {
					throw new Refused("今日已签到");
				}
				u.lastSignIn = today;
				int add = b.seed.getIntValue("signInPoints");
				b.addPoints(u, b.brandKhdm(), add, "签到", "每日签到");
				return obj("integral", add, "currentIntegral", b.account(u, b.brandKhdm())[0]);
			}
			case "APP00008": { // points per store the user sees, and the next grade
				User u = b.user(s(p, "uid"));
				JSONArray list = new JSONArray();
				for (JSONObject st : b.storesOf(u)) {
					list.add(b.integral(u, st.getString("khdm")));
				}
				JSONObject next = b.grade(list.isEmpty() ? 0 : list.getJSONObject(0).getIntValue("totalIntegral"))[1];
				return obj("list", list, "nextGradeInfo", obj("gradeName", next.getString("gradeName"), "integral", next.getIntValue("integral")));
			}
			case "APP00009": { // the stores the user sees, with their goods
				JSONArray menus = new JSONArray();
				for (JSONObject st : b.storesOf(b.user(s(p, "uid")))) {
					menus.add(menu(st, q));
				}
				return obj("storeMenu", menus);
			}
			case "APP00010": {
				JSONObject st = b.store("storeId", s(p, "storeId"));
				if (st == null) {
					throw new Refused("店铺不存在");
				}
				return menu(st, q);
			}
			case "APP00011":
				return obj("goods", goods(s(p, "goodsId"), q));
			case "APP00012":
				return cart(b.user(s(p, "uid")), q);
			case "APP00013": { // set a cart quantity; 0 takes the goods out
				User u = b.user(s(p, "uid"));
				JSONObject g = goods(s(p, "goodsId"), q);
				int qty = n(p, "qty", -1);
				if (qty < 0) {
					throw new Refused("数量不正确");
				}
				if (qty > g.getIntValue("qty")) {
					throw new Refused("库存不足");
				}
				if (qty == 0) {
					u.cart.remove(g.getString("goodsId"));
				} else {
					u.cart.put(g.getString("goodsId"), qty);
				}
				return obj("goodsId", g.getString("goodsId"), "qty", qty);
			}
			case "APP00014":
				return obj("list", createOrders(b.user(s(p, "uid")), s(p, "goodsId"), q));
			case "APP00015": { // delete an order not yet submitted
				JSONObject o = order(b.user(s(p, "uid")), s(p, "code"));
				if (!"0".equals(o.getString("status"))) {
					throw new Refused("订单已提交，不能删除");
				}
				b.orders.remove(o.getString("code"));
				return obj();
			}
			case "APP00016":
				return obj("list", submitOrders(b.user(s(p, "uid")), s(p, "code")));
			case "APP00017": { // orders of the given statuses, newest first, paged
				User u = b.user(s(p, "uid"));
				List<String> statuses = Arrays.asList(s(p, "status").split(","));
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject o : b.orders.values()) {
					if (o.getLongValue("uid") == u.uid && statuses.contains(o.getString("status"))) {
						list.add(0, view(u, o));
					}
				}
				return Backend.page(list, n(p, "page_number", 1), n(p, "page_size", 20));
			}
			case "APP00018":
				return version(s(p, "version"));
			case "APP00019": { // coupons of the stores the user sees; qrcodeUrl once one was issued
				User u = b.user(s(p, "userid"));
				JSONArray list = new JSONArray();
				for (JSONObject c : b.seed.getJSONArray("coupons").toJavaList(JSONObject.class)) {
					if (b.storesOf(u).contains(b.store("khdm", c.getString("khdm")))) {
						String ticket = b.tickets.get(u.uid + "/" + c.getString("cardId"));
						list.add(obj("cardId", c.getString("cardId"), "qrcodeUrl", ticket == null ? "" : qrUrl(q, ticket),
								"title", c.getString("title"), "description", c.getString("description"),
								"typeName", c.getString("typeName"), "khmc", c.getString("khmc")));
					}
				}
				return obj("userid", String.valueOf(u.uid), "list", list);
			}
			case "APP00020": { // issue (or show again) the ticket of one coupon
				User u = b.user(s(p, "userid"));
				JSONObject c = null;
				for (JSONObject one : b.seed.getJSONArray("coupons").toJavaList(JSONObject.class)) {
					if (one.getString("cardId").equals(s(p, "cardId")) && b.storesOf(u).contains(b.store("khdm", one.getString("khdm")))) {
						c = one;
					}
				}
				if (c == null) {
					throw new Refused("优惠券不存在");
				}
				String ticket = b.tickets.computeIfAbsent(u.uid + "/" + c.getString("cardId"), k -> b.randomHex(8));
				String url = qrUrl(q, ticket);
				return obj("cardId", c.getString("cardId"), "ticket", ticket, "userid", String.valueOf(u.uid), "qrcodeUrl", url, "url", url);
			}
			case "APP00021": { // points history: rtype 1 points gained, 2 points spent on exchanges
				User u = b.user(s(p, "userid"));
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject e : u.ledger) {
					boolean gained = !e.getString("integral").startsWith("-");
					if (gained == "1".equals(s(p, "rtype")) && (s(p, "khdm").isEmpty() || s(p, "khdm").equals(e.getString("khdm")))) {
						list.add(0, e);
					}
				}
				return Backend.page(list, n(p, "page_number", 1), n(p, "page_size", 20));
			}
			case "HYXK00006": // FAQ
				return b.seed.getJSONArray("faq");
			default:
				throw new Refused("未知功能码：" + code);
		}
	}

	/**
	 * The regions as levels of one flat list each; an entry with children carries cidx, the first
	 * and last index of its children in the next level. key province gives the first level; city and
	 * district give entries start..end of the second and third.
	 */
	private JSONObject regions(String key, int start, int end) {
		int level = Arrays.asList("province", "city", "district").indexOf(key);
		if (level < 0) {
			throw new Refused("地区级别不正确");
		}
		List<JSONObject> items = b.seed.getJSONArray("regions").toJavaList(JSONObject.class);
		for (int l = 0; l < level; l++) {
			List<JSONObject> next = new ArrayList<>();
			for (JSONObject r : items) {
				if (r.containsKey("children")) {
					next.addAll(r.getJSONArray("children").toJavaList(JSONObject.class));
				}
			}
			items = next;
		}
		JSONArray list = new JSONArray();
		int child = 0;
		for (int i = 0; i < items.size(); i++) {
			JSONObject r = items.get(i);
			JSONObject out = obj("id", r.getString("id"), "fullname", r.getString("fullname"));
			if (r.containsKey("children")) {
				int count = r.getJSONArray("children").size();
				out.put("cidx", new int[] {child, child + count - 1});
				child += count;
			}
			if (level == 0 || (i >= start && i <= end)) {
				list.add(out);
			}
		}
		return obj("list", list);
	}

	private JSONObject menu(JSONObject st, Http.Req q) {
		JSONArray goods = new JSONArray();
		for (Object g : st.getJSONArray("goods")) {
			goods.add(goods(((JSONObject) g).getString("goodsId"), q));
		}
		return obj("storeId", st.getString("storeId"), "khdm", st.getString("khdm"), "khmc", st.getString("khmc"), "goodsItem", goods);
	}

	/** A GoodsItem as the app reads it: the seed entry (qty = stock left), its store and pictures. */
	private JSONObject goods(String goodsId, Http.Req q) {
		for (JSONObject st : b.stores()) {
			for (Object o : st.getJSONArray("goods")) {
				JSONObject g = (JSONObject) o;
				if (g.getString("goodsId").equals(goodsId)) {
					JSONObject out = (JSONObject) g.clone();
					out.put("khdm", st.getString("khdm"));
					out.put("imageUrl", pic(q, goodsId + "-1") + ";" + pic(q, goodsId + "-2"));
					return out;
				}
			}
		}
		throw new Refused("商品不存在");
	}

	private JSONObject stock(String goodsId) {
		for (JSONObject st : b.stores()) {
			for (Object o : st.getJSONArray("goods")) {
				if (((JSONObject) o).getString("goodsId").equals(goodsId)) {
					return (JSONObject) o;
				}
			}
		}
		throw new Refused("商品不存在");
	}

	private static String pic(Http.Req q, String name) {
		return q.base() + "/standin/img/" + name + ".png";
	}

	private static String qrUrl(Http.Req q, String text) {
		return q.base() + "/standin/qr.png?text=" + URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/** CartResponse: the cart grouped by store (khdm). */
	private JSONObject cart(User u, Http.Req q) {
		Map<String, JSONObject> groups = new LinkedHashMap<>();
		for (Map.Entry<String, Integer> e : u.cart.entrySet()) {
			JSONObject g = goods(e.getKey(), q);
			JSONObject st = b.store("khdm", g.getString("khdm"));
			JSONObject group = groups.computeIfAbsent(st.getString("khdm"), k -> obj("khdm", k,
					"khmc", obj("fullName", st.getString("khmc")), "cartItem", new JSONArray()));
			group.getJSONArray("cartItem").add(obj("goodsId", e.getKey(), "goodsName", g.getString("goodsName"),
					"goodsType", g.getString("goodsType"), "imageUrl", g.getString("imageUrl").split(";")[0],
					"integral", g.getIntValue("integral"), "qty", e.getValue(),
					"integralTotal", g.getIntValue("integral") * e.getValue(), "khdm", st.getString("khdm"),
					"khmc", st.getString("khmc"), "userid", String.valueOf(u.uid)));
		}
		return obj("cartList", array(new ArrayList<>(groups.values())));
	}

	/** Orders (status 0) out of the cart entries named, one per store; those entries leave the cart. */
	JSONArray createOrders(User u, String goodsIds, Http.Req q) {
		Map<String, JSONObject> byStore = new LinkedHashMap<>();
		for (String id : goodsIds.split(",")) {
			Integer qty = u.cart.get(id.trim());
			if (qty == null) {
				throw new Refused("购物车中没有该商品：" + id);
			}
		}
		for (String id : goodsIds.split(",")) {
			JSONObject g = goods(id.trim(), q);
			int qty = u.cart.remove(id.trim());
			JSONObject o = byStore.computeIfAbsent(g.getString("khdm"), k -> obj("code", b.nextOrderCode(), "status", "0",
					"createtime", Backend.now(), "khdm", k, "uid", u.uid, "detail", new JSONArray()));
			o.getJSONArray("detail").add(obj("code", o.getString("code"), "goodsId", g.getString("goodsId"),
					"goodsName", g.getString("goodsName"), "imageUrl", g.getString("imageUrl").split(";")[0],
					"integral", g.getIntValue("integral"), "qty", qty, "integralTotal", g.getIntValue("integral") * qty));
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : byStore.values()) {
			b.orders.put(o.getString("code"), o);
			list.add(view(u, o));
		}
		return list;
	}

	/** OrderList as the app reads it: totals, store name and the user's points there. */
	private JSONObject view(User u, JSONObject o) {
		int total = 0;
		for (Object d : o.getJSONArray("detail")) {
			total += ((JSONObject) d).getIntValue("integralTotal");
		}
		JSONObject st = b.store("khdm", o.getString("khdm"));
		JSONObject out = (JSONObject) o.clone();
		out.put("khmc", st.getString("khmc"));
		out.put("integralTotal", total);
		out.put("userIntegral", b.integral(u, o.getString("khdm")));
		return out;
	}

	private JSONObject order(User u, String code) {
		JSONObject o = b.orders.get(code);
		if (o == null || o.getLongValue("uid") != u.uid) {
			throw new Refused("订单不存在");
		}
		return o;
	}

	/** Submits orders: points are spent, stock goes down, status 1 (awaiting the dealer). */
	private JSONArray submitOrders(User u, String codes) {
		JSONArray results = new JSONArray();
		for (String code : codes.split(",")) {
			try {
				submit(u, order(u, code.trim()));
				results.add(obj("success", true, "message", "兑换成功", "code", code));
			} catch (Refused e) {
				results.add(obj("success", false, "message", e.getMessage(), "code", code));
			}
		}
		return results;
	}

	private void submit(User u, JSONObject o) {
		int total = view(u, o).getIntValue("integralTotal");
		if (!"0".equals(o.getString("status"))) {
			throw new Refused("订单已提交");
		}
		if (total > b.account(u, o.getString("khdm"))[0]) {
			throw new Refused("积分不足");
		}
		for (Object d : o.getJSONArray("detail")) {
			JSONObject g = stock(((JSONObject) d).getString("goodsId"));
			if (g.getIntValue("qty") < ((JSONObject) d).getIntValue("qty")) {
				throw new Refused("库存不足：" + g.getString("goodsName"));
			}
		}
		for (Object d : o.getJSONArray("detail")) {
			JSONObject g = stock(((JSONObject) d).getString("goodsId"));
			g.put("qty", String.valueOf(g.getIntValue("qty") - ((JSONObject) d).getIntValue("qty")));
		}
		b.addPoints(u, o.getString("khdm"), -total, "兑换", "兑换订单" + o.getString("code"));
		o.put("status", "1");
	}

	/**
	 * UpdateModel. MainActivity cuts the version out of the raw text: from 2 characters past the
	 * "version" key to 2 characters before the next "hyaj", dots removed. So version comes first, as
	 * a bare number, and the next key is "hyaj" (the app's platform name), holding the version name.
	 */
	private JSONObject version(String current) {
		JSONObject app = b.seed.getJSONObject("app");
		String latest = app.getString("version");
		return obj("version", Long.parseLong(latest.replace(".", "")), "hyaj", latest,
				"needUpdate", compare(latest, current) > 0, "path", app.getString("path"));
	}

	private static int compare(String a, String c) {
		String[] x = a.split("\\."), y = c.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? n(x[i].trim(), 0) : 0, i < y.length ? n(y[i].trim(), 0) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** The path part of the release's download URL (seed "app".path). */
	String releasePath() {
		return URI.create(b.seed.getJSONObject("app").getString("path")).getPath();
	}

	/**
	 * The release's package file: the app's own built package (its manifest names the app's
	 * package), as the test configuration of this build names it.
	 */
	Http.Reply releasePackage() throws IOException {
		Properties c = new Properties();
		try (InputStream in = Erp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
			c.load(in);
		}
		byte[] apk = Files.readAllBytes(Paths.get(c.getProperty("android_resource_apk")));
		return new Http.Reply(200, "application/vnd.android.package-archive", apk);
	}
}
