/*
 * Shows error messages as toasts. A text message reuses one shared toast. A numeric code is looked
 * up in the IConstants.errors list, and the matching text is shown through MyToastUtil with the
 * code appended. Code -1 also counts repeated timeouts in GlobalStatic.
 */
package com.solsarel.aj.util;

import android.content.Context;
import android.widget.Toast;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.config.IConstants;
import com.solsarel.hysmartplus.entity.ErrorCode;

public class DataDefine {
	static Toast toast=null;

	public static void showErrorPrompt(Context context,String msg){
		if(toast==null){
			toast=Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		}else{
			toast.setText(msg);
		}
		toast.show();
	}

	/**
	 * 根据错误标识(code)过滤错误信息,弹出错误信息
	 */
	public static void showErrorPrompt(Context context,int errCode){
		String strErrorPrompt;
		// -1 maps to the timeout string and raises the shared counter, and any other code resets
		// it to 0.
		if(errCode==-1){
			strErrorPrompt=context.getString(R.string.http_connection_timeout);
			GlobalStatic.g_iNetworkAnomalyCounter++;
		}else{
			GlobalStatic.g_iNetworkAnomalyCounter=0;
			strErrorPrompt=getCodeInfo(errCode);
			if(strErrorPrompt==null){
				strErrorPrompt="";
			}
		}
		
		// Example: code 1002 with text T shows "T[1002]", and an unknown code shows just "[1002]".
		strErrorPrompt=new StringBuilder(strErrorPrompt)
					.append("[")
					.append(String.valueOf(errCode))
					.append("]")
					.toString();
		MyToastUtil.toastShortShow(context, strErrorPrompt);
		
		if(GlobalStatic.g_iNetworkAnomalyCounter>=3){
			GlobalStatic.g_iNetworkAnomalyCounter = 0;
		}
	}
	public static String getCodeInfo(int code){
		String errCode=code+"";
		String name="";
		for(ErrorCode.Error error:IConstants.errors.getError()){
			// Codes are compared as strings and the first match wins; no match returns "".
			if(error.getCode().equals(errCode)){
				name=error.getText();
				break;
			}
		}
		return name;
	}
	
}
