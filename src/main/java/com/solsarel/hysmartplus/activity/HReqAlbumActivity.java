/*
 * Shows every image from the album helper's buckets in one grid and lets the user pick up to 16 of
 * them. The picks are kept in the shared static list Bimp.tempSelectBitmap rather than in this
 * activity. onCreate runs afterInject, then sets the layout, then calls onViewChanged, which finds
 * the views, binds the buttons and ends in afterViews to load the data and attach the adapter.
 * Each grid toggle adds to or removes from the shared list, then isShowOkBt brings the count label
 * and the look of the preview and done buttons in line with the list size.
 */
package com.solsarel.hysmartplus.activity;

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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.adapter.AlbumGridViewAdapter;
import com.solsarel.hysmartplus.model.ImageBucketModel;
import com.solsarel.hysmartplus.model.ImageItemModel;
import com.solsarel.hysmartplus.utils.photo.AlbumHelper;
import com.solsarel.hysmartplus.utils.photo.Bimp;

import java.util.ArrayList;
import java.util.List;

public class HReqAlbumActivity extends Activity {
	
	protected GridView album_grid;
	protected static Bitmap bitmap;
	protected TextView warm_no_photo;
	protected AlbumHelper helper;
	protected Button album_back; // 返回按钮
	protected Button album_preview; // 预览按钮
	protected Button album_cancel;
	
	protected Button album_ok_button; // 确定按钮

	/**
	 * Public and static, so it is replaced on every afterViews call and holds the buckets of the
	 * most recent load.
	 */
	public static List<ImageBucketModel> contentList;
	/**
	 * Flat list of every image in bucket order; a grid position indexes straight into it.
	 */
	protected ArrayList<ImageItemModel> dataList; // 用来装载数据源的列表

	protected Context mContext;
	protected AlbumGridViewAdapter gridImageAdapter;

