/*
 * Exercises the fragment on tab 2 of MainActivity: its first page, header buttons, URL handling,
 * bridge handlers, file chooser, downloads and page-error reporting. Every test calls start(),
 * which logs in a user and opens tab 2, then keeps the fragment's view and web view in fields.
 * Bridge calls go through Page.call, and the id it returns is passed to Page.reply to read the
 * handler's answer. Activity results and posted work are driven by hand, with receiveResult and by
 * idling the main looper.
 */
package com.solsarel.aj.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import androidx.core.content.FileProvider;
import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.StandInRule;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.fragment.ServiceFragment;

import java.io.File;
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

/** The knowledge tab (tab 2): its page, its buttons and the bridge handlers a page calls. */
@RunWith(RobolectricTestRunner.class)
public class ServiceFragmentTest {
	@ClassRule
	public static StandInRule standIn = new StandInRule();
	private static int users;

	private final Application app = RuntimeEnvironment.getApplication();
	private MainActivity main;
	private View tab;
	private BridgeWebView web;
	private long uid;
	private String phone;

	private void start() throws Exception {
		// users is static, so each call in this class gets a different number padded to four
		// digits: the first call gives 13700010001, the second 13700010002.
		phone = "1370001" + String.format("%04d", ++users);
		uid = standIn.login(phone, "abc123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.indicator.getChildAt(2).performClick();
		// Runs the work the tab click posted, so the fragment is in mFragments[2] and has a view
		// before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.mFragments[2] instanceof ServiceFragment);
		tab = main.mFragments[2].getView();
		web = tab.findViewById(R.id.webView);
	}

	@Test
	public void knowledgePageLoadsAndItsButtonsWork() throws Exception {
		start();
		String page = "https://wx.portal.example/app/gknowledge/gknowledge.html";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals("知识库", ((TextView) tab.findViewById(R.id.home_news_title)).getText().toString());

		tab.findViewById(R.id.share_img).performClick();
		// The second entry of the share dialog; Platform.share appends each share to
		// ShareSDK.SHARED, so the last element is this one.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShareSDK.Shared shared = ShareSDK.SHARED.get(ShareSDK.SHARED.size() - 1);
		assertEquals("WechatMoments", shared.platform);
		assertEquals("注册乐居通", shared.params.getTitle());
		assertEquals("https://wx.portal.example/app/share/index.html?uid=" + uid, shared.params.getUrl());

		// a link followed in the page: refresh reloads it, back and the title's back go back in the web history
		String link = "https://wx.portal.example/app/gknowledge/detail.html?id=3";
		// Two history entries make the link the current page, with one page behind it;
		// onPageFinished tells the fragment the link is shown, so refresh reloads the link.
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(link);
		shadowOf(web).getWebViewClient().onPageFinished(web, link);
		tab.findViewById(R.id.destroy_img).performClick();
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		// The back key steps back in the web history instead of being left to the activity;
		// afterwards the URL is the first page again.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(page, web.getUrl());
		// Pushing the link again gives the title's back arrow a page to go back from; the count of
		// 2 is the key's goBack plus this click's.
		shadowOf(web).pushEntryToHistory(link);
		tab.findViewById(R.id.title_img).performClick();
		assertEquals(2, shadowOf(web).getGoBackInvocations());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each override returns true and starts an activity with the address: tel passes as is,
		// sms is rewritten to smsto, and the map scheme passes unchanged, encoding included.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008001234"));
		assertEquals("tel:4008001234", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "sms:10086"));
		assertEquals("smsto:10086", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "qqmap://map/routeplan?type=drive&to=%E5%B7%A5%E5%9C%B0"));
		assertEquals("qqmap://map/routeplan?type=drive&to=%E5%B7%A5%E5%9C%B0", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void handlersAnswerThePage() throws Exception {
		start();
		// getToken answers with the token the server holds for this user.
		assertEquals(standIn.server.token(uid), Page.reply(web, Page.call(web, "getToken", null)));

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
		String id = Page.call(web, "scanQRCode", null);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		// The scanner is started with request code 6; the scanned text then comes back as the JSON
		// reply to the same call id.
		assertEquals(6, opened.requestCode);
		Page.scan(main, opened, "6901234567892");
		assertEquals("{\"scan\":\"6901234567892\"}", Page.reply(web, id));

		Page.call(web, "goLogin", null);
		// goLogin shows a toast and starts LoginActivity for a result.
		assertEquals("登录失败，请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Page.call(web, "clearCache", null);
		assertTrue(shadowOf(web).wasClearCacheCalled());
		Page.call(web, "goBack", null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationRepliesTheFixAndRefusesAMockOne() throws Exception {
		start();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(114.3);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = app.getSystemService(LocationManager.class);
		// The network provider's last known location is what the handler is expected to answer
		// with; latitude 30.5 comes back as the string 30.5.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		String id = Page.call(web, "location", null);
		// Idling the main looper lets the handler's posted work run before the reply is read.
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject got = new JSONObject(Page.reply(web, id));
		assertEquals(1, got.getInt("success"));
		assertEquals("30.5", got.getString("latitude"));

		fix.setMock(true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		id = Page.call(web, "location", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new JSONObject(Page.reply(web, id)).getInt("success"));
	}

	@Test
	public void fileChooserHandsTheCameraPhotoToThePage() throws Exception {
		start();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		Page.mountStorageOfPhotoDir(ServiceFragment.class);
		final List<Uri[]> given = new ArrayList<>();
		// onShowFileChooser returns true, so the fragment takes over the callback; the callback
		// here only records each array it is given.
		assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] v) { given.add(v); }
		}, Page.accept("image/*")));
		// Item 0 of the chooser dialog starts the camera with an output URI from the app's
		// FileProvider authority.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.toString(), photo.toString().startsWith("content://com.solsarel.aj.fileProvider/"));
		// The camera answers with no data intent, so the URI handed to the page must be the
		// EXTRA_OUTPUT one, delivered once.
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(1, given.size());
		assertEquals(photo, given.get(0)[0]);
	}

