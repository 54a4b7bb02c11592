package com.solsarel.aj.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solsarel.standin.StandInServer;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backend stand-in, called inside Robolectric the way the app's code calls its backend. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
	private static final String ERP = "http://erp.example/erp/app/api";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.close();
	}

	@Test
	public void appCallsReachTheStandInOverHttpsHttpAndTheIpAddress() throws Exception {
		String phone = "13800000001";
		assertTrue(post("https://service.example/wxDev/auth/register/sms", form("num", phone), null).getBoolean("success"));
		JSONObject reg = post("https://service.example/wxDev/auth/register",
				form("code", server.smsCode(phone), "inviter", "", "name", "张三", "num", phone, "pwd", "abc123"), null);
		long uid = reg.getJSONObject("data").getJSONObject("userbase").getLong("uid");
		assertEquals("张三", reg.getJSONObject("data").getJSONObject("userdetail").getString("name"));

		JSONObject login = erp("http://www.erp-host.example/erp/app/api", "APP00005", new JSONObject().put("num", phone).put("pwd", "abc123"));
		assertEquals(uid, login.getJSONObject("data").getJSONObject("userbase").getLong("uid"));

		// the code's IP URL goes to the stand-in as a proxy request, never to that address
		assertEquals(System.getProperty("standin.ip"), System.getProperty("http.proxyHost"));
		JSONObject faq = erp("http://203.0.113.10:9101/app/api", "HYXK00006", new JSONObject());
		assertEquals(1, faq.getJSONObject("header").getInt("succflag"));
		assertEquals("试压时压力下降怎么办？", faq.getJSONArray("data").getJSONObject(0).getString("faq_question"));
	}

	@Test
	public void envelopeIsReadAndABadOneRefused() throws Exception {
		JSONObject bad = post(ERP, form("content", "{header"), null).getJSONObject("header");
		assertEquals(0, bad.getInt("succflag"));
		assertEquals("请求格式错误", bad.getString("errorMsg"));

		JSONObject sent = erp(ERP, "APP00000", new JSONObject().put("num", "13800000002").put("template", "SMS_109740615"));
		assertEquals(1, sent.getJSONObject("header").getInt("succflag"));
		assertNotNull(server.smsCode("13800000002"));
	}

	@Test
	public void wrongPasswordAndStaleTokenAreRefused() throws Exception {
		long uid = server.addUser("13800000003", "abc123", "李四");
		String oldToken = server.token(uid);
		JSONObject wrong = erp(ERP, "APP00005", new JSONObject().put("num", "13800000003").put("pwd", "abc124"));
		assertEquals("密码错误", wrong.getJSONObject("header").getString("errorMsg"));

		String token = erp(ERP, "APP00005", new JSONObject().put("num", "13800000003").put("pwd", "abc123"))
				.getJSONObject("data").getString("token");
		assertNotEquals(oldToken, token);
		String wallet = "https://portal.example/wxDev/o2o/setting/wallet/balance";
		assertFalse(post(wallet, form(), oldToken).getBoolean("success"));
		assertEquals("0.00", post(wallet, form(), token).getString("data"));
	}

	@Test
	public void worksiteListIsPaged() throws Exception {
		long uid = server.addUser("13800000004", "abc123", "王五");
		for (String address : new String[] {"一号楼", "二号楼", "三号楼"}) {
			saveSite(uid, address);
		}
		JSONObject first = list(uid, 1, 2);
		assertEquals(2, first.getInt("pages"));
		assertEquals(2, first.getJSONArray("list").length());
		assertEquals("三号楼", first.getJSONArray("list").getJSONObject(0).getString("address"));
		JSONObject second = list(uid, 2, 2);
		assertEquals(1, second.getJSONArray("list").length());
		assertEquals("一号楼", second.getJSONArray("list").getJSONObject(0).getString("address"));
	}

	@Test
	public void uploadedPhotoIsKeptAndServedBack() throws Exception {
		long uid = server.addUser("13800000005", "abc123", "赵六");
		String id = saveSite(uid, "西湖区");
		byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, (byte) 0xFF, (byte) 0xD9};
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("openId", "")
				.addFormDataPart("id", id)
				.addFormDataPart("files", "site.jpg", RequestBody.create(MediaType.parse("image/jpeg"), photo)).build();
		assertEquals("成功", post("https://wx.worksite.example/wxDev/file/saveDropowerDetails", body, null).getString("msg"));

		String path = list(uid, 1, 20).getJSONArray("list").getJSONObject(0).getJSONArray("children")
				.getJSONObject(0).getString("fileRealPath");
		// the web tabs download files with DefaultHttpClient
		byte[] served = EntityUtils.toByteArray(new DefaultHttpClient().execute(new HttpGet(path)).getEntity());
		assertArrayEquals(photo, served);
	}

	private static FormBody form(String... kv) {
		FormBody.Builder b = new FormBody.Builder();
		for (int i = 0; i < kv.length; i += 2) {
			b.add(kv[i], kv[i + 1]);
		}
		return b.build();
	}

	private static JSONObject post(String url, RequestBody body, String authorization) throws Exception {
		Request.Builder r = new Request.Builder().url(url).post(body);
		if (authorization != null) {
			r.header("Authorization", authorization);
		}
		try (okhttp3.Response response = new OkHttpClient().newCall(r.build()).execute()) {
			return new JSONObject(response.body().string());
		}
	}

	/** An ERP call: form field content = {"header":{"funcCode","os"},"body":{...}}. */
	private static JSONObject erp(String url, String code, JSONObject body) throws Exception {
		JSONObject content = new JSONObject().put("header", new JSONObject().put("funcCode", code).put("os", "Android")).put("body", body);
		return post(url, form("content", content.toString()), null);
	}

	/** Saves a worksite record as WorkSitDetail does (HttpURLConnection, hand-built form); returns its id. */
	private static String saveSite(long uid, String address) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("https://api.worksite.example/wxDev/file/saveDropower").openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true); // Android's HttpURLConnection allows a POST body without it; the JDK's does not
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		out.writeBytes("openId=&address=" + java.net.URLEncoder.encode(address, "UTF-8") + "&comment=&uid=" + uid
				+ "&userName=%E5%BC%A0&userTel=13900000000&gcType=PPR&syFs=%E6%89%8B%E5%8A%A8%E8%AF%95%E5%8E%8B");
		out.close();
		return new JSONObject(read(con)).getJSONObject("data").getString("id");
	}

	/** One page of the worksite list, fetched as WorkSiteListActivity does (HttpURLConnection GET). */
	private static JSONObject list(long uid, int pageNum, int pageSize) throws Exception {
		URL url = new URL("https://wx.worksite.example/wxDev/file/getDropowerAndDetailsFenye?content=&openId=&uid=" + uid
				+ "&pageNum=" + pageNum + "&pageSize=" + pageSize);
		JSONObject reply = new JSONObject(read((HttpURLConnection) url.openConnection()));
		assertEquals("成功", reply.getString("msg"));
		return reply.getJSONObject("data");
	}

	private static String read(HttpURLConnection con) throws Exception {
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
