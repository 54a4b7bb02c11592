/*
 * Scales views to the screen against a 360x640 dp reference. getMinScale derives the factor from
 * the display metrics, and findLayoutViewById applies it to the found view's text size and to its
 * fixed width and height. Also pads single digits to two characters.
 */
package com.solsarel.aj.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TextSizeUtil {

	public static View findLayoutViewById(int id, Activity activity){
		return findLayoutViewById(id, activity.getWindow().getDecorView());
	}
	
	public static int getmWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mWidth = dm.widthPixels;
		return mWidth;
	}
	
	public static int getmHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int mHeight = dm.heightPixels;
		return mHeight;
	}
	
	public static float getmDensity(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float mDensity = dm.density;
		return mDensity;
	}
	
	public static float getMinScale(Context context){
		float mWidth = getmWidth(context);
		float mHeight = getmHeight(context);
		float mDensity = getmDensity(context);
		// Example: 800x1280 px at density 2 gives 800/720 ≈ 1.11 and 1280/1280 = 1.0, so 1.0 is
		// returned. Taking the smaller factor keeps content within both dimensions.
		float scaleWidth=mWidth/(360*mDensity);
		float scaleHeight= mHeight/(640*mDensity);
		return Math.min(scaleWidth, scaleHeight);
	}
	
	
	/**
	 * The found view is changed in place, so calling this twice for the same id scales it twice.
	 */
	public static View findLayoutViewById(int id, View prentView){
		Context context=prentView.getContext();
		float scale=getMinScale(context);
		View view= prentView.findViewById(id);
		if(view==null){
			return null;
		}
		if(view instanceof TextView){
			((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)view).getTextSize()*scale);
		}else if(view instanceof Button){
			((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Button)view).getTextSize()*scale);
		}
		ViewGroup.LayoutParams ll=view.getLayoutParams();
		// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and stay
		// unchanged. For example, 200 px at scale 1.5 becomes 300.
		if(ll.height>0){
			ll.height=(int)(ll.height*scale);
		}
		if(ll.width>0){
			ll.width=(int)(ll.width*scale);
		}
		view.setLayoutParams(ll);
		return view;
	}
	
	/**将0到9的数字补零成两位,如1格式化成01
	 * @param dateNumber int类型时间数值
	 * @return
	 */
	public static String timeFormat(int dateNumber){
		// 7 gives "07", while 12 and -3 are returned unpadded.
		if(dateNumber<10&&dateNumber>=0){
			return "0"+dateNumber;
		}else{
			return String.valueOf(dateNumber);
		}
	}
	
}
