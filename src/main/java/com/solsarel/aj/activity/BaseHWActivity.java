/*
 * Rescales views at lookup time against a 360 by 640 design size. onCreate derives width and
 * height factors from the screen. Every view fetched through findViewById has its text, padding,
 * fixed size and margins multiplied by them before it is returned. myfindViewById returns a view
 * without changing it.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.util.TextSizeUtil;

public abstract class BaseHWActivity extends Activity {
    float width=360,height=640;
    /**
     * For width 1080, height 2340 and density 3, scaleWidth is 1080/(360*3)=1.0 and scaleHeight is
     * 2340/(640*3)=1.21875, so scaleMin is 1.0 and scaleMax 1.21875.
     */
    float scaleWidth,scaleHeight,scaleMin,scaleMax;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.scaleWidth=TextSizeUtil.getmWidth(this)/(width*TextSizeUtil.getmDensity(this));
        this.scaleHeight=TextSizeUtil.getmHeight(this)/(height*TextSizeUtil.getmDensity(this));
        scaleMin=Math.min(scaleWidth,scaleHeight);
        scaleMax=Math.max(scaleWidth,scaleHeight);
    }

    public float getScale() {return scaleMin;}

    /**
     * Only scaleMin changes, which drives text, padding and size; margins keep using scaleMax.
     */
    public void setScale(float scale) {this.scaleMin = scale;}

    public View myfindViewById(int id) {
        return super.findViewById(id);
    }
    @Override
    public <T extends View> T findViewById(int id) {
        View child= super.findViewById(id);
        if (child==null){
            return null;
        }
        // getTextSize returns pixels, so the new size is set in pixel units to avoid a second
        // density conversion.
        if(child instanceof TextView )
            ((TextView)child).setTextSize(TypedValue.COMPLEX_UNIT_PX,adjustFontSize(((TextView)child).getTextSize()));
        child.setPadding((int)(child.getPaddingLeft()*getScale()),(int)(child.getPaddingTop()*getScale()),(int)(child.getPaddingRight()*getScale()),(int)(child.getPaddingBottom()*getScale()));
        ViewGroup.LayoutParams params=child.getLayoutParams();
        // Only positive, fixed sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative
        // constants and stay as they are.
        if (params.height>0){
            params.height=(int)(params.height*getScale());
        }
        if (params.width>0){
            params.width=(int)(params.width*getScale());
        }
        child.setLayoutParams(params);
        // Margins are scaled only for these three layout param types; a view with any other type
        // keeps its margins.
        if (child.getLayoutParams()instanceof RelativeLayout.LayoutParams){
            setMargin(child,1);
        }else if (child.getLayoutParams()instanceof LinearLayout.LayoutParams){
            setMargin(child,0);
        }else if (child.getLayoutParams() instanceof FrameLayout.LayoutParams){
            setMargin(child,2);
        }
        return (T) child;
    }
    private void setMargin(View child,int type) {
        ViewGroup.MarginLayoutParams params=null;
        switch (type){
            case 0:
                params = (LinearLayout.LayoutParams)child.getLayoutParams();
                break;
            case 1:
                params = (RelativeLayout.LayoutParams)child.getLayoutParams();
                break;
            case 2:
                params = (FrameLayout.LayoutParams)child.getLayoutParams();
                break;

        }
        // Casts truncate, so a margin of 15 times 1.21875 becomes 18.
        params.setMargins((int)(params.leftMargin*scaleMax),(int)(params.topMargin*scaleMax),(int)(params.rightMargin*scaleMax),(int)(params.bottomMargin*scaleMax));
        child.setLayoutParams(params);
    }

    public float adjustFontSize(float size){
        return size*scaleMin;
    }
}
