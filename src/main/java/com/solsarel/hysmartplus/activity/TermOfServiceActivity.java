/*
 * Shows a terms-of-service screen: after supplying its layout id to the base activity, initView
 * binds the header views, sets the title and fills a text view with the contents of a bundled
 * asset text file. Tapping the left header text closes the screen.
 */
package com.solsarel.hysmartplus.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermOfServiceActivity extends BaseActivity {

	private RelativeLayout head_layout;
	private TextView title_text;
	private TextView left_text;
	private TextView right_text;

	private TextView service_tv;

	@Override
	public int getContentViewId() {
		return R.layout.activity_term_of_service;
	}

	@Override
	protected void initView() {
		initWidget();
		title_text.setText(R.string.register_service);
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);

		service_tv = (TextView) findViewById(R.id.service_tv);
	}

	@Override
	public void addEvent() {

	}

	/**
	 * Opens the asset by its file name; if opening fails, the stack trace is printed and the text
	 * view keeps its layout default.
	 */
	private void init() {
		AssetManager am = getAssets();
		try {
			String sName = "licenseagreementchines.txt";// 中文
			String content = readStream(am.open(sName));
			service_tv.setText(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* 读取流中的数据并转换为字符串 */
	private String readStream(InputStream is) {
		// Copies the stream in 10 KB chunks into memory, closes both streams, then decodes the
		// bytes with the platform default charset; a read error part-way returns whatever bytes
		// were already copied.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 10];
		int i = -1;
		try {
			while ((i = is.read(buffer)) != -1) {
				bo.write(buffer, 0, i);
			}
			bo.close();
			is.close();
		} catch (IOException e) {
		}
		return bo.toString();
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}
}
