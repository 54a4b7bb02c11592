package com.solsarel.aj.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.EditText;

import com.example.webviewbridge.BridgeWebView;
import com.huawei.hms.hmsscankit.ScanStandInActivity;
import com.solsarel.aj.StandInRule;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** Plays a web page in tests: calls a bridge handler as the page script does and reads what the app hands back. */
final class Page {
	/**
	 * Every message the app hands to the page is loaded as a URL with this prefix, so a URL
	 * without it is no reply.
	 */
	private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
	/**
	 * Static, so callback ids never repeat within one test run, even across test classes.
	 */
	private static int ids;

	/** WebViewJavascriptBridge.callHandler(name, data, callback) of the page; returns the callback's id. */
	static String call(BridgeWebView web, String handler, String data) throws JSONException {
		// Only the counter varies and the suffix is fixed: the first call gives
		// "cb_1_1700000000000".
		String id = "cb_" + (++ids) + "_1700000000000";
		web.handleMessageFromPage(new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", id).toString());
		return id;
	}

	/** The reply to that call, if it is the last thing the app handed to the page; else null. */
	static String reply(BridgeWebView web, String id) throws JSONException {
		// Only the last loaded URL is read, so a reply followed by any other load comes back as
		// null.
		String url = shadowOf(web).getLastLoadedUrl();
		if (url == null || !url.startsWith(TO_PAGE)) {
			return null;
		}
		// The argument is a quoted JSON string that holds the message; dropping the prefix and the
		// two closing characters leaves that literal, which is unquoted first and parsed second.
		JSONObject m = new JSONObject((String) new JSONTokener(url.substring(TO_PAGE.length(), url.length() - 2)).nextValue());
		// A reply to another call, or one without responseData, gives null.
		return id.equals(m.optString("responseId")) ? m.optString("responseData", null) : null;
	}

	/** Plays the scan screen the app opened: types the code, taps 确定 and hands its answer back to the opener. */
	static void scan(Activity opener, ShadowActivity.IntentForResult opened, String code) {
		if (!ScanStandInActivity.class.getName().equals(opened.intent.getComponent().getClassName())) {
			throw new AssertionError("no scan screen opened: " + opened.intent);
		}
		Activity screen = Robolectric.buildActivity(ScanStandInActivity.class, opened.intent).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(0)).setText(code);
		root.getChildAt(1).performClick();
		// Robolectric does not return results to the opener, so the screen's result is handed back
		// by hand, and the looper runs what that posts.
		shadowOf(opener).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What a page's <input type=file accept=...> hands to onShowFileChooser. */
	static WebChromeClient.FileChooserParams accept(final String type) {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN_MULTIPLE; }
			public String[] getAcceptTypes() { return new String[]{type}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	/**
	 * Robolectric gives each test its own storage, but a fragment's camera folder (a static field)
	 * and FileProvider's roots (a static cache) stay from the test that loaded them: mounts external
	 * storage where that folder is and lets FileProvider read its roots anew.
	 */
	static void mountStorageOfPhotoDir(Class<?> fragment) throws ReflectiveOperationException {
		Field f = fragment.getDeclaredField("PHOTO_DIR");
		f.setAccessible(true);
		File root = (File) f.get(null);
		// Takes PHOTO_DIR to lie five levels below the storage root: /a/b/c/d/e/f gives /a. Fewer
		// levels leave null here.
		for (int i = 0; i < 5; i++) {
			root = root.getParentFile();
		}
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Comes after the mount, so the roots are read from the new storage directory.
		StandInRule.freshFileProviderRoots();
	}
}
