/*
 * Shows one item's title, date and image, taken from the serializable extra "newModle" of the
 * launching intent. Each accepted item type has the same three getters, so every branch passes
 * them to show. Any other type, or a missing extra, leaves the views as the layout defines them.
 * The left text view closes the screen through onClick.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.BaseActivity;
import com.solsarel.hysmartplus.model.HomeImgDetail;
import com.solsarel.hysmartplus.model.HomeListDetail;
import com.solsarel.hysmartplus.model.NewsListModel;

import java.io.Serializable;

/**
 * 资讯详情：显示上一页放在 "newModle" 里的那一条（标题、日期、图片）。
 * 首页头条和资讯列表传 HomeListDetail，轮播图传 HomeImgDetail，活动列表传 NewsListModel。
 */
public class NewsDetailsActivity extends BaseActivity {

	private TextView left_text;
	private TextView title_text;
	private TextView news_title;
	private TextView news_time;
	private ImageView news_img;

	@Override
	public int getContentViewId() {
		return R.layout.old_activity_news_details;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected void initView() {
		left_text = (TextView) findViewById(R.id.left_text);
		// The activity itself handles the click; see onClick.
		left_text.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(R.string.old_news_details);
		news_title = (TextView) findViewById(R.id.old_news_title);
		news_time = (TextView) findViewById(R.id.old_news_time);
		news_img = (ImageView) findViewById(R.id.old_news_img);

		// The instanceof checks let a null or unexpected extra fall through every branch without a
		// cast error.
		Serializable model = getIntent().getSerializableExtra("newModle");
		if (model instanceof HomeListDetail) {
			HomeListDetail detail = (HomeListDetail) model;
			show(detail.getTitle(), detail.getCreateDate(), detail.getFileRealPath());
		} else if (model instanceof HomeImgDetail) {
			HomeImgDetail detail = (HomeImgDetail) model;
			show(detail.getTitle(), detail.getCreateDate(), detail.getFileRealPath());
		} else if (model instanceof NewsListModel) {
			NewsListModel detail = (NewsListModel) model;
			show(detail.getTitle(), detail.getCreateDate(), detail.getFileRealPath());
		}
	}

	private void show(String title, String time, String imageUrl) {
		news_title.setText(title);
		news_time.setText(time);
		// imageLoader and options are not declared here, so they come from the parent class.
		imageLoader.displayImage(imageUrl, news_img, options);
	}

	@Override
	public void addEvent() {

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
