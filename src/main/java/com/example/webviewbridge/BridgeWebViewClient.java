package com.example.webviewbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a BridgeWebView: when a page has loaded it puts the bridge script into it
 * (window.WebViewJavascriptBridge, fires "WebViewJavascriptBridgeReady" on the document), then
 * sends the messages that waited for it.
 */
public class BridgeWebViewClient extends WebViewClient {

	/** The page side of the bridge; messages go to the Java object BridgeWebView.JS_INTERFACE. */
	static final String BRIDGE_JS = "(function(){"
			+ "if(window.WebViewJavascriptBridge){return;}"
			+ "var handlers={},callbacks={},uid=0,defaultHandler=null;"
			+ "function post(m){window." + BridgeWebView.JS_INTERFACE + ".send(JSON.stringify(m));}"
			+ "function callHandler(name,data,cb){var m={data:data};if(name){m.handlerName=name;}"
			+ "if(cb){var id='cb_'+(++uid)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}post(m);}"
			+ "function handle(json){var m=JSON.parse(json);"
			+ "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
			+ "var reply=function(){};if(m.callbackId){var cid=m.callbackId;"
			+ "reply=function(d){post({responseId:cid,responseData:d});};}"
			+ "var h=m.handlerName?handlers[m.handlerName]:defaultHandler;if(h){h(m.data,reply);}}"
			+ "var bridge=window.WebViewJavascriptBridge={"
			+ "init:function(h){defaultHandler=h;},"
			+ "send:function(data,cb){callHandler(null,data,cb);},"
			+ "callHandler:callHandler,"
			+ "registerHandler:function(name,h){handlers[name]=h;},"
			+ "_handleMessageFromNative:handle};"
			+ "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
			+ "e.bridge=bridge;document.dispatchEvent(e);"
			+ "})();";

	private final BridgeWebView webView;

	public BridgeWebViewClient(BridgeWebView webView) {
		this.webView = webView;
	}

	/**
	 * onPageFinished can fire more than once per page. The script's early return then keeps the
	 * existing bridge and its handlers.
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.loadUrl("javascript:" + BRIDGE_JS);
		// Runs after the injection, so the queued messages are loaded after the script that
		// defines their receiver.
		webView.onBridgeReady();
	}
}
