/*
 * Part of the backend stand-in (see StandInServer): the wxDev services and the crash-log endpoints.
 * auth and o2o reply {success, data, message}; file, dropower, sellactivity and homepage reply
 * {msg: "成功" or the error, data}; qrcode/getQrcode replies an HTML page showing a QR code.
 */
package com.solsarel.standin;

import static com.solsarel.standin.Backend.obj;
import static com.solsarel.standin.Backend.s;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solsarel.standin.Backend.Photo;
import com.solsarel.standin.Backend.Refused;
import com.solsarel.standin.Backend.User;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

final class Wx {
	private final Backend b;

	Wx(Backend b) {
		this.b = b;
	}

	Http.Reply handle(Http.Req q) {
		String path = q.path.substring("/wxDev".length());
		JSONObject p = new JSONObject(new LinkedHashMap<String, Object>(q.params));
		if (path.startsWith("/auth/") || path.startsWith("/o2o/")) {
			try {
				return Http.Reply.json(obj("success", true, "data", auth(path, p, q), "message", "成功"));
			} catch (Refused e) {
				return Http.Reply.json(obj("success", false, "data", null, "message", e.getMessage()));
			}
		}
		if (path.equals("/qrcode/getQrcode")) {
			return Http.Reply.html(qrPage(q));
		}
		if (path.startsWith("/file/photo/")) {
			Photo ph = b.photos.get(Integer.parseInt(path.split("/")[3]));
			return ph == null ? Http.Reply.notFound(q.path) : new Http.Reply(200, ph.type, ph.bytes);
		}
		try {
			Object data = work(path, p, q);
			return data == null ? Http.Reply.notFound(q.path) : Http.Reply.json(obj("msg", "成功", "data", data));
		} catch (Refused e) {
			return Http.Reply.json(obj("msg", e.getMessage(), "data", null));
		}
	}

	private Object auth(String path, JSONObject p, Http.Req q) {
		switch (path) {
			case "/auth/login": // num + token (auto-login), or num + pwd / code
				return b.login(p);
			case "/auth/register/sms":
				if (b.byPhone(s(p, "num")) != null) {
					throw new Refused("该手机号已注册");
				}
				b.sendSms(s(p, "num"));
				return "";
			case "/auth/register":
				return b.register(p);
			case "/o2o/setting/cert/info": {
				User u = b.byToken(q.authorization);
				return obj("state", u.certState, "certificateMsg", u.certMsg, "name", s(u.detail, "name"));
			}
			case "/o2o/setting/wallet/balance":
				return b.byToken(q.authorization).wallet;
			default:
				throw new Refused("接口不存在");
		}
	}

