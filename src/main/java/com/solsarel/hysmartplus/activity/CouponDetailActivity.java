/*
 * Shows the details of one coupon. getContentViewId reads the title, url, typeName, titlei,
 * description and khmc extras into public fields, and initView then copies them into text views
 * and loads url as an image. initView depends on getContentViewId having run first, because that
 * is the only place these fields are set.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ccw.abase.core.ABitmap;
import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseActivity;

public class CouponDetailActivity extends BaseActivity {

	protected ImageButton back_btn;
	protected TextView home_news_title;
	// 传递过来的值;
	public String title;
	public String url;
	public String flag="";
	public String titlei;
	public String description;
	public String typeName;
	public String khmc;
	protected TextView txt_type ;
	protected TextView item_title ;
	protected TextView txt_describ ;
	protected TextView txt_khmc ;
	protected ImageView img_icon;
	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public int getContentViewId() {
		// The extras are read here rather than in initView. A missing extra leaves its field null.
		Intent i = getIntent();
		title = i.getStringExtra("title");
		url = i.getStringExtra("url");
		flag = i.getStringExtra("flag");
		titlei = i.getStringExtra("titlei");
		khmc = i.getStringExtra("khmc");
		typeName = i.getStringExtra("typeName");
		description = i.getStringExtra("description");
		return R.layout.activity_webview;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_btn: {// 返回
			finish();
		}
			break;
		default:
			break;
		}

	}
	protected LinearLayout rootLayout;
	@Override
	protected void initView() {

		initWidget();
		home_news_title.setText(title);
		txt_type.setText(typeName);
		item_title.setText(titlei);
		txt_describ.setText(description);
		txt_khmc.setText(khmc);
		ABitmap aBitmap=new ABitmap();
		// The url passed in is the coupon's QR code address from the list screen, and it is shown
		// as an image rather than opened as a page.
		aBitmap.display(img_icon, url);
	}

	@Override
	public void addEvent() {

	}

	private void initWidget() {
		img_icon = (ImageView) findViewById(R.id.img_icon);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		// back_btn is the only view given a listener, so onClick handles only that id.
		back_btn.setOnClickListener(this);

		home_news_title = (TextView) findViewById(R.id.home_news_title);
		rootLayout = (LinearLayout) findViewById(R.id.rootLayout);
		txt_type = (TextView) findViewById(R.id.txt_type);
		item_title = (TextView) findViewById(R.id.item_title);
		txt_describ = (TextView) findViewById(R.id.txt_describ);
		txt_khmc = (TextView) findViewById(R.id.txt_khmc);

	}
}
