/*
 * Shows a web page in a `BridgeWebView`, but only for a user who has a non-empty `getKhdm()`;
 * otherwise the icon is hidden and a toast is shown. Each `onResume` reloads the page for the
 * current uid. Every `onPause` wipes all WebView cookies, so the page starts a new session each
 * time the screen comes back. A custom `WebViewClient` takes over every link: phone and SMS links
 * open the dialer or messaging app, and any other URL is displayed as an image in `img_icon`
 * instead of being navigated to.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;

public class GiftActivity extends LibNewActivity {
	
	protected BridgeWebView webView;
	protected ImageView img_icon;
	public String loginName;
	public String url;

	@Override
	protected void initView() {
		initWidget();
	}

	private void initWidget() {
		webView = (BridgeWebView) findViewById(R.id.webView);
		img_icon = (ImageView) findViewById(R.id.img_icon);
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_wxgzh;
	}

	@Override
	public boolean loadScope(Bundle data) {
		return true;
	}

	@Override
	public void callback(int act, int err, Object data) {
	}

	@Override
	public void onResume(){
		super.onResume();
		// This check runs on every resume, so binding a dealer elsewhere and returning makes the
		// page appear without restarting the activity.
		if (!StringUtils.isEmpty(getLibApplication().getKhdm())){
			img_icon.setVisibility(View.VISIBLE);
			afterViews();
		}else{
			img_icon.setVisibility(View.GONE);
			Toast.makeText(GiftActivity.this,"您还没有绑定经销商，无法显示优惠码！",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView == null) {
			return;
		}
// 清除所有cookie
		clearCookies();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * `CookieManager` is process-wide, so this removes cookies for every WebView in the app, not
	 * just this one.
	 */
	public static void clearCookies() {
		CookieManager.getInstance().removeAllCookie();
	}
	
	
	
	@Override
	public void onClick(View v) {
	}
	
	protected void afterViews() {
// 以下开启定位功能
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {// Geolocation
				// Grants location access to any origin and does not remember the grant (`false`),
				// so the prompt logic runs again next time.
				callback.invoke(origin, true, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		
		// Always loads from the network, so the page reflects the current uid rather than a cached
		// one.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
// 设置起始页面
		String uid = String.valueOf(GlobalStatic.getUid(this));
		String url = "http://wx.qrcloud.example/wxDev/qrcode/getQrcode?type=1&uid=" + uid;
		webView.loadUrl(url);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
// 设置页面全屏显示
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		
		webView.setWebViewClient(new MyWebViewClient());
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// `contains` matches "tel" or "sms" anywhere in the URL, not only in the scheme.
			if(url.contains("tel")){
				Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));
				startActivity(intent);
			} else if(url.contains("sms")){
				// Drops the first four characters, so "sms:12345" becomes "smsto:12345".
				Uri uri = Uri.parse ("smsto:"+ url.substring(4) );
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent);
			} else {
				// Any other link is handed to `ABitmap.display` with `img_icon` as the target
				// instead of being opened in the WebView.
				new ABitmap().display(img_icon,url);
			}
			// Returning true for every URL means the WebView never navigates away from the first
			// page on its own.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		/**
		 * Not an override of any `WebViewClient` method, so the system never calls it for key
		 * events.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return false;		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}
}
