/*
 * Receives one result string sent back to whoever registered the callback.
 */
package com.example.webviewbridge;

public interface CallBackFunction {

	void onCallBack(String data);

}
