// Stand-in for the ABase framework (com.ccw.abase): AHttp, its HTTP helper, which sends through
// the xUtils 2 HttpUtils stand-in (OkHttp, callbacks on the main thread).
package com.ccw.abase.core;

import com.lidroid.xutils.HttpUtils;

public class AHttp extends HttpUtils {
}
