// Stand-in for the ABase framework (com.ccw.abase): Abase, which holds the context its kits use.
package com.ccw.abase.core;

import android.content.Context;

public class Abase {

    private static Context context;

    public static void setContext(Context context) {
        Abase.context = context;
    }

    /** The context set last; before any is set, the running Application. */
    public static Context getContext() {
        if (context == null) {
            try {
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("Abase.setContext was not called", e);
            }
        }
        return context;
    }
}
