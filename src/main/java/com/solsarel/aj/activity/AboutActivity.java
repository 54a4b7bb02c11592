/*
 * Static about screen: getContentViewId inflates activity_about, and initView wires the back label
 * so a tap on it finishes the activity.
 */
package com.solsarel.aj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsarel.aj.R;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity {

	// Layout
	private TextView left_text;// 返回
	
	private void initWidget(){
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initView() {
		initWidget();
	}

	@Override
	public void addEvent() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back label is registered for clicks, so any other id falls through to default
		// and does nothing.
		case R.id.left_text: // 后退
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

}
