/*
 * Same view scaling as the screen-adapting Activity, for a FragmentActivity. findViewById rescales
 * text, padding and positive sizes by scaleMin, and margins by scaleMax. Nothing here computes the
 * ratios: both stay 0f until setScale is called, so setScale must run before any findViewById
 * lookup.
 */
package com.solsarel.aj.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 适配屏幕
 */
@SuppressLint("NewApi")
public class BaseHWFragmentActivity extends FragmentActivity
{

	float scaleWidth;
	float scaleHeight;

	float scaleMin, scaleMax;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// No scale is derived here, unlike onCreate in the Activity variant.
		super.onCreate(savedInstanceState);
	}

	private void setMargin(View view, int layoutType)
	{
		ViewGroup.MarginLayoutParams pra = null;
		switch (layoutType)
		{
		case 0:
			pra = (LinearLayout.LayoutParams) view.getLayoutParams();
			break;
		case 1:
			pra = (RelativeLayout.LayoutParams) view.getLayoutParams();
			break;
		case 2:
			pra = (FrameLayout.LayoutParams) view.getLayoutParams();
			break;
		}
		// Margins use scaleMax and are truncated by the int cast. With a scale of 1.5, a 10-pixel
		// margin becomes 15.
		pra.setMargins((int) (pra.leftMargin * scaleMax),
				(int) (pra.topMargin * scaleMax),
				(int) (pra.rightMargin * scaleMax),
				(int) (pra.bottomMargin * scaleMax));
		view.setLayoutParams(pra);
	}

	public float getScale()
	{
		return scaleMin;
	}

	@Override
	public View findViewById(int id)
	{
		View view = super.findViewById(id);
		if (view != null)
		{
			if (view instanceof TextView)
			{
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustFontSize(((TextView) view).getTextSize()));
			}
			view.setPadding(
					(int) (view.getPaddingLeft() * getScale()),
					(int) (view.getPaddingTop() * getScale()),
					(int) (view.getPaddingRight() * getScale()),
					(int) (view.getPaddingBottom() * getScale()));
			ViewGroup.LayoutParams ll = view.getLayoutParams();
			// Positive pixel sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative and left
			// alone.
			if (ll.height > 0)
			{
				ll.height = (int) (ll.height * getScale());
			}
			if (ll.width > 0)
			{
				ll.width = (int) (ll.width * getScale());
			}
			view.setLayoutParams(ll);
			if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams)
			{
				setMargin(view, 1);
			}
			else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams)
			{
				setMargin(view, 0);
			}
			else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams)
			{
				setMargin(view, 2);
			}
		}
		return view;
	}

	public View myfindViewById(int id)
	{
		return super.findViewById(id);
	}

	/**
	 * Sets scaleMin and scaleMax; margins use scaleMax.
	 */
	public void setScale(float scale)
	{
		scaleMin = scale;
		scaleMax = scale;
	}

	public float adjustFontSize(float myFontsize)
	{
		// With a scale of 2, a 14-pixel font becomes 28 pixels. The caller passes pixels, as
		// returned by getTextSize.
		float fontSize = myFontsize * scaleMin;

		return fontSize;
	}
}
