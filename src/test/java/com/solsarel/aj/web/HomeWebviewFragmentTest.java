/*
 * Drives the home tab of MainActivity under Robolectric against the server of StandInRule. Page is
 * used to call bridge handlers as page script would and to read the replies the app loads back
 * into the web view. All tests but one first call start, which logs in a new user and keeps the
 * activity, the home fragment's view and its BridgeWebView in fields. The tests cover the URL and
 * title, link handling and history, and the handlers for token, scanning, login, sharing, going
 * back, cache, location, file choosing, downloads and error reporting.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import cn.sharesdk.framework.ShareSDK;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.fragment.HomeWebviewFragment;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: its page, its links and the bridge handlers a page calls. */
@RunWith(RobolectricTestRunner.class)
public class HomeWebviewFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();
	/**
	 * Counts start calls across the class, so each test logs in its own phone number on the server
	 * the class rule shares.
	 */
	private static int users;

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private View home;
	private BridgeWebView web;
	private long uid;
	private String phone;

	private void start() throws Exception {
		// With users at 1 this gives 13700000001; the four-digit padding keeps the number at
		// eleven digits.
		phone = "1370000" + String.format("%04d", ++users);
		uid = standIn.login(phone, "abc123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first fragment is expected to be the home one, and the assertion fails fast
		// otherwise.
		Fragment f = main.getSupportFragmentManager().getFragments().get(0);
		assertTrue(f instanceof HomeWebviewFragment);
		home = f.getView();
		web = home.findViewById(R.id.webView);
	}

	private void idle() {
		// Runs every task posted to the main looper so far, letting posted callbacks deliver their
		// replies.
		shadowOf(Looper.getMainLooper()).idle();
	}


	@Test
	public void homePageLoadsWithUidAndItsLinksWork() throws Exception {
		start();
		String page = "http://wx.appserver.example/hyaj/ghome/ghome.html?uid=" + uid;
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		TextView title = home.findViewById(R.id.title_text);
		assertEquals("首页", title.getText().toString());
		// A title from the page replaces the default title.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "工地首页");
		assertEquals("工地首页", title.getText().toString());

		home.findViewById(R.id.kf_text).performClick();
		Intent kf = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), kf.getComponent().getClassName());
		assertEquals("在线客服", kf.getStringExtra("title"));
		assertEquals("https://kf.example/client?k=YOUR_QIYU_APP_KEY&wp=1&u=" + uid + "&n=email&m=phone&t=%E4%BA%91%E5%B1%85", kf.getStringExtra("url"));
		assertEquals("", kf.getStringExtra("flag"));

		// a link followed in the page, then refresh reloads it, back goes back in the web history
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Two history entries, with the news page current, so going back has somewhere to go.
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory("http://wx.appserver.example/hyaj/gnews/news.html");
		client.onPageFinished(web, "http://wx.appserver.example/hyaj/gnews/news.html");
		// Finishing the news page hides the tab indicator.
		assertEquals(View.GONE, main.indicator.getVisibility());
		home.findViewById(R.id.right_text).performClick();
		// The refresh button clears the cache and reloads the current page, not the home URL.
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertEquals("http://wx.appserver.example/hyaj/gnews/news.html", shadowOf(web).getLastLoadedUrl());
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The back key goes back one step in the web history and reports false.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(page, web.getUrl());

		// tel:, sms: and map-app links open the phone's apps
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// An sms: link is rewritten to smsto: and sent with ACTION_SENDTO.
		assertEquals("smsto:10086", sms.getDataString());
		String map = "amapuri://route/plan/?dlat=31.23&dlon=121.47&dname=%E5%B7%A5%E5%9C%B0&dev=0&t=0";
		assertTrue(client.shouldOverrideUrlLoading(web, map));
		Intent nav = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		// The map link is passed on unchanged to whatever app handles its scheme.
		assertEquals(map, nav.getDataString());
	}

	@Test
	public void getTokenRepliesTheSavedToken() throws Exception {
		start();
		String id = Page.call(web, "getToken", null);
		// The reply equals the token the server holds for this uid.
		assertEquals(standIn.server.token(uid), Page.reply(web, id));
	}

	@Test
	public void scanScanQRCodeAndOpenCameraHandTheCodeToThePage() throws Exception {
		start();
		// Granted up front, because the test expects the scan screen to start at once with no
		// permission request in between.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
		String id = null;
		for (String handler : new String[]{"scan", "scanQRCode"}) {
			id = Page.call(web, handler, null);
			ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
			// Each handler opens the scan screen with its own request code: 5 for scan, 6 for
			// scanQRCode.
			assertEquals("scan".equals(handler) ? 5 : 6, opened.requestCode);
			// Page.scan types the code, confirms it and returns the screen's result to the
			// activity, whose reply is the code wrapped as a scan field in JSON.
			Page.scan(main, opened, "http://wx.example/qr/" + handler);
			assertEquals("{\"scan\":\"http://wx.example/qr/" + handler + "\"}", Page.reply(web, id));
		}
		// openCamera keeps no callback of its own: the code goes to the last one stored
		Page.call(web, "openCamera", null);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// The request code is the same as scan's, yet the reply goes to the id of the scanQRCode
		// call, the last one made in the loop.
		assertEquals(5, opened.requestCode);
		Page.scan(main, opened, "6901234567892");
		assertEquals("{\"scan\":\"6901234567892\"}", Page.reply(web, id));
	}

	@Test
	public void goLoginOpensTheLoginScreenAndShareSharesTheInvitation() throws Exception {
		start();
		Page.call(web, "goLogin", null);
		// goLogin shows the login-failed toast and starts LoginActivity for a result.
		assertEquals("登录失败，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Page.call(web, "showShare", null);
		// The first item of the share dialog shares to Wechat, recorded as the last entry in
		// ShareSDK.SHARED.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShareSDK.Shared shared = ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
		assertEquals("Wechat", shared.platform);
		assertEquals("注册云居助手", shared.params.getTitle());
		// The invitation link carries the uid.
		assertEquals("https://wx.appserver.example/hyaj/share/index.html?uid=" + uid, shared.params.getUrl());
	}

	@Test
	public void goBackAndClearCache() throws Exception {
		start();
		Page.call(web, "clearCache", null);
		assertTrue(shadowOf(web).wasClearCacheCalled());
		shadowOf(web).pushEntryToHistory("http://wx.appserver.example/hyaj/ghome/ghome.html?uid=" + uid);
		shadowOf(web).pushEntryToHistory("http://wx.appserver.example/hyaj/gnews/news.html");
		Page.call(web, "goBack", null);
		// With history left, goBack goes back one page and leaves the activity running.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(main.isFinishing());
		Page.call(web, "goBack", null);
		// Now at the first entry, a second goBack finishes the activity.
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationRepliesTheFixAndRefusesAMockOne() throws Exception {
		start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = app.getSystemService(LocationManager.class);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		String id = Page.call(web, "location", null);
		// The reply arrives through the main looper, so it is idled before reading.
		idle();
		JSONObject got = new JSONObject(Page.reply(web, id));
		assertEquals(1, got.getInt("success"));
		assertEquals("31.23", got.getString("latitude"));
		// Coordinates come back as strings, with success set to 1.
		assertEquals("121.47", got.getString("longitude"));

		// A mock fix, one second newer, is refused: success is 0 and latitude is empty.
		fix.setMock(true);
		fix.setTime(System.currentTimeMillis() + 1000);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		id = Page.call(web, "location", null);
		idle();
		got = new JSONObject(Page.reply(web, id));
		assertEquals(0, got.getInt("success"));
		assertEquals("", got.getString("latitude"));
	}

	@Test
	public void notLoggedInTheTabOpensTheLoginScreen() throws Exception {
		// No login is made here, so the home tab hands the user to the login screen.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}


	@Test
	public void fileChooserHandsTheCameraPhotoOrThePickedCompressedPhotosToThePage() throws Exception {
		start();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Mounts external storage over the camera folder and refreshes FileProvider's roots, so a
		// photo URI can be made in this test's storage.
		Page.mountStorageOfPhotoDir(HomeWebviewFragment.class);
		final List<Uri[]> given = new ArrayList<>();
		ValueCallback<Uri[]> page = new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] v) { given.add(v); }
		};
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();

		// True means the chrome client keeps the callback; the first item of its dialog opens the
		// camera.
		assertTrue(chrome.onShowFileChooser(web, page, Page.accept("image/*")));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.solsarel.aj.fileProvider", photo.getAuthority());
		// The camera writes to a file under the app's takepic folder, exposed through the app's
		// FileProvider authority.
		assertTrue(photo.getPath(), photo.getPath().contains("/Android/data/com.solsarel.aj/file/takepic/IMG_"));
		// There is no result data: the photo URI handed to the page is the one put in
		// EXTRA_OUTPUT.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(1, given.size());
		assertEquals(photo, given.get(0)[0]);

		File big = new File(app.getExternalFilesDir(null), "big.png");
		// A 400 by 400 image of random pixels, seeded so it is the same each run, so the PNG is
		// not small.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.util.Random r = new java.util.Random(1);
		for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) img.setRGB(x, y, r.nextInt());
		javax.imageio.ImageIO.write(img, "png", big);
		assertTrue(chrome.onShowFileChooser(web, page, Page.accept("image/*")));
		// The second item opens the photo picker.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(com.elvevik.photopicker.activity.PickerImageActivity.class.getName(), picker.intent.getComponent().getClassName());
		ArrayList<String> paths = new ArrayList<>();
		paths.add(big.getPath());
		// The picker returns the chosen paths in the pathList_result extra.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pathList_result", paths));
		assertEquals(2, given.size());
		Uri small = given.get(1)[0];
		assertEquals("com.solsarel.aj.fileProvider", small.getAuthority());
		// The page gets a FileProvider URI of a JPEG copy instead of the original PNG.
		assertTrue(small.getPath(), small.getPath().endsWith(".jpg"));
	}

	@Test
	public void downloadLinkIsFetchedSavedAndOpened() throws Exception {
		start();
		// Refreshes FileProvider's cached roots, so the saved file's URI resolves in this test's
		// storage.
		StandInRule.freshFileProviderRoots();
		String name = "施工图.png";
		// The file name is GBK-encoded in the query, and the app saves the file under the decoded
		// name.
		shadowOf(web).getDownloadListener().onDownloadStart("http://wx.appserver.example/standin/img/plan.png?filename="
				+ URLEncoder.encode(name, "GBK") + "&v=1", "Mozilla", "", "image/png", 0);
		// The download runs in the background, so the test waits for the saved toast.
		StandInRule.await(() -> "已保存。".equals(ShadowToast.getTextOfLatestToast()));
		File saved = new File(main.getExternalFilesDir(null), name);
		assertTrue(saved.length() > 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The file is then opened with ACTION_VIEW, an image MIME type and a FileProvider URI.
		assertEquals("image/*", open.getType());
		assertEquals(FileProvider.getUriForFile(main, "com.solsarel.aj.fileProvider", saved), open.getData());
	}

	@Test
	public void pageLoadErrorIsPostedToTheCrashLog() throws Exception {
		start();
		// Counts earlier logs, so the new one can be found by index.
		int before = standIn.server.crashLogs().size();
		// ERROR_HOST_LOOKUP is -2, the errorcode that appears in the logged message.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
				"http://wx.appserver.example/hyaj/ghome/ghome.html");
		// The log is posted asynchronously.
		StandInRule.await(() -> standIn.server.crashLogs().size() > before);
		Map<String, String> log = standIn.server.crashLogs().get(before);
		assertEquals("/hyapp/crash/save/log", log.get("path"));
		// ygbm holds the logged-in phone number.
		assertEquals(phone, log.get("ygbm"));
		assertEquals("android", log.get("os"));
		assertEquals("hyaj", log.get("platform"));
		assertEquals("webview:errorcode:-2;url:http://wx.appserver.example/hyaj/ghome/ghome.html;descrip:net::ERR_NAME_NOT_RESOLVED", log.get("message"));
	}
}
