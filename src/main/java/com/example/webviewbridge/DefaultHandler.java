package com.example.webviewbridge;

/**
 * Handler for the page's messages that name no handler: it takes the message and answers with
 * no data, so the page's callback still runs.
 */
public class DefaultHandler implements BridgeHandler {

	@Override
	public void handler(String data, CallBackFunction function) {
		// Null data omits the key, so the page callback gets undefined.
		if (function != null) {
			function.onCallBack(null);
		}
	}
}
