// Stand-in for the PhotoView library's PhotoView: an ImageView that shows its whole picture
// centred (the app only sets a bitmap, a background and layout params on it).
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * No zoom gestures, unlike the real PhotoView.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
