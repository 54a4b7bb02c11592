/*
 * Shows the terms of service: the header title is set, a bundled text asset is read whole into
 * memory and displayed in a TextView, and the back button closes the screen.
 */
package com.solsarel.aj.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TermOfServiceActivity extends BaseActivity{
	/**头部父View**/
	private RelativeLayout head_layout;
	private ImageButton back_btn;
	private TextView title_text;
	private TextView right_text;
	
	private TextView service_tv;
	
	@Override
	protected void initView() {
		initWidget();
		title_text.setText(R.string.register_service);
		init();
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_term_of_service;
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		
		right_text = (TextView) findViewById(R.id.right_text);
		
		service_tv = (TextView) findViewById(R.id.service_tv);
	}

	/**
	 * If the asset cannot be opened or read, the text view keeps its layout content and the error
	 * is only printed.
	 */
	private void init() {
		AssetManager assetManager = getAssets(); 
		try {
			InputStream is = assetManager.open("licenseagreementchines.txt"); 
			String licenseAgreementChines = readStream(is); 
			service_tv.setText(licenseAgreementChines);
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public void addEvent() {
		
	}

	/**
	 * Copies the stream in 10 KB chunks until read returns -1, then closes both streams.
	 * toString() decodes the bytes with the platform default charset (UTF-8 on Android). A read
	 * error returns whatever was copied before it.
	 */
	private String readStream(InputStream is) { 
		ByteArrayOutputStream bo = new ByteArrayOutputStream(); 
		int i = 0; 
		byte[] b = new byte[1024 * 10]; 
		try { 
			while ((i = is.read(b)) != -1) { 
				bo.write(b, 0, i); 
			} 
			bo.close(); 
			is.close(); 
		} catch (IOException e) { 
		} 
		String result = bo.toString(); 
		return result; 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
