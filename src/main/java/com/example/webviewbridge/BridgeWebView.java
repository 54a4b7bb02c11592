package com.example.webviewbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WebView with a JS bridge. The page script (BridgeWebViewClient puts it into every loaded page)
 * gives the page window.WebViewJavascriptBridge: callHandler(name, data, callback), send(data,
 * callback), registerHandler(name, handler), init(defaultHandler). A page's message is JSON
 * {handlerName, data, callbackId} (or {responseId, responseData} to answer a call of ours), handed
 * to handleMessageFromPage; messages to the page go by loadUrl("javascript:...").
 */
public class BridgeWebView extends WebView implements WebViewJavascriptBridge {

	/** Name of the Java object the page script sends its messages to. */
	static final String JS_INTERFACE = "WebViewJavascriptBridgeAndroid";

	private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
	private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
	private BridgeHandler defaultHandler = new DefaultHandler();
	/** Our own messages made before the first page has the script; null after. */
	private List<String> startupMessages = new ArrayList<String>();
	private long uniqueId = 0;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BridgeWebView(Context context) {
		super(context);
		init();
	}

	public BridgeWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		// The name must match window.WebViewJavascriptBridgeAndroid, which the injected page
		// script posts to.
		addJavascriptInterface(new PageInterface(), JS_INTERFACE);
		setWebViewClient(new BridgeWebViewClient(this));
	}

	public void registerHandler(String handlerName, BridgeHandler handler) {
		// A null handler is ignored, so an existing registration under that name stays.
		if (handler != null) {
			messageHandlers.put(handlerName, handler);
		}
	}

	/** Handles the page's messages that name no handler (send / init on the page). */
	public void setDefaultHandler(BridgeHandler handler) {
		this.defaultHandler = handler;
	}

	public synchronized void callHandler(String handlerName, String data, CallBackFunction callBack) {
		JSONObject message = new JSONObject();
		try {
			if (handlerName != null) {
				message.put("handlerName", handlerName);
			}
			message.put("data", data);
			if (callBack != null) {
				// The counter keeps ids unique even within one millisecond, e.g.
				// "java_cb_3_<millis>".
				String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
				responseCallbacks.put(callbackId, callBack);
				message.put("callbackId", callbackId);
			}
		} catch (JSONException e) {
			// put only throws for a null key or a non-finite number, and neither can occur here.
			throw new IllegalStateException(e);
		}
		// Messages wait here until the first page has the script. After that, sends go straight
		// out, even while a later page is loading.
		if (startupMessages != null) {
			startupMessages.add(message.toString());
		} else {
			dispatchMessage(message.toString());
		}
	}

	@Override
	public void send(String data) {
		send(data, null);
	}

	@Override
	public void send(String data, CallBackFunction responseCallback) {
		callHandler(null, data, responseCallback);
	}

	/**
	 * A message from the page, as its script sends it: {"handlerName", "data", "callbackId"} calls
	 * the handler registered by that name (the default handler when there is no name) and, when
	 * there is a callbackId, hands its reply back to the page; {"responseId", "responseData"} is the
	 * page's reply to our callHandler.
	 */
	public void handleMessageFromPage(String json) {
		JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON from the page is dropped without a reply.
			return;
		}
		String responseId = message.optString("responseId", null);
		if (responseId != null) {
			CallBackFunction function;
			// Locked because callHandler adds callbacks from any thread.
			synchronized (this) {
				function = responseCallbacks.remove(responseId);
			}
			if (function != null) {
				function.onCallBack(message.optString("responseData", null));
			}
			return;
		}
		final String callbackId = message.optString("callbackId", null);
		CallBackFunction function = new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
				// With no callbackId the reply does nothing, so handlers may always call it.
				if (callbackId == null) {
					return;
				}
				JSONObject response = new JSONObject();
				try {
					response.put("responseId", callbackId);
					response.put("responseData", data);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				dispatchMessage(response.toString());
			}
		};
		String handlerName = message.optString("handlerName", null);
		// An unknown name finds no handler; the message is dropped and the page callback never
		// runs.
		BridgeHandler handler = handlerName == null ? defaultHandler : messageHandlers.get(handlerName);
		if (handler != null) {
			handler.handler(message.optString("data", null), function);
		}
	}

	/** Called by BridgeWebViewClient once the page has the bridge script. */
	synchronized void onBridgeReady() {
		// Only the first call sends the queue; later page loads find it null.
		if (startupMessages != null) {
			List<String> messages = startupMessages;
			startupMessages = null;
			for (String message : messages) {
				dispatchMessage(message);
			}
		}
	}

	private void dispatchMessage(String json) {
		// quote makes a JS string literal. U+2028 and U+2029 are escaped because they end lines in
		// JS source. {"a":1} becomes _handleMessageFromNative("{\"a\":1}").
		final String js = "javascript:WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(json)
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029") + ");";
		// WebView methods must be called on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			loadUrl(js);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					loadUrl(js);
				}
			});
		}
	}

	/** The Java object the page script sends to (on a WebView thread); messages go on on the main thread. */
	public final class PageInterface {
		@JavascriptInterface
		public void send(final String message) {
			// @JavascriptInterface runs on a WebView thread, so handling moves to the main thread.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					handleMessageFromPage(message);
				}
			});
		}
	}
}
