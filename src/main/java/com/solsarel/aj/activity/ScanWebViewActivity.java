/*
 * Hosts a bridge-enabled web view that loads the URL passed in the launching intent. It lets the
 * page start ScanActivity and then loads the scanned result. getContentViewId reads the title, url
 * and flag extras. initView wires the widgets, loads the URL and registers the "openCamera"
 * handler, which starts ScanActivity for a result. onActivityResult loads the returned "result"
 * string with the user id appended as a query parameter. On destroy, the web view is torn down and
 * every cookie in the app's CookieManager is cleared.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ccw.abase.kit.common.T;
import com.example.webviewbridge.BridgeHandler;
import com.example.webviewbridge.BridgeWebView;
import com.example.webviewbridge.CallBackFunction;
import com.solsarel.aj.R;
import com.solsarel.aj.util.GlobalStatic;

public class ScanWebViewActivity extends BaseActivity {

	protected BridgeWebView webView;
	protected ImageButton back_btn;
	protected TextView home_news_title;
	public String title;
	public String url;
	/**
	 * The "" default is overwritten in getContentViewId, and it becomes null when the intent has
	 * no "flag" extra.
	 */
	public String flag = "";
	/** 扫描返回 */
	private static final int SCANNIN_GREQUEST_CODE = 5;

	@Override
	public int getContentViewId() {
		// initView shows title and loads url from these fields, so the extras must be read before
		// it runs; a missing extra leaves its field null.
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		flag = intent.getStringExtra("flag");
		return R.layout.activity_scanwebview;
	}

	@Override
	public void addEvent() {

	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:

			// The back button walks the web view's history first and only closes the activity when
			// there is no earlier page.
			if (webView.canGoBack()) {
				webView.goBack();
			}

			else {
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void initView() {
		initWidget();
		home_news_title.setText(title);

		// Messages that reach the default handler only produce a toast; their data and callback
		// are not used.
		webView.setDefaultHandler(new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {
				T.ShortToast("setDefaultHandler调用成功！");

			}
		});

		webView.setWebChromeClient(new WebChromeClient());

		webView.loadUrl(url);
		// "openCamera" from the page starts ScanActivity with FLAG_ACTIVITY_CLEAR_TOP, and its
		// answer arrives in onActivityResult under SCANNIN_GREQUEST_CODE; the bridge callback is
		// never invoked, so the page gets no reply.
		webView.registerHandler("openCamera", new BridgeHandler() {

			@Override
			public void handler(String data, CallBackFunction function) {

				Intent intent = new Intent();
				intent.setClass(ScanWebViewActivity.this, ScanActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});

	}

	private void initWidget() {
		webView = (BridgeWebView) findViewById(R.id.webView);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);

		home_news_title = (TextView) findViewById(R.id.home_news_title);

	}

	@Override
	public void finish() {
		// Every view is removed from the decor view before finishing, which detaches the web view
		// from the window.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is emptied and destroyed after super.onDestroy; clearCookies then removes
		// cookies for all sites, not only the loaded page.
		webView.removeAllViews();
		webView.destroy();
		clearCookies();
	}

	public static void clearCookies() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; any other result code just logs the request code,
		// result code and intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					Log.i("saomiao ReqJson", bundle.getString("result"));
					String url = bundle.getString("result") + "?userid="
							+ GlobalStatic.getUid(this);
					webView.loadUrl(url);
				}
				break;
			default:
				break;
			}
		} else {
			Log.e("xd", "requestCode = " + requestCode);
			Log.e("xd", "resultCode = " + resultCode);
			Log.e("xd", "data = " + data);
		}
	}

}
