/*
 * Shows text as a short toast on the given context.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间显示一条提示文字。
 */
public class ToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
