/*
 * Shows a full-width popup with a text field pre-filled with the given remark. The save button
 * calls the caller's listener, and the cancel button dismisses the popup. When save is clicked,
 * the caller reads the edited text from the public field.
 */
package com.solsarel.aj.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solsarel.aj.R;

/**
 * 修改工地备注的弹窗：输入框预填原备注，点“保存”（R.id.btn_save_pop）交给调用方的监听处理。
 */
public class ChangePopWindow extends PopupWindow {
	/**
	 * Public so the save listener can read the edited text; this class never clears it.
	 */
	public EditText text_info;

	public ChangePopWindow(Activity context, View.OnClickListener itemsOnClick, String remark) {
		super(context);
		View view = context.getLayoutInflater().inflate(R.layout.views_change_remark, null);
		text_info = (EditText) view.findViewById(R.id.text_info);
		text_info.setText(remark);
		view.findViewById(R.id.btn_save_pop).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel_pop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the text field receive keyboard input while the popup is shown.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.views_popup_dim)));
		// Resize mode lets the window shrink above the soft keyboard so the field stays visible.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
