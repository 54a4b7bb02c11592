/*
 * Shows one coupon from Intent extras: getContentViewId reads the title, image URL, type name,
 * description, coupon title and khmc into fields. initView then writes the texts into their views
 * and loads the image from url with ABitmap. initView depends on those fields, so getContentViewId
 * must run before it.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ccw.abase.core.ABitmap;
import com.solsarel.aj.R;

public class CouponDetailActivity extends BaseActivity {

	protected TextView home_news_title;
	/**
	 * 顶部返回按钮
	 */
	protected ImageButton back_btn;

	protected LinearLayout rootLayout;

	public String title;
	public String url;
	public String flag = "";

	public String titlei;
	public String description;
	public String khmc;
	public String typeName;

	protected TextView txt_type;
	protected TextView txt_describ;
	protected TextView item_title;
	protected TextView txt_khmc;

	protected ImageView img_icon;

	@Override
	public int getContentViewId() {
		// Reads all extras here so the fields are ready before initView uses them; an extra the
		// caller did not put leaves its field null.
		Intent it = getIntent();
		title = it.getStringExtra("title");
		url = it.getStringExtra("url");

		flag = it.getStringExtra("flag");

		titlei = it.getStringExtra("titlei");
		khmc = it.getStringExtra("khmc");
		typeName = it.getStringExtra("typeName");
		description = it.getStringExtra("description");

		// The activity_webview layout must contain every view that initWidget looks up, or those
		// lookups return null.
		return R.layout.activity_webview;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn: // 返回按钮
			finish();
			break;
		
		}
	}

	@Override
	protected void initView() {
		initWidget();
		home_news_title.setText(title);// 设置显示的标题

		txt_type.setText(typeName);
		item_title.setText(titlei);
		txt_describ.setText(description);
		txt_khmc.setText(khmc);

		ABitmap ab = new ABitmap();
		// url is the coupon's QR code URL from the caller, and it is shown as an image rather than
		// loaded as a page.
		ab.display(img_icon, url);
	}

	@Override
	public void addEvent() {
	}

	
	private void initWidget() {

		img_icon = (ImageView) findViewById(R.id.img_icon);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		home_news_title = (TextView) findViewById(R.id.home_news_title);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);

		txt_type = (TextView) findViewById(R.id.txt_type);
		item_title = (TextView) findViewById(R.id.item_title);
		txt_describ = (TextView) findViewById(R.id.txt_describ);
		txt_khmc = (TextView) findViewById(R.id.txt_khmc);
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

}
