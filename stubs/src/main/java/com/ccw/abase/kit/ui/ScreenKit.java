// Stand-in for the ABase framework (com.ccw.abase): ScreenKit, the screen size.
package com.ccw.abase.kit.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenKit {

    public static DisplayMetrics getScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
