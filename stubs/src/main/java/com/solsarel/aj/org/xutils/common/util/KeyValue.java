// Stand-in for the missing parts of the app's own copy of xUtils 3 (com.solsarel.aj.org.xutils):
// a named value (a String or a File) of a multipart body.
package com.solsarel.aj.org.xutils.common.util;

public class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
