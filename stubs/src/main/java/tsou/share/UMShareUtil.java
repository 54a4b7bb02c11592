// Stand-in for tsou.share.UMShareUtil, a share helper (Umeng share) made with the activity and the
// app key. The code only makes one and keeps it; there is no sharing service here.
package tsou.share;

import android.app.Activity;

public class UMShareUtil {

    private final Activity activity;
    private final String appKey;

    public UMShareUtil(Activity activity, String appKey) {
        this.activity = activity;
        this.appKey = appKey;
    }
}