	@Test
	public void downloadIsSavedAndAPathOutsideTheFolderRefused() throws Exception {
		start();
		StandInRule.freshFileProviderRoots();
		shadowOf(web).getDownloadListener().onDownloadStart("https://wx.portal.example/standin/img/guide.png?filename=guide.png",
				"Mozilla", "", "image/png", 0);
		StandInRule.await(() -> "已保存。".equals(ShadowToast.getTextOfLatestToast()));
		// The file name comes from the filename query parameter; the file is saved in the external
		// files folder and then opened through a FileProvider URI.
		File saved = new File(main.getExternalFilesDir(null), "guide.png");
		assertTrue(saved.length() > 0);
		assertEquals(FileProvider.getUriForFile(main, "com.solsarel.aj.fileProvider", saved), shadowOf(main).getNextStartedActivity().getData());

		// The encoded filename decodes to ../../x.png, a path above the folder, and must end in
		// the connection-error toast rather than a saved file.
		shadowOf(web).getDownloadListener().onDownloadStart("https://wx.portal.example/standin/img/x.png?filename=..%2F..%2Fx.png",
				"Mozilla", "", "image/png", 0);
		StandInRule.await(() -> "连接错误！请稍后再试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("连接错误！请稍后再试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageLoadErrorIsPostedToTheCrashLog() throws Exception {
		start();
		// Counting first lets get(before) pick the log this error adds, whatever earlier tests
		// posted.
		int before = standIn.server.crashLogs().size();
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT",
				"https://wx.portal.example/app/gknowledge/gknowledge.html");
		StandInRule.await(() -> standIn.server.crashLogs().size() > before);
		Map<String, String> log = standIn.server.crashLogs().get(before);
		assertEquals("/app/crash/save/log", log.get("path"));
		assertEquals(phone, log.get("ygbm"));
		// The message joins the error code (ERROR_TIMEOUT is -8), the failing URL and the
		// description.
		assertEquals("webview:errorcode:-8;url:https://wx.portal.example/app/gknowledge/gknowledge.html;descrip:net::ERR_TIMED_OUT",
				log.get("message"));
	}
}
