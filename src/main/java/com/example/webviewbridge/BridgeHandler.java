/*
 * Handles one incoming data string and can reply through the supplied callback.
 */
package com.example.webviewbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
