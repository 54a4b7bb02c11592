/*
 * Holds the app-wide error code table in a static field and replaces it with the parsed contents
 * of errorcode.xml when loadErrors runs.
 */
package com.solsarel.hysmartplus.config;

import android.content.Context;
import android.util.Log;

import com.solsarel.hysmartplus.entity.ErrorCode;
import com.solsarel.hysmartplus.xml.parser.SaxErrorCodeParser;

import java.io.InputStream;

public class IConstants {

	/**
	 * 错误码表，loadErrors 之前为空表
	 */
	public static ErrorCode errors = new ErrorCode();

	/**
	 * 从 assets/errorcode.xml 读取错误码表（应用启动时调用一次）
	 */
	public static void loadErrors(Context context) {
		try {
			InputStream input = context.getAssets().open("errorcode.xml");
			try {
				// The field is replaced only after a full parse. On any failure the exception is
				// logged and the previous table stays in place.
				errors = new SaxErrorCodeParser().parse(input);
			} finally {
				// Closing in finally releases the asset stream even when parsing throws.
				input.close();
			}
		} catch (Exception e) {
			Log.e("IConstants", "errorcode.xml: " + e.getMessage());
		}
	}
}
