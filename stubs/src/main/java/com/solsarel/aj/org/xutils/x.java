// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// x, the entry point: x.Ext.init(app) at start, x.http() for requests.
package com.solsarel.aj.org.xutils;

import android.app.Application;

import com.solsarel.aj.org.xutils.http.HttpManagerImpl;

public final class x {

    private static final HttpManager HTTP = new HttpManagerImpl();

    private x() {
    }

    public static HttpManager http() {
        return HTTP;
    }

    public static class Ext {

        private static Application app;

        public static void init(Application app) {
            Ext.app = app;
        }
    }
}
