// Stand-in for the scan kit's HmsBuildBitmapOption: the app sets no drawing option.
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption {

    public static class Creator {
        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption();
        }
    }
}