	/** Worksite records, their photos, and the news lists; null when the path is unknown. */
	private Object work(String path, JSONObject p, Http.Req q) {
		switch (path) {
			case "/file/getDropowerAndDetailsFenye":
				return Backend.page(b.sitesOf(b.user(s(p, "uid")).uid, s(p, "content")), Backend.n(p, "pageNum", 1), Backend.n(p, "pageSize", 20));
			case "/file/saveDropower": {
				User u = b.user(s(p, "uid"));
				int id = b.nextSiteId();
				b.sites.put(id, obj("id", id, "uid", u.uid, "openId", s(p, "openId"), "address", s(p, "address"),
						"comment", s(p, "comment"), "userName", s(p, "userName"), "userTel", s(p, "userTel"),
						"gcType", s(p, "gcType"), "syfs", s(p, "syFs"), "status", "0", "validate", "0", "sysj", "",
						"bysj", "", "ksyl", "", "jsyl", "", "yj", "", "jg", "", "createDate", Backend.now(),
						"children", new JSONArray()));
				return obj("id", id);
			}
			case "/file/saveDropowerDetails": { // multipart: id and files
				JSONObject site = b.site(s(p, "id"));
				if (q.files.isEmpty()) {
					throw new Refused("没有上传的照片");
				}
				List<Object> added = new ArrayList<>();
				for (Http.Part f : q.files) {
					int id = b.nextPhotoId();
					b.photos.put(id, new Photo(site.getIntValue("id"), f.type, f.bytes));
					added.add(obj("id", id, "mainId", site.getIntValue("id"), "fileName", f.fileName, "contentType", f.type,
							"fileKey", b.randomHex(8), "fileRealPath", q.base() + "/wxDev/file/photo/" + id + "/"
									+ URLEncoder.encode(f.fileName, StandardCharsets.UTF_8).replace("+", "%20"),
							"fileSize", f.bytes.length, "lastModified", Backend.now()));
				}
				site.getJSONArray("children").addAll(added);
				return obj("id", site.getIntValue("id"), "list", added);
			}
			case "/file/deleteDropowerAndDetails": {
				JSONObject site = own(b.site(s(p, "id")), s(p, "uid"));
				if ("1".equals(site.getString("status")) || "1".equals(site.getString("validate"))) {
					throw new Refused("工地单已审核，不能删除");
				}
				b.sites.remove(site.getIntValue("id"));
				for (Object c : site.getJSONArray("children")) {
					b.photos.remove(((JSONObject) c).getIntValue("id"));
				}
				return obj("id", site.getIntValue("id"));
			}
			case "/file/deleteDropowerDetail": { // one photo
				Photo ph = b.photos.get(Backend.n(p, "id", -1));
				if (ph == null) {
					throw new Refused("照片不存在");
				}
				JSONObject site = own(b.sites.get(ph.siteId), s(p, "uid"));
				site.getJSONArray("children").removeIf(c -> ((JSONObject) c).getIntValue("id") == Backend.n(p, "id", -1));
				b.photos.remove(Backend.n(p, "id", -1));
				return obj("id", Backend.n(p, "id", -1));
			}
			case "/dropower/modifyComment": {
				JSONObject site = b.site(s(p, "id"));
				site.put("comment", s(p, "comment"));
				return obj("id", site.getIntValue("id"));
			}
			case "/homepage/getHomePageList":
				return news(q, "");
			case "/sellactivity/getSellingActivityTopFive":
				return news(q, "").subList(0, Math.min(5, news(q, "").size()));
			case "/sellactivity/getSellingActivityFenye":
				return Backend.page(news(q, s(p, "content")), Backend.n(p, "pageNum", 1), Backend.n(p, "pageSize", 20));
			case "/sellactivity/getDistrict": {
				JSONArray list = new JSONArray();
				for (Object r : b.seed.getJSONArray("regions")) {
					list.add(obj("id", ((JSONObject) r).getString("id"), "fullname", ((JSONObject) r).getString("fullname")));
				}
				return list;
			}
			default:
				return null;
		}
	}

	private JSONObject own(JSONObject site, String uid) {
		if (site == null || site.getLongValue("uid") != b.user(uid).uid) {
			throw new Refused("工地不存在");
		}
		return site;
	}

	/** The news entries (newest first) whose title holds the text, each with its picture. */
	private List<Object> news(Http.Req q, String text) {
		List<Object> list = new ArrayList<>();
		for (Object o : b.seed.getJSONArray("news")) {
			JSONObject n = (JSONObject) o;
			if (n.getString("title").contains(text)) {
				list.add(0, obj("title", n.getString("title"), "createDate", n.getString("createDate"),
						"fileRealPath", q.base() + "/standin/img/" + n.getString("image") + ".png"));
			}
		}
		return list;
	}

	/** The dealer QR page of a user (type and uid in the query): an image link to the QR code. */
	private String qrPage(Http.Req q) {
		String body;
		try {
			User u = b.user(q.get("uid"));
			JSONObject st = b.store("khdm", u.khdm);
			if (st == null) {
				throw new Refused("您还没有绑定经销商");
			}
			String img = q.base() + "/standin/qr.png?text="
					+ URLEncoder.encode("type=" + q.get("type") + "&uid=" + u.uid + "&khdm=" + u.khdm, StandardCharsets.UTF_8);
			body = "<h3>" + st.getString("khmc") + "</h3><a href=\"" + img + "\"><img src=\"" + img + "\" width=\"240\" height=\"240\"/></a>";
		} catch (Refused e) {
			body = "<p>" + e.getMessage() + "</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>我的经销商</title></head><body>" + body + "</body></html>";
	}

	/** Keeps a crash log (form ygbm, os, platform, message). */
	Http.Reply crashLog(Http.Req q) {
		LinkedHashMap<String, String> log = new LinkedHashMap<>(q.params);
		log.put("path", q.path);
		b.crashLogs.add(log);
		return Http.Reply.json(obj("success", true, "data", null, "message", "成功"));
	}
}
