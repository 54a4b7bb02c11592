/*
 * Keeps a single static horizontal progress dialog. Showing a new one cancels the old one,
 * setProgress updates whichever is current, and cancel clears it.
 */
package com.solsarel.aj.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 横向进度条对话框（下载安装包时显示进度），同一时间只显示一个。
 */
public class HProgressDialogUtils {
	private static ProgressDialog sHorizontalProgressDialog;

	public static void showHorizontalProgressDialog(Context context, String msg, boolean cancelable) {
		cancel();
		sHorizontalProgressDialog = new ProgressDialog(context);
		sHorizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		sHorizontalProgressDialog.setCanceledOnTouchOutside(false);
		sHorizontalProgressDialog.setCancelable(cancelable);
		sHorizontalProgressDialog.setMessage(msg);
		// The maximum is 100, so setProgress takes a percent.
		sHorizontalProgressDialog.setMax(100);
		sHorizontalProgressDialog.show();
	}

	/**
	 * @param progress 0..100
	 */
	public static void setProgress(int progress) {
		// Ignored when no dialog is current.
		if (sHorizontalProgressDialog != null) {
			sHorizontalProgressDialog.setProgress(progress);
		}
	}

	public static void cancel() {
		if (sHorizontalProgressDialog != null) {
			if (sHorizontalProgressDialog.isShowing()) {
				sHorizontalProgressDialog.dismiss();
			}
			// The reference is cleared even if the dialog was already dismissed, so a later
			// setProgress does nothing.
			sHorizontalProgressDialog = null;
		}
	}
}
