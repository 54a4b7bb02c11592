// Stand-in for the SwipeMenuListView library's list: the app uses it as a plain ListView
// (setAdapter, setVisibility) and builds no swipe menu, so it is a ListView.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
