/*
 * Checks the JavaScript bridge round trip on a BridgeWebView under Robolectric. A JSON message
 * from the page is routed by handlerName to the matching registered handler only. The handler's
 * reply goes back to the page as a loaded javascript: URL whose single argument is a JSON string
 * literal holding responseId and responseData.
 */
package com.example.webviewbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeWebViewTest {

	@Test
	public void pageCallReachesNamedHandlerAndReplyGoesBackToPage() throws Exception {
		BridgeWebView webView = new BridgeWebView(RuntimeEnvironment.getApplication());
		final String[] received = new String[1];
		webView.registerHandler("getToken", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				received[0] = data;
				function.onCallBack("token-of-" + data);
			}
		});
		webView.registerHandler("goBack", new BridgeHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
				// Registered only to prove that routing follows handlerName: reaching it fails the
				// test.
				fail("message went to the wrong handler");
			}
		});

		// what the page script sends for WebViewJavascriptBridge.callHandler('getToken', 'u42', cb)
		webView.handleMessageFromPage("{\"handlerName\":\"getToken\",\"data\":\"u42\",\"callbackId\":\"cb_7_1700000000000\"}");

		assertEquals("u42", received[0]);
		String url = shadowOf(webView).getLastLoadedUrl();
		String call = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";
		assertTrue(url, url.startsWith(call) && url.endsWith(");"));
		// Cuts the call prefix and the trailing ");". JSONTokener then reads the quoted argument
		// as a string, and that string is itself the reply JSON. For example, responseId echoes
		// the page's callbackId cb_7_1700000000000.
		String message = (String) new JSONTokener(url.substring(call.length(), url.length() - 2)).nextValue();
		JSONObject reply = new JSONObject(message);
		assertEquals("cb_7_1700000000000", reply.getString("responseId"));
		assertEquals("token-of-u42", reply.getString("responseData"));
	}
}
