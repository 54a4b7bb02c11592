/*
 * Tab page whose layout holds a back button, a title and a BridgeWebView. initView sets the title
 * and loads a page whose query carries the uid from GlobalStatic, and both the hardware back key
 * and the back button step back through the web history.
 */
package com.solsarel.aj.fragment;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.webviewbridge.BridgeWebView;
import com.solsarel.aj.R;
import com.solsarel.aj.util.GlobalStatic;

/**
 * 发展（第二个标签）：BridgeWebView 打开后台的发展页（带登录用户的 uid），返回先在网页历史中后退。
 */
public class DevelopFragment extends BaseFragment {
	private TextView title_text;
	private BridgeWebView webView;

	@Override
	protected int getReSourceViewId() {
		return R.layout.activity_web_page;
	}

	@Override
	protected void initView(View view) {
		view.findViewById(R.id.back_btn).setOnClickListener(this);
		title_text = (TextView) view.findViewById(R.id.title_text);
		title_text.setText(R.string.views_tab_develop);
		webView = (BridgeWebView) view.findViewById(R.id.webView);
		webView.loadUrl("http://wx.appserver.example/hyaj/gdevelop/gdevelop.html?uid=" + GlobalStatic.getUid(activity));
	}

	/** MainActivity 的返回键：网页能后退则后退并返回 true，否则返回 false */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false when there is no history lets the caller handle the back key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// With no web history the back button does nothing; it never leaves the page.
		if (v.getId() == R.id.back_btn && webView.canGoBack()) {
			webView.goBack();
		}
	}

	@Override
	public void callback(int what, int arg1, Object obj) {
	}
}
