// Stand-in for ShareSDK's entry class (a sharing service): hands out platforms by name and keeps,
// in SHARED, every share that would have been sent, for a test to read. Nothing is contacted.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareSDK {

    public static final List<Shared> SHARED = Collections.synchronizedList(new ArrayList<Shared>());

    /** One share: the platform's name and the params given to it. */
    public static class Shared {
        public final String platform;
        public final Platform.ShareParams params;

        Shared(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    public static void initSDK(Context context) {
        // nothing to set up: no service is contacted
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
