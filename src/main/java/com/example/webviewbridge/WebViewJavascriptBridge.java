/*
 * Sends a string message, with an optional callback that receives the response string.
 */
package com.example.webviewbridge;

public interface WebViewJavascriptBridge {
	public void send(String data);

	public void send(String data, CallBackFunction responseCallback);
}
