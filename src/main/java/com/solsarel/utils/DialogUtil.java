/*
 * Builds a loading dialog from a progress layout that cannot be dismissed by touching outside it,
 * optionally showing a tip text; the one-argument form passes a null tip.
 */
package com.solsarel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.util.StringUtils;

/**
 * 关于加载或等待窗口创建的公用方法
 */
public class DialogUtil {
	/**
	 * 创建一个只有背景图片的加载窗体
	 * @param context
	 * @return Dialog
	 */
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, null);
	}

	/**
	 * 创建一个具有背景图片和文字提示的加载窗体
	 * @param context
	 * @param tip 加载动画文字提示
	 * @return Dialog加载窗体
	 */
	public static Dialog createLoadingDialog(Context context, String tip) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.common_progress_bar, null);// 得到加载view
		RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.layout);// 加载布局
		// With a null or empty tip, the text view keeps whatever text the layout defines.
		if (!StringUtils.isEmpty(tip)) {
			TextView tipTxt = (TextView) v.findViewById(R.id.progressTip);// 提示文字
			tipTxt.setText(tip);// 设置加载信息
		}
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog_tran);// 创建自定义样式dialog
		loadingDialog.setCanceledOnTouchOutside(false);
		// Only the view with id layout becomes the dialog content, sized to wrap its content.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;

	}
}
