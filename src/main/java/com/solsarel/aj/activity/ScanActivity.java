/*
 * Opens the scanner once and hands back what it read. onCreate starts the scan only on a fresh
 * start, and onActivityResult copies the scanned value into a "result" extra before closing.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

/**
 * 扫码：打开扫码界面，把扫到的内容作为 "result" 交回启动者（ScanWebViewActivity 的 openCamera）。
 */
public class ScanActivity extends Activity {
	private static final int REQUEST_SCAN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped when the activity is recreated, because the scanner started earlier delivers its
		// result to the recreated activity.
		if (savedInstanceState == null) {
			ScanUtil.startScan(this, REQUEST_SCAN, new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(8191).create());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
			HmsScan scan = data.getParcelableExtra(ScanUtil.RESULT);
			if (scan != null) {
				Intent result = new Intent();
				result.putExtra("result", scan.getOriginalValue());
				setResult(RESULT_OK, result);
			}
		}
		// Finishes in every case, so a cancelled or empty scan returns to the caller with the
		// default RESULT_CANCELED and no extra.
		finish();
	}
}
