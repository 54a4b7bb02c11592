/*
 * Shows messages through one shared Toast. The first call creates it and shifts its vertical
 * offset by TextSizeUtil.getMinScale. Later calls only replace its text and show it again, so a
 * new message replaces the one already on screen.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class MyToastUtil {
	private static Toast toast=null;
	
	public static void toastShortShow(Context context, CharSequence text){
		// Null or empty text shows nothing.
		if(!TextUtils.isEmpty(text)){
			MyToastUtil.toastShow(context, text, Toast.LENGTH_SHORT);
		}
	}
	
	public static void toastShortShow(Context context, int textResId) {
		MyToastUtil.toastShow(context, textResId, Toast.LENGTH_SHORT);
	}

	public static void toastShow(Context context, int textResId, int duration) {
		if(toast==null){
			toast=Toast.makeText(context, textResId, Toast.LENGTH_LONG);
			// The default offset is scaled so the toast sits proportionally on larger or smaller
			// screens.
			toast.setGravity(toast.getGravity(), 0, (int)(toast.getYOffset()*TextSizeUtil.getMinScale(context)));
			toast.show();
		}else{
			toast.setText(context.getString(textResId));
		}
		toast.show();
	}
	
	
	public static void toastShow(Context context, CharSequence msg, int duration) {
		if(toast==null){
			toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.setGravity(toast.getGravity(), 0, (int)(toast.getYOffset()*TextSizeUtil.getMinScale(context)));
			toast.show();
		}else{
			toast.setText(msg);
		}
		toast.show();
	}
}