	protected Intent intent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because it only needs the intent and resources, not views.
		afterInject(); // 处理初始化
		setContentView(R.layout.activity_album);
		// Must follow setContentView, because findViewById returns null until the layout is set.
		onViewChanged();
	}

	/** 组件事件绑定完成后 */
	public void onViewChanged() {
		warm_no_photo = (TextView) findViewById(R.id.warm_no_photo);
		album_preview = (Button) findViewById(R.id.album_preview);
		album_back = (Button) findViewById(R.id.album_back);
		album_ok_button = (Button) findViewById(R.id.album_ok_button);
		album_cancel = (Button) findViewById(R.id.album_cancel);
		album_grid = (GridView) findViewById(R.id.album_grid);
		
		// Only listener binding is guarded; afterViews and isShowOkBt use album_ok_button and
		// album_preview directly, so the layout must contain both.
		if(album_cancel != null){
			album_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					album_cancel();
				}
			});
		}
		
		if( album_preview != null ){
			album_preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					album_preview();
				}
			});
		}
		
		
		if(album_ok_button != null){
			album_ok_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					album_ok_button();
				}
			});
		}
		
		
		if(album_back != null){
			album_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					album_back();
				}
			});
		}
		
		// Called last because it needs the grid, the empty view and the buttons found above.
		afterViews();
	}

	/** 接收参数 */
	public void afterInject() {
		mContext = this;
		intent = getIntent();
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);
	}

	/** 组件事件绑定完成后 */
	public void afterViews() {
		Intent intent = getIntent();
		intent.getExtras();

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// The buckets fetched here feed dataList below.
		contentList = helper.getImagesBucketList(false);

		// Flattens the buckets, so buckets of 3 and 5 images give 8 entries in that order.
		dataList = new ArrayList<ImageItemModel>();
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		// The adapter gets the same shared selection list, so images picked in an earlier session
		// show as already selected.
		gridImageAdapter = new AlbumGridViewAdapter(HReqAlbumActivity.this,
				dataList, Bimp.tempSelectBitmap);
		album_grid.setAdapter(gridImageAdapter);
		album_grid.setEmptyView(warm_no_photo);

		// Shows the count against the cap of 16; with 3 picks it reads 完成(3/16).
		album_ok_button.setText("完成" + "(" + Bimp.tempSelectBitmap.size() + "/"
				+ "16" + ")"); 
		initListener();
		isShowOkBt();
	}

	/** 取消 */
	public void album_cancel() {
		// Only the grid is redrawn here; the count label and the button state stay as they were
		// until isShowOkBt next runs.
		Bimp.tempSelectBitmap.clear();
		gridImageAdapter.notifyDataSetChanged();
	}

	/** 返回 */
	public void album_back() {
		finish();
	}

	/** 预览 */
	public void album_preview() {
		// Preview needs at least one pick. It reuses the launch intent, adds position "1" and
		// retargets it to CGalleryActivity.
		if ( Bimp.tempSelectBitmap.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString( "position", "1");
			intent.putExtras(bundle);
			intent.setClass( mContext, CGalleryActivity.class );
			startActivity(intent);
		}
		 
	}

	/** 完成 */
	public void album_ok_button() {
		// The result carries no data; the selection is read from the shared list.
		setResult( RESULT_OK);
		finish();
	}

	public void initListener() {

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(final ToggleButton toggleButton,
					int position, boolean isChecked, Button chooseBt) {
				// At 16 picks, any tap unchecks the toggle and hides the mark. If the tapped image
				// was already selected, removeOneData drops it, taking 16 to 15 without a message;
				// otherwise the over-limit toast is shown.
				if ( Bimp.tempSelectBitmap.size() >= 16) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					if (!removeOneData(dataList.get(position))) {
						Toast.makeText(mContext, R.string.over_choose_num, 1000)
								.show();
					}
					return;
				}

				// isChecked is the toggle's new state.
				if (isChecked) {
					chooseBt.setVisibility(View.VISIBLE);
					Bimp.tempSelectBitmap.add(dataList.get(position));
					album_ok_button.setText("完成" + "("
							+ Bimp.tempSelectBitmap.size() + "/" + "16" + ")");
				} else {
					Bimp.tempSelectBitmap.remove(dataList.get(position));
					chooseBt.setVisibility(View.GONE);
					album_ok_button.setText("完成" + "("
							+ Bimp.tempSelectBitmap.size() + "/" + "16" + ")");
				}
				isShowOkBt();
			}
		});

	}

	/**
	 * 功能简述:移除数据
	 * @param imageItem 要移除的已选图片
	 * @return 该图片原本已选中并被移除时为 true
	 */
	public boolean removeOneData( ImageItemModel imageItem ) {

		// contains and remove match entries by ImageItemModel.equals.
		if ( Bimp.tempSelectBitmap.contains(imageItem)) {
			 Bimp.tempSelectBitmap.remove(imageItem);
			album_ok_button.setText("完成" + "("
					+ Bimp.tempSelectBitmap.size() + "/" + "16"+ ")");
			return true;
		}
		return false;
	}

	/** 是否显示底部完成按钮,预览按钮  */
	public void isShowOkBt() {
		// With at least one pick, both buttons are pressable and white; with none they are
		// unclickable and grey.
		if ( Bimp.tempSelectBitmap.size() > 0) {
			album_ok_button.setText("完成" + "("
					+ Bimp.tempSelectBitmap.size() + "/" + "16" + ")");
			album_preview.setPressed(true);
			album_ok_button.setPressed(true);
			album_preview.setClickable(true);
			album_ok_button.setClickable(true);
			album_ok_button.setTextColor(Color.WHITE);
			album_preview.setTextColor(Color.WHITE);
		} else {
			album_ok_button.setText("完成" + "("
					+ Bimp.tempSelectBitmap.size() + "/" + "16" + ")");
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
		// Back finishes the activity; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}

	@Override
	protected void onRestart() {
		// Reads the shared list again, so the buttons match it when the user comes back from
		// another activity.
		isShowOkBt();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gridImageAdapter = null;
	}
}
