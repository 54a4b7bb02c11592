/*
 * Stores login data, cached JSON and simple flags in SharedPreferences. Most values go in a file
 * named after the package, and the login cache goes in a file named "Login". The class also holds
 * a process-wide timeout counter that DataDefine updates, reads UTF-8 text from assets, returns to
 * an existing activity and shows one confirm dialog at a time. Getters return "" or 0 when nothing
 * was saved, so callers must treat those values as absent.
 */
package com.solsarel.aj.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.solsarel.aj.R;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class GlobalStatic {
	/**
	 * DataDefine.showErrorPrompt increments this on code -1 and resets it on any other code. It
	 * also resets it once it reaches 3.
	 */
	public static int g_iNetworkAnomalyCounter = 0;
    
	/**
	 * Writes name, uid and token in one commit, so getUid, getToken and getLoginUser see them
	 * together. commit writes synchronously before returning.
	 */
	public static void savaLoginUserConfig(Context context,String userName, String token, long uid)
    {
        SharedPreferences settings = context.getSharedPreferences(
            	context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LoginUserName", userName);
        editor.putLong("LoginUid", uid);
        editor.putString("LoginToken", token);
        editor.commit();
    }
    /**
     * Updates only the name, leaving any stored uid and token as they are.
     */
    public static void savaLoginUserConfig(Context context,String userName)
    {
        SharedPreferences settings = context.getSharedPreferences(
                context.getPackageName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LoginUserName", userName);
        editor.commit();
    }
    public static long  getUid(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(
                context.getPackageName(), 0);
        // 0 means no uid has been saved.
        return settings.getLong("LoginUid", 0l);
    }
    public static String getToken(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(
                context.getPackageName(), 0);
        return settings.getString("LoginToken", "");
    }

    /**
     * 返回到指定的界面，并清除其上的界面(FLAG_ACTIVITY_CLEAR_TOP)。
     */
    public static  void gobackToActivity(Context context,Class<?> aClass) {
		Intent intent = new Intent();
        intent.setClass(context, aClass);
        // If aClass is already in the task, the activities above it are cleared instead of a new
        // copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
	}
    public static void SaveLoginData(Context context, String data) {
		// The separate "Login" file keeps this cache apart from the package-named keys, and
		// getLogType reads it back.
		SharedPreferences share = context.getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = share.edit();
		edit.putString("USERCACHAUTO", data);
		edit.commit();
	}
    public static String getLogType(Context context) {
		SharedPreferences share = context.getSharedPreferences("Login",
				Context.MODE_PRIVATE);
		String data = share.getString("USERCACHAUTO", "");
		return data;
	}
    public static String getLoginUser(Context context)
    {
    	SharedPreferences settings = context.getSharedPreferences(
                context.getPackageName(), 0);
        return settings.getString("LoginUserName", "");
    }
    /**
     * 登录用户名（手机号），即 savaLoginUserConfig 保存的 LoginUserName
     */
    public static String getUserName(Context context)
    {
        return getLoginUser(context);
    }
    /**
     * 头像图片的 Uri，按用户 uid 分别保存；没有时返回 ""
     */
    public static void savafromFile(Context context, String uri, long uid)
    {
        // The uid is appended to the key, so uid 42 is stored under HeadUri42 and each account
        // keeps its own avatar.
        putPref(context, "HeadUri" + uid, uri);
    }
    public static String getfromFile(Context context, long uid)
    {
        return getPref(context, "HeadUri" + uid);
    }
    /**
     * 省份列表缓存（地区接口返回的 json）
     */
    public static void saveCityA(Context context, String json)
    {
        putPref(context, "CityA", json);
    }
    public static String getCityA(Context context)
    {
        return getPref(context, "CityA");
    }
    /**
     * 下一级地区列表缓存，按起始下标 start 分别保存
     */
    public static void saveCityB(Context context, String json, String start)
    {
        // start is appended as given, so start "11" uses the key CityB11.
        putPref(context, "CityB" + start, json);
    }
    public static String getCityB(Context context, String start)
    {
        return getPref(context, "CityB" + start);
    }
    /**
     * 是否已同意打开试压软件，"0" 为已同意；没有时返回 ""
     */
    public static void saveSYgoto(Context context, String data)
    {
        putPref(context, "SYgoto", data);
    }
    public static String getSYgoto(Context context)
    {
        return getPref(context, "SYgoto");
    }
    private static void putPref(Context context, String key, String value)
    {
        // All string settings go through here into the package-named file.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
    private static String getPref(Context context, String key)
    {
        // Missing keys come back as "" rather than null.
        return context.getSharedPreferences(context.getPackageName(), 0).getString(key, "");
    }
    /**
     * 读取assets中的文件内容
     * 异常情况：FileNotFoundException or IOException,return ""
     */
    public static String readData(Context context,String fileName)
    {
    	String res="";
		try {
			InputStream in=context.getResources().getAssets().open(fileName);
			// The buffer is sized from available(), and a single read is decoded as UTF-8. Any
			// exception is printed and "" is returned.
			int length=in.available();
			byte [] buffer=new byte[length];
			in.read(buffer);
			res=EncodingUtils.getString(buffer, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
    }
    
    /************************** Alert Dialog ********************************/
    /**
     * 当前的确认对话框,避免重复弹出
     */
	private static Dialog dialog = null;
	/**
	 * Left text goes on the positive button and right text on the negative, each with its own
	 * listener.
	 */
	public static void showConfirmDialog(Context context,String leftText,
			String rigthText, String msg, DialogInterface.OnClickListener leftClickListener,
			DialogInterface.OnClickListener rightClickListener) {
		String title = context.getString(R.string.prompt);
		// A dialog is built only when none exists or the last one is no longer showing. A call
		// made while a dialog is visible does nothing, and its listeners are dropped.
		if (dialog == null || !dialog.isShowing()) {
			AlertDialog.Builder customBuilder = new AlertDialog.Builder(context);
			customBuilder.setTitle(title)
					.setMessage(msg);

			customBuilder.setPositiveButton(leftText, leftClickListener);
			
			customBuilder.setNegativeButton(rigthText, rightClickListener);
			dialog = customBuilder.create();
			if(!dialog.isShowing()){
				dialog.show();
			}
		}

	}
}
