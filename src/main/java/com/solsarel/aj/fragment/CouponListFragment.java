/*
 * Shows a web page of QR codes for the logged-in user in a bridge WebView, and puts links tapped
 * in that page into an image view instead of opening them. On each resume the page is loaded only
 * when the application reports a login and a non-empty khdm value. Otherwise the icon is hidden
 * and a toast is shown. Cookies are cleared on every pause and on destroy. The host activity
 * forwards the back key through onKeyDown, so the page can go back through its own history first.
 */
package com.solsarel.aj.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.ccw.abase.core.ABitmap;
import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.application.LibApplication;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;

public class CouponListFragment extends BaseFragment {
	protected BridgeWebView webView;
	protected ImageView img_icon;
	public String url, loginName;

	@Override
	protected int getReSourceViewId() {
		return R.layout.activity_wxgzh;
	}

	@Override
	protected void initView(View rootView) {
		initWidget(rootView);
	}

	@Override
	public void callback(int funId, int errCode, Object object) {

	}

	private void initWidget(View rootView) {
		webView = (BridgeWebView) rootView.findViewById(R.id.webView);
		img_icon = (ImageView) rootView.findViewById(R.id.img_icon);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.onResume();
		}
		// Both checks run on every resume. When they pass, afterViews sets the clients and
		// settings again and reloads the page, so each return to this fragment starts a fresh
		// load.
		if (((LibApplication) getActivity().getApplication()).isLogin()) {
			String khdm = ((LibApplication) getActivity().getApplication()).getKhdm();
			if (!StringUtils.isEmpty(khdm)) {
				img_icon.setVisibility(View.VISIBLE);
				afterViews();
			} else {
				img_icon.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "您还没有绑定经销商，无法显示优惠码！", Toast.LENGTH_SHORT).show();
			}
		} else {
			img_icon.setVisibility(View.GONE);
			Toast.makeText(getActivity(), "您还没登录哦", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
		clearCookies();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.onPause();
			// Cookies are wiped on every pause, so the next resume loads the page with no cookies
			// left over from before.
			clearCookies();
		}
	}

	public static void clearCookies() {
		// CookieManager is a single instance for the whole process, so this clears the cookies of
		// every WebView in the app, not only this one.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	protected void afterViews() {
		// The URL is final so the geolocation callback below can compare the asking origin against
		// it.
		final String url = "http://wx.example/wxDev/qrcode/getQrcode?type=1&uid="+GlobalStatic.getUid(activity);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Location is granted only to an origin matching the loaded URL. The false retain
				// flag means the choice is not saved, so a later page asks again.
				callback.invoke(origin, isSameOrigin(origin, url), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);

		webView.loadUrl(url);

		WebSettings ws = webView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new MyWebViewClient());
	}

	private static boolean isSameOrigin(String first, String second) {
		if (first == null || second == null) {
			return false;
		}
		Uri a = Uri.parse(first);
		Uri b = Uri.parse(second);
		return a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
				&& a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort();
	}

	@Override
	public void onClick(View v) {

	}

	/** MainActivity 的返回键：网页能后退则后退并返回 true，否则返回 false */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true tells the caller that the key was used here. Returning false lets the
		// activity handle back in the normal way.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is caught, and it always returns true, so the WebView itself never
			// follows a link. The checks look for the text anywhere in the URL, and "tel" is
			// tested first. For "sms:123", substring(4) gives "123", which opens a compose screen
			// for smsto:123. Any other URL is loaded as an image into img_icon.
			if (url.contains("tel")) {
				Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(mIntent);
			} else if (url.contains("sms")) {
				String mobile = url.substring(4);
				Uri uriSMS = Uri.parse("smsto:" + mobile);
				Intent mIntent = new Intent(Intent.ACTION_SENDTO, uriSMS);
				startActivity(mIntent);
			} else {
				ABitmap aBitmap=new ABitmap();
				aBitmap.display(img_icon,url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {

			return false;
		}
	}
}
