/*
 * Full-screen pager over the shared Bimp.tempSelectBitmap selection: afterView wraps each selected
 * bitmap in a zoomable PhotoView, hands the list to GalleryPageAdapter and opens at the requested
 * page. The page listener keeps location on the visible page, so delete removes the same index
 * from the shared selection and from the local view list, keeping the two aligned. Back and send
 * both just finish the activity, leaving the edited selection in Bimp.
 */
package com.solsarel.hysmartplus.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.adapter.GalleryPageAdapter;
import com.solsarel.hysmartplus.utils.photo.Bimp;
import com.solsarel.hysmartplus.view.ViewPagerFixed;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 *
 * 图库
 */

public class CGalleryActivity extends Activity {
	
	
	protected Button gallery_del,gallery_back,gallery_send;
	protected PhotoView img;
	protected ViewPagerFixed gallery_viewfixed;
	protected int position;
	protected GalleryPageAdapter adapter;
	protected Intent intent;
	protected Context mContext;
	/**
	 * Holds the selected page index, starting at 0, and is the index gallery_del removes.
	 */
	protected int location = 0;
	protected ArrayList<View> listViews = null;

	// 记录当前选中的页
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			location = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_gallery);
		
		onViewChanged();
	}

	public void onViewChanged() {
		gallery_viewfixed = (ViewPagerFixed) findViewById(R.id.gallery_viewfixed);
		gallery_del = (Button) findViewById(R.id.gallery_del);
		gallery_back = (Button) findViewById(R.id.gallery_back);
		gallery_send = (Button) findViewById(R.id.gallery_send);
		// Each button is optional in the layout; a missing one simply gets no listener.
		if (gallery_del != null) {
			gallery_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					gallery_del();
				}
			});
		}
		if (gallery_send != null) {
			gallery_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					gallery_send();
				}
			});
		}
		if (gallery_back != null) {
			gallery_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gallery_back();
				}
			});
		}
		
		afterView();
	}
	
	
	protected void afterView() {
		mContext = this;
		intent = getIntent();
		listViews = new ArrayList<View>();
		// Views are rebuilt from scratch on each afterView call, one per selected bitmap in
		// selection order, so page i shows bitmap i.
		listViews.clear();
		// isShowOkBt checks gallery_send for null itself.
		isShowOkBt();
		
		gallery_viewfixed.setOnPageChangeListener(pageChangeListener);
		
		for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
			Log.i("selectbmpsize", Bimp.tempSelectBitmap.size() + "");
			initList(Bimp.tempSelectBitmap.get(i).getBitmap());
		}
		adapter = new GalleryPageAdapter(listViews);
		gallery_viewfixed.setAdapter(adapter);
		gallery_viewfixed.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
		// Opening page comes from the "ID" extra, default 0.
		int id = intent.getIntExtra("ID", 0);
		gallery_viewfixed.setCurrentItem(id);
	}
	
	public void gallery_back() {
		finish();
	}

	public void gallery_del() {
		// 最后一张图不允许删除
		if (listViews.size() != 1) {
			Bimp.tempSelectBitmap.remove(location);
			// Pager children are dropped before the adapter gets the shorter list and is notified.
			gallery_viewfixed.removeAllViews();
			listViews.remove(location);
			adapter.setListViews(listViews);
			gallery_send.setText("完成" + "(" + Bimp.tempSelectBitmap.size()
					+ "/16)");
			adapter.notifyDataSetChanged();
		}
	}
	
	public void gallery_send() {
		finish();
	}
	
	/**
	 * 用于展示图片内容，支持手势缩放
	 * @param bm
	 */
	private void initList(Bitmap bm) {
		// Each call replaces img, so the field keeps only the last view built while the list holds
		// them all.
		img = new PhotoView(this);
		img.setBackgroundColor(0xff000000);
		img.setImageBitmap(bm);
		img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		listViews.add(img);
		Log.i("listViewssize", listViews.size() + "");
	}
	
	public void isShowOkBt() {
		if (gallery_send == null) {
			return;
		}
		// The label shows the selected count over 16, e.g. 5 bitmaps give 完成(5/16); an empty
		// selection disables the button and greys its text.
		if (Bimp.tempSelectBitmap.size() > 0) {
			gallery_send.setText("完成" + "(" + Bimp.tempSelectBitmap.size()
					+ "/16)");
			gallery_send.setPressed(true);
			gallery_send.setClickable(true);
			gallery_send.setTextColor(Color.WHITE);
		} else {
			gallery_send.setPressed(false);
			gallery_send.setClickable(false);
			gallery_send.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	
}
