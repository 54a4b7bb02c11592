/*
 * Scales views to the screen relative to a 360 by 640 design size. onCreate derives width and
 * height ratios from TextSizeUtil. findViewById then rescales each found view's text size, padding
 * and positive width and height by the smaller ratio, and its margins by the larger ratio.
 * myfindViewById returns a view without any scaling.
 */
package com.solsarel.aj.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.util.TextSizeUtil;

/**
 * 屏幕适配
 * 
 */
public abstract class BaseHWActivity extends Activity {

	float width = 360f;
	float height = 640f;

	float scaleWidth;
	float scaleHeight;

	float scaleMin, scaleMax;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If getmWidth returns 1080 and getmDensity returns 3, scaleWidth is 1080 / (360 * 3) =
		// 1.0. With 720 and 1.5 it is 720 / 540, about 1.33.
		scaleWidth = TextSizeUtil.getmWidth(this)
				/ (width * TextSizeUtil.getmDensity(this));
		scaleHeight = TextSizeUtil.getmHeight(this)
				/ (height * TextSizeUtil.getmDensity(this));
		// The smaller ratio drives text, padding and sizes so content fits both axes. The larger
		// ratio is kept for margins.
		scaleMin = Math.min(scaleWidth, scaleHeight);
		scaleMax = Math.max(scaleWidth, scaleHeight);
	}

	private void setMargin(View view, int layoutType) {
		ViewGroup.MarginLayoutParams pra = null;
		switch (layoutType) {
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
		// Each margin is multiplied by scaleMax and truncated by the int cast: 15 * 1.33 gives 19.
		pra.setMargins((int) (pra.leftMargin * scaleMax),
				(int) (pra.topMargin * scaleMax),
				(int) (pra.rightMargin * scaleMax),
				(int) (pra.bottomMargin * scaleMax));
		view.setLayoutParams(pra);
	}

	public float getScale() {
		return scaleMin;
	}

	@Override
	public View findViewById(int id) {
		View view = super.findViewById(id);
		if (view != null) {
			// getTextSize returns pixels, so the new size is set in COMPLEX_UNIT_PX to avoid
			// applying density a second time.
			if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						adjustFontSize(((TextView) view).getTextSize()));
			}
			view.setPadding((int) (view.getPaddingLeft() * getScale()),
					(int) (view.getPaddingTop() * getScale()),
					(int) (view.getPaddingRight() * getScale()),
					(int) (view.getPaddingBottom() * getScale()));
			ViewGroup.LayoutParams ll = view.getLayoutParams();
			// Only positive sizes are scaled. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left as
			// they are.
			if (ll.height > 0) {
				ll.height = (int) (ll.height * getScale());
			}
			if (ll.width > 0) {
				ll.width = (int) (ll.width * getScale());
			}
			view.setLayoutParams(ll);
			if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				setMargin(view, 1);
			} else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
				setMargin(view, 0);
			} else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
				setMargin(view, 2);
			}
		}
		return view;
	}

	public View myfindViewById(int id) {
		return super.findViewById(id);
	}

	public void setScale(float scale) {
		// Only scaleMin changes, so margins keep using the scaleMax computed in onCreate.
		scaleMin = scale;
	}

	public float adjustFontSize(float myFontsize) {
		float fontSize = myFontsize * scaleMin;
		return fontSize;
	}
}
