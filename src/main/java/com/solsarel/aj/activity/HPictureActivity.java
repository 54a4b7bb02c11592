/*
 * Shows a swipeable full-screen gallery of photos passed in by the previous screen, with a row of
 * dot indicators, and lets the user download or delete the photo on screen. onCreate sets the
 * layout and calls onViewChanged, which binds views and listeners and builds the pager adapter.
 * initPoster attaches that adapter, then afterViews reads the "position" index and the serialized
 * "pics" list from the intent extras, fills posterImage and the dots, and hands the list to the
 * adapter. children and posterImage are parallel lists, so the pager's current item modulo the
 * list size picks the same picture in both; download and delete depend on this to find the file
 * path and id.
 */
package com.solsarel.aj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.ResKit;
import com.solsarel.aj.R;
import com.solsarel.aj.adapter.PosterPagerAdapter;
import com.solsarel.aj.model.Children;
import com.solsarel.aj.model.response.WxWorkResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.MyViewPager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HPictureActivity extends Activity {
	protected TextView title_text;
	protected TextView left_text;
	protected TextView right_text;

	protected String url;
	protected RelativeLayout img_relativ;
	protected RelativeLayout pop_parent;
	protected LinearLayout linear_popup;
	protected Button download;
	protected Button cancel;

	protected MyViewPager item_grida_vp;
	protected LinearLayout item_points;
	/**
	 * Dot indicator views, one per picture in posterImage order; the list is created in afterViews
	 * and filled by initPoints.
	 */
	private List<ImageView> points;
	/**
	 * File paths copied from children in the same order, so index i of both lists names the same
	 * picture.
	 */
	private List<String> posterImage;
	protected PosterPagerAdapter posterPager;
	protected ImageView choseImage;
	private ResKit resKit = new ResKit();
	/**
	 * Index of the picture shown first, read from the "position" extra.
	 */
	public int position = 0;

	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * The menu popup opened by Onmenu; it is set to null after each dismissal so the touch
	 * listener's null check keeps it from being dismissed twice.
	 */
	private PopupWindow pop;
	protected Button deleBtn;	//删除按钮
	protected Button downloadBtn;
	/**
	 * When true, a tap on img_relativ closes the activity; when false, the tap only sets it back
	 * to true.
	 */
	protected boolean finish = true;
	public boolean isClose = false;
	protected String picId;
	/**
	 * Picture records from the "pics" extra: getId feeds the delete request and getFileRealPath
	 * feeds display and download.
	 */
	protected List<Children> children;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hpicture);
		onViewChanged();
	}



	/**
	 * The adapter must exist before initPoster, which sets it on the pager, and before afterViews,
	 * which appends the picture list to that same adapter.
	 */
	public void onViewChanged() {
		title_text = (TextView) this.findViewById(R.id.title_text);
		title_text.setText("工地照片");
		left_text = (TextView) this.findViewById(R.id.left_text);
		img_relativ = (RelativeLayout) this.findViewById(R.id.img_relativ);
		pop_parent = (RelativeLayout) this.findViewById(R.id.pop_parent);
		download = (Button) this.findViewById(R.id.download);
		cancel = (Button) this.findViewById(R.id.cancel);
		linear_popup = (LinearLayout) this.findViewById(R.id.linear_popup);
		item_grida_vp = (MyViewPager) this.findViewById(R.id.item_grida_vp);
		item_points = (LinearLayout) this.findViewById(R.id.item_points);
		//右边按钮，对应右边按钮的点击事件
		right_text = (TextView) this.findViewById(R.id.right_text);
		right_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HPictureActivity.this.Onmenu(view);
			}
		});
		//左边按钮，能够关闭掉当前Activity
		left_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HPictureActivity.this.finish();
			}
		});
		// findViewById returns null when the id is absent from the layout, so optional views get a
		// listener only if found.
		if (null != img_relativ)
		{
			img_relativ.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HPictureActivity.this.img_relativ();
				}
			});
		}
		//点击覆盖图层时将其隐藏
		if (null != pop_parent)
		{
			pop_parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HPictureActivity.this.pop_parent();
				}
			});
		}
		//弹出的下载按钮
		if (null != download)
		{
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the download first, then hides the overlay with its slide-out
					// animation.
					HPictureActivity.this.dayplay_download_imag();
					HPictureActivity.this.pop_parent();
				}
			});
		}
		//弹出的取消按钮
		if (null != cancel)
		{
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HPictureActivity.this.cancel();
				}
			});
		}
		//点击一次关闭当前Activity
		posterPager = new PosterPagerAdapter(this,new PosterPagerAdapter.PosterPicInterface() {
			@Override
			public void onClickPosterPicItem(int position) {
				HPictureActivity.this.finish();
			}

			// A long press remembers the pressed image view and shows the overlay, sliding
			// linear_popup in with the download and cancel buttons.
			@Override
			public void onLongClickPosterPicItem(ImageView imageView) {
				HPictureActivity.this.choseImage = imageView;
				imageView.destroyDrawingCache();
				//启动覆盖图层
				HPictureActivity.this.pop_parent.setVisibility(View.VISIBLE);
				HPictureActivity.this.linear_popup.startAnimation(AnimationUtils.loadAnimation(HPictureActivity.this, R.anim.popup_in));
			}
		});
		initPoster();//初始化viewPager
		//上一个界面传递过来的bundle，左滑和右滑动能够对应图片
		afterViews();
	}

	/**
	 * Opens a dropdown under the right title button with delete and download; delete asks for
	 * confirmation before PicDeleDialog sends the request.
	 */
	public void Onmenu(View v)
	{
		View contentView = getLayoutInflater().inflate(R.layout.market_menu, null,false);
		deleBtn = (Button) contentView.findViewById(R.id.deleBtn);
		downloadBtn = (Button) contentView.findViewById(R.id.downloadBtn);
		//加载对应的popupWindow后，有删除和下载两个按钮；
		pop = new PopupWindow(contentView, -2, -2, true);
		// The popup above is created with width and height -2, which is
		// ViewGroup.LayoutParams.WRAP_CONTENT, and as focusable.
		pop.setAnimationStyle(R.style.popWindow_anim_style);
		pop.showAsDropDown(v.findViewById(R.id.right_text),0,0);
		deleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is dismissed and released before the confirmation dialog appears.
				pop.dismiss();
				pop = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(HPictureActivity.this);
				builder.setMessage("确认删除！");
				builder.setTitle("提示");
				// Not cancelable, so back or an outside tap does not close the dialog; only its
				// two buttons do.
				builder.setCancelable(false);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PicDeleDialog();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();//关闭dialog
					}
				});
				builder.create().show();
			}
		});
		downloadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				pop = null;
				HPictureActivity.this.dayplay_download_imag();
			}
		});
		// A touch on the menu content outside its buttons dismisses the popup; returning false
		// lets the event carry on.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
					pop = null;
				}
				return false;
			}
		});
	}

	/**
	 * Plays the slide-out animation on the panel and hides the overlay; cancel does the same.
	 */
	protected void pop_parent() {
		linear_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_out));
		pop_parent.setVisibility(View.GONE);
	}

	protected void cancel() {
		linear_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_out));
		pop_parent.setVisibility(View.GONE);
	}

	private void initPoster(){
		item_grida_vp.setAdapter(posterPager);
		item_grida_vp.setOnPageChangeListener(new PosterPageChange());
	}

	//初始化下面的点
	private void initPoints() {
		// Builds one dot per picture, giving the current drawable to the dot at position modulo
		// the count, e.g. 5 pictures and position 7 highlight dot 2; with no pictures the loop
		// never runs, so the modulo is never evaluated.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// LinearLayout margins are in pixels: 4 left and right, 15 top and bottom.
		params.setMargins(4, 15, 4, 15);
		item_points.removeAllViews();
		for (int i = 0; i < posterImage.size(); i++) {
			ImageView iv = new ImageView(this);
			if (i == position % posterImage.size()) {
				iv.setBackgroundResource(R.drawable.home_feature_point_cur);
			} else {
				iv.setBackgroundResource(R.drawable.home_feature_point);
			}
			iv.setLayoutParams(params);
			points.add(iv);
			item_points.addView(iv);
		}
	}

	/**
	 * Moves the highlight to the dot for the selected page, using page modulo dot count, e.g. 3
	 * dots and page 4 give dot 1.
	 */
	class PosterPageChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < points.size(); i++) {
				if (i == position % points.size()) {
					points.get(i).setBackgroundResource(
							R.drawable.home_feature_point_cur);
				} else {
					points.get(i).setBackgroundResource(
							R.drawable.home_feature_point);
				}
			}
		}
	}

	/**
	 * POSTs the current picture's id with the user's uid; a non-empty reply is parsed into
	 * WxWorkResponse, and the screen closes only when its msg equals "成功", otherwise a failure
	 * toast appears; failures of the request itself are only logged.
	 */
	protected void PicDeleDialog(){
		RequestParams params = new RequestParams();
		// Maps the pager item to a list index, e.g. 4 pictures and current item 6 give children
		// entry 2.
		picId = children.get(item_grida_vp.getCurrentItem() % posterImage.size()).getId()+"";
		params.addBodyParameter("openId", "");
		params.addBodyParameter("uid", GlobalStatic.getUid(this)+"");
		params.addBodyParameter("id", picId+"");

		AHttp aHttp = new AHttp();
		aHttp.send(HttpRequest.HttpMethod.POST, "http://wx.example/wxDev/file/deleteDropowerDetail", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException ex, String arg1) {
				LogUtils.i(ex.getExceptionCode() + ":" + arg1);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				LogUtils.i("requstSuc,reply: " + arg0.result);
				if (!StringUtils.isEmpty(arg0.result)) {
					WxWorkResponse response = JSON.parseObject(arg0.result, WxWorkResponse.class);
					if (!response.getMsg().equals("成功")){
						MyToastUtil.toastShortShow(HPictureActivity.this, "删除失败！");
					}else {
						HPictureActivity.this.finish();
					}
				}
			}
		});
	}


	/**
	 * Closes the screen when finish is true; otherwise the tap is consumed and finish is set back
	 * to true.
	 */
	protected void img_relativ() {
		if (finish){
			HPictureActivity.this.finish();
		}else {
			finish = true;
		}
	}

	/**
	 * Queues a system download of the current picture's file path into the public Downloads
	 * folder, with a notification shown during and after it and both mobile and Wi-Fi allowed.
	 */
	protected void dayplay_download_imag() {
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		// 要下载的链接
		String url = children.get(item_grida_vp.getCurrentItem() % posterImage.size()).getFileRealPath()+"";
		Uri uri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// 设置通知的显示类型，下载进行时和完成后显示通知
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The file name is the current time as a 14-digit yyyyMMddHHmmss stamp plus ".jpg", so
		// downloads started in the same second get the same name.
		final String path = simpleDateFormat.format(date) + ".jpg";

		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path);
		dm.enqueue(request);

	}

	/**
	 * Must run after the adapter is built; the same position goes to setCurrentItem and to
	 * appendList.
	 */
	public void afterViews() {
		Bundle extras = getIntent().getExtras();
		this.position = extras.getInt("position");
		children = (List<Children>) extras.getSerializable("pics");
		url = children.get(this.position).getFileRealPath();
		points = new ArrayList<ImageView>();
		posterImage = new ArrayList<>();
		for (int i = 0; i < children.size(); i++) {
			posterImage.add(children.get(i).getFileRealPath());
		}
		initPoints();
		item_grida_vp.setCurrentItem(this.position);
		posterPager.appendList(posterImage, item_grida_vp, this.position);
	}
}
