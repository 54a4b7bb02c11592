// Stand-in for the scan kit's HmsScanAnalyzerOptions: which code types a scan looks for. The
// stand-in scan screen takes any typed-in text, so the types are not kept.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {
        public Creator setHmsScanTypes(int scanTypes) {
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
