/*
 * Shows a page in a BridgeWebView under a title bar with a back button. initView relies on
 * getContentViewId having run first, because only getContentViewId reads the "title" and "url"
 * extras into the fields.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;

/**
 * 应用内网页：标题栏（返回、标题取 extra "title"）下的 WebView 打开 extra "url"。
 * 返回先在网页历史中后退，退到头才关闭。
 */
public class WebViewActivity extends BaseActivity {

	protected BridgeWebView webView;
	protected ImageButton back_btn;
	protected TextView title_text;
	public String title;
	public String url;

	@Override
	public int getContentViewId() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		return R.layout.activity_web_page;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected void initView() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		webView = (BridgeWebView) findViewById(R.id.webView);
		// DOM storage is off by default in a WebView; it is turned on so pages that use
		// localStorage work.
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Both the hardware back key and the title bar button come here, so each steps back
		// through page history before the activity closes.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView; it must not be used after this.
		webView.destroy();
	}
}
