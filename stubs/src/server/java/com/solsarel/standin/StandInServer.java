/*
 * Stand-in for the app's backend, which can't be had here: the ERP endpoint /erp/app/api (function
 * codes APP00000-APP00021), the FAQ endpoint /app/api on the code's one IP address (HYXK00006), the
 * wxDev services (auth, o2o setting, worksite files, qrcode, sellactivity, homepage) and the
 * crash-log endpoints. One plain Java server (com.sun.net.httpserver), state in memory, seeded at
 * start from standin/seed.json; every reply is computed from the request and that state.
 *
 * Start: StandInServer.start() (tests, runs) or main(). It listens on
 * System.getProperty("standin.ip", "127.0.0.1") ports 80 (http) and 443 (https, key store from
 * -Dstandin.keyStore/-Dstandin.password). The test JVM's hosts file maps every host name the code
 * uses to that address; -Dhttp.proxyHost/-Dhttp.proxyPort send plain-http calls (the IP URL among
 * them) here as proxy requests, so requests are routed on path only.
 */
package com.solsarel.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.conscrypt.Conscrypt;

public final class StandInServer implements AutoCloseable {
	private final Backend backend = new Backend();
	private final Erp erp = new Erp(backend);
	private final Wx wx = new Wx(backend);
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stand-in");
		t.setDaemon(true);
		return t;
	});

	public static StandInServer start() throws Exception {
		return new StandInServer(System.getProperty("standin.ip", "127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in listening on " + System.getProperty("standin.ip", "127.0.0.1") + ":80 and :443");
		Thread.currentThread().join();
	}

	private StandInServer(String ip) throws Exception {
		http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
		https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
		http.createContext("/", ex -> handle("http", ex));
		https.createContext("/", ex -> handle("https", ex));
		http.setExecutor(pool);
		https.setExecutor(pool);
		http.start();
		https.start();
	}

	/**
	 * Server TLS on a private Conscrypt provider: with Robolectric's Conscrypt first in the provider
	 * list, the JDK's own server TLS fails on its first handshake.
	 */
	private static SSLContext serverSslContext() throws Exception {
		char[] pass = System.getProperty("standin.password").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("standin.keyStore"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS", Conscrypt.newProvider());
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void handle(String scheme, HttpExchange ex) throws IOException {
		Http.Reply r;
		try {
			Http.Req q = Http.Req.read(scheme, ex);
			String p = q.path;
			synchronized (backend) {
				if (p.equals("/erp/app/api") || p.equals("/app/api")) {
					r = erp.handle(q);
				} else if (p.startsWith("/wxDev/")) {
					r = wx.handle(q);
				} else if (p.endsWith("/crash/save/log")) {
					r = wx.crashLog(q);
				} else if (p.equals(erp.releasePath())) {
					r = erp.releasePackage();
				} else if (p.equals("/standin/qr.png")) {
					r = Http.Reply.png(Http.qr(q.get("text")));
				} else if (p.startsWith("/standin/img/")) {
					r = Http.Reply.png(Http.solid(p.substring(p.lastIndexOf('/') + 1)));
				} else {
					r = Http.Reply.notFound(p);
				}
			}
		} catch (Exception e) {
			r = new Http.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(r.body);
		}
	}

	@Override
	public void close() {
		http.stop(0);
		https.stop(0);
		pool.shutdownNow();
	}

	// ---- Java API for tests and runs (JDK types only: the app side may load its own fastjson) ----

	/** The last SMS code "sent" to this phone number, or null. */
	public String smsCode(String phone) {
		synchronized (backend) {
			return backend.sms.get(phone);
		}
	}

	/** Adds a registered user (as a register call would, without the SMS step); returns the uid. */
	public long addUser(String phone, String pwd, String name) {
		synchronized (backend) {
			return backend.createUser(phone, pwd, name, "").uid;
		}
	}

	/** The user's current login token. */
	public String token(long uid) {
		synchronized (backend) {
			return backend.user(uid).token;
		}
	}

	/** Binds the user to a dealer (khdm of a store in the seed data). */
	public void bindDealer(long uid, String khdm) {
		synchronized (backend) {
			backend.user(uid).khdm = khdm;
		}
	}

	/** Sets the user's real-name state (0 none, 1 under review, 2 certified, other refused), its message and wallet balance. */
	public void setCert(long uid, String state, String msg, String wallet) {
		synchronized (backend) {
			Backend.User u = backend.user(uid);
			u.certState = state;
			u.certMsg = msg;
			u.wallet = wallet;
		}
	}

	/** The user's profile (AccountBean fields) as the stand-in holds it. */
	public Map<String, Object> detail(long uid) {
		synchronized (backend) {
			return new java.util.LinkedHashMap<>(backend.user(uid).detail);
		}
	}

	public int points(long uid, String khdm) {
		synchronized (backend) {
			return backend.account(backend.user(uid), khdm)[0];
		}
	}

	public void setPoints(long uid, String khdm, int points) {
		synchronized (backend) {
			Backend.User u = backend.user(uid);
			backend.addPoints(u, khdm, points - backend.account(u, khdm)[0], "调整", "后台调整");
		}
	}

	/** goodsId to quantity. */
	public Map<String, Integer> cart(long uid) {
		synchronized (backend) {
			return new java.util.LinkedHashMap<>(backend.user(uid).cart);
		}
	}

	/** Sets a cart quantity (goodsId of the seed data), as the cart call does for a quantity above 0. */
	public void putInCart(long uid, String goodsId, int qty) {
		synchronized (backend) {
			backend.user(uid).cart.put(goodsId, qty);
		}
	}

	/** Orders goods as the order call does (into the cart, then into a new order, status 0); returns its code. */
	public String placeOrder(long uid, String goodsId, int qty) {
		synchronized (backend) {
			backend.user(uid).cart.put(goodsId, qty);
			Http.Req q = new Http.Req();
			q.scheme = "http";
			q.host = "erp.example";
			return erp.createOrders(backend.user(uid), goodsId, q).getJSONObject(0).getString("code");
		}
	}

	/** The order's status (0 not submitted, 1 submitted, 2 confirmed, 3 closed), or null once deleted. */
	public String orderStatus(String code) {
		synchronized (backend) {
			return backend.orders.containsKey(code) ? backend.orders.get(code).getString("status") : null;
		}
	}

	/** Sets an order's status as the dealer does when confirming (2) or closing (3) it. */
	public void setOrderStatus(String code, String status) {
		synchronized (backend) {
			backend.orders.get(code).put("status", status);
		}
	}

	/** The user's worksite records as the list call returns them (children = photos). */
	public List<Object> records(long uid) {
		synchronized (backend) {
			return backend.copy(backend.sitesOf(uid, ""));
		}
	}

	/** Marks a worksite record reviewed (status "1"), as the back office does. */
	public void review(int id) {
		synchronized (backend) {
			backend.site(String.valueOf(id)).put("status", "1");
		}
	}

	/** Every crash log posted, each as its form fields plus "path". */
	public List<Map<String, String>> crashLogs() {
		synchronized (backend) {
			return new java.util.ArrayList<>(backend.crashLogs);
		}
	}

	/** Sets the release the version check (APP00018) offers: its version name and download URL. */
	public void setRelease(String version, String path) {
		synchronized (backend) {
			backend.seed.getJSONObject("app").put("version", version);
			backend.seed.getJSONObject("app").put("path", path);
		}
	}
}
