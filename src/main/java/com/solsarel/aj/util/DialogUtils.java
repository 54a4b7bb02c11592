/*
 * Shows a titled confirm dialog whose OK button dismisses it and then calls the callback.
 */
package com.solsarel.aj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solsarel.aj.R;

/**
 * 确认对话框：点“确定”时回调 onPositiveButton，点“取消”只关闭。
 */
public class DialogUtils {

	public static void confirmDialog(String msg, Context context, final DialogCallBack callBack) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.views_dialog_title)
				.setMessage(msg)
				.setPositiveButton(R.string.views_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The callback receives the DialogInterface after it has already been
						// dismissed.
						callBack.onPositiveButton(dialog);
					}
				})
				.setNegativeButton(R.string.views_cancel, null)
				.show();
	}

	/**
	 * Single-method callback; its argument is the dialog that was confirmed.
	 */
	public interface DialogCallBack {
		void onPositiveButton(Object t);
	}
}
