/*
 * Lets the user pick up to 16 device images into the static Bimp.tempSelectBitmap list, shown in a
 * sticky-header grid grouped by time string. onCreate runs afterInject before setting the layout,
 * then onViewChanged binds the buttons and calls afterViews. afterViews loads album buckets
 * through AlbumHelper, flattens them into dataList, gives equal time strings a shared header id,
 * sorts, and attaches AlbumGridViewAdapter. Toggling an item adds it to or removes it from the
 * selection, refreshing the "完成(n/16)" label and the button state. The done button returns
 * RESULT_OK; the selection is not put in the result and stays in Bimp.tempSelectBitmap.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solsarel.aj.R;
import com.solsarel.aj.adapter.AlbumGridViewAdapter;
import com.solsarel.aj.model.ImageBucketModel;
import com.solsarel.aj.model.ImageItemModel;
import com.solsarel.aj.stickygrid.StickyGridHeadersGridView;
import com.solsarel.aj.utils.photo.AlbumHelper;
import com.solsarel.aj.utils.photo.Bimp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HReqAlbumActivity extends Activity {
	protected Button album_back;
	protected TextView warm_no_photo;
	protected Button album_cancel;
	protected StickyGridHeadersGridView album_grid;
	protected Button album_preview;
	protected Button album_ok_button;
	protected Context mContext;
	protected AlbumGridViewAdapter gridImageAdapter;
	protected AlbumHelper helper;
	protected Intent intent;
	/**
	 * Album buckets from AlbumHelper, replaced each time afterViews runs.
	 */
	public static List<ImageBucketModel> contentList;
	protected ArrayList<ImageItemModel> dataList;
	/**
	 * Decoded from the plugin_camera_no_pictures drawable in afterInject.
	 */
	protected static Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		afterInject();
		setContentView(R.layout.activity_album);
		onViewChanged();
	}


	public void onViewChanged() {
		warm_no_photo = (TextView) this.findViewById(R.id.warm_no_photo);
		album_preview = (Button) this.findViewById(R.id.album_preview);
		album_back = (Button) this.findViewById(R.id.album_back);
		album_ok_button = (Button) this.findViewById(R.id.album_ok_button);
		album_cancel = (Button) this.findViewById(R.id.album_cancel);
		album_grid = (StickyGridHeadersGridView) this.findViewById(R.id.album_grid);
		if (null != album_cancel)
		{
			album_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HReqAlbumActivity.this.album_cancel();
				}
			});
		}
		if (null != album_preview)
		{
			album_preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HReqAlbumActivity.this.album_preview();
				}
			});
		}
		if (null != album_ok_button)
		{
			album_ok_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HReqAlbumActivity.this.album_ok_button();
				}
			});
		}
		if (null != album_back)
		{
			album_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HReqAlbumActivity.this.album_back();
				}
			});
		}
		afterViews();
	}

	/**
	 * Runs before setContentView; keeps this activity as the context and the launching intent,
	 * which album_preview reuses to start the gallery.
	 */
	public void afterInject() {
		mContext = this;
		intent = getIntent();
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.plugin_camera_no_pictures);
	}

	public void afterViews() {
		Bundle extras = getIntent().getExtras();
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItemModel>();
		// Maps each distinct time string to its header id.
		Map<String,Integer> map = new HashMap<>();
		for (int i = 0; i < contentList.size(); i++){
			dataList.addAll(contentList.get(i).imageList);
		}
		// Header ids start at 1 in first-seen order, so times A, B, A get ids 1, 2, 1; equal ids
		// let the sticky grid group items under one header. Ids are assigned before sorting, so
		// they follow bucket order, not sorted order.
		int headId = 1;
		ListIterator<ImageItemModel> listIterator = dataList.listIterator();
		while (listIterator.hasNext()) {
			ImageItemModel next = listIterator.next();
			String time = next.getTime();
			if (!map.containsKey(time)) {
				next.setHeaderId(headId);
				map.put(time, headId);
				headId++;
				continue;
			}
			next.setHeaderId(map.get(time));
		}

		Collections.sort(dataList, new YMDComparator());
		gridImageAdapter = new AlbumGridViewAdapter(this, contentList, dataList, Bimp.tempSelectBitmap);
		album_grid.setAdapter(gridImageAdapter);
		album_grid.setEmptyView(warm_no_photo);
		album_ok_button.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
		initListener();
		isShowOkBt();
	}

	/**
	 * Comparing rhs to lhs reverses String's natural order, so lexicographically larger time
	 * strings come first.
	 */
	public class YMDComparator implements Comparator<ImageItemModel> {
		@Override
		public int compare(ImageItemModel lhs, ImageItemModel rhs) {
			return rhs.getTime().compareTo(lhs.getTime());
		}
	}

	/**
	 * Clears the shared selection and redraws the grid so every toggle shows unchecked.
	 */
	public void album_cancel() {
		Bimp.tempSelectBitmap.clear();
		gridImageAdapter.notifyDataSetChanged();
	}

	public void album_back() {
		this.finish();
	}

	/**
	 * Only with a non-empty selection: puts "position" as the string "1" into the reused launching
	 * intent, keeping its other extras, and opens CGalleryActivity.
	 */
	public void album_preview() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("position", "1");
			intent.putExtras(bundle);
			intent.setClass(mContext, CGalleryActivity.class);
			startActivity(intent);
		}
	}

	public void album_ok_button() {
		//发送一个完成图片的result CODE=-1
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * At 16 or more selected, any toggle is reverted; removeOneData then drops the item if it was
	 * already selected, otherwise the over-limit toast shows. Below the cap, checking adds the
	 * item and unchecking removes it.
	 */
	public void initListener() {
		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(final ToggleButton toggleButton, int position , final boolean isChecked, Button chooseBt) {
				if (Bimp.tempSelectBitmap.size() >= 16) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						Toast.makeText(mContext, R.string.over_choose_num, 1000).show();
					}
					return;
				}
				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					album_ok_button.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
				} else {
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					album_ok_button.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
				}
				isShowOkBt();
			}
		});
	}

	/**
	 * Returns true only if the item was in the selection and has been removed.
	 */
	public boolean removeOneData(ImageItemModel imageItem) {
		if (Bimp.tempSelectBitmap.contains(imageItem)) {
			Bimp.tempSelectBitmap.remove(imageItem);
			album_ok_button.setText("完成(" + Bimp.tempSelectBitmap.size() + "/16)");
			return true;
		}
		return false;
	}

	/**
	 * A non-empty selection enables both buttons with white text; an empty one disables them with
	 * gray #E1E0DE text.
	 */
	public void isShowOkBt() {
		if (Bimp.tempSelectBitmap.size() > 0) {
			album_ok_button.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/16)");
			album_preview.setPressed(true);
			album_ok_button.setPressed(true);
			album_preview.setClickable(true);
			album_ok_button.setClickable(true);
			album_ok_button.setTextColor(Color.WHITE);
			album_preview.setTextColor(Color.WHITE);
		} else {
			album_ok_button.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/16)");
			album_preview.setPressed(false);
			album_preview.setClickable(false);
			album_ok_button.setPressed(false);
			album_ok_button.setClickable(false);
			album_ok_button.setTextColor(Color.parseColor("#E1E0DE"));
			album_preview.setTextColor(Color.parseColor("#E1E0DE"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	protected void onRestart() {
		// Refreshes the buttons on return, since the selection lives in the static Bimp list, not
		// in this activity.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the adapter reference once the activity is destroyed.
		gridImageAdapter = null;
	}
}
