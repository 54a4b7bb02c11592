/*
 * Home screen fragment that fills a poster carousel and a news list from two HTTP GET requests.
 * initView finds the views, sets click handlers and then calls initData, which draws a placeholder
 * dot, configures the pager, attaches the list adapter and, when online, sends both requests. The
 * carousel response replaces the image paths, adds image views, rebuilds the dots, and only then
 * attaches the pager adapter and starts auto scrolling. The news response makes its first item the
 * header block and appends the rest to both the adapter and newsLists, which list clicks index
 * into. PosterPageChange keeps index current and moves the highlighted dot.
 */
package com.solsarel.hysmartplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.ABitmap;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.ResKit;
import com.ccw.abase.kit.common.T;
import com.ccw.abase.kit.network.NetworkKit;
import com.ccw.abase.kit.ui.ScreenKit;
import com.solsarel.aj.R;
import com.solsarel.aj.fragment.BaseFragment;
import com.solsarel.hysmartplus.activity.HomeScrollDetailsActivity;
import com.solsarel.hysmartplus.activity.NewsActivity;
import com.solsarel.hysmartplus.activity.NewsDetailsActivity;
import com.solsarel.hysmartplus.adapter.NewsAdapter;
import com.solsarel.aj.adapter.PosterPagerAdapter;
import com.solsarel.hysmartplus.listener.PosterClickListener;
import com.solsarel.hysmartplus.model.HomeImgDetail;
import com.solsarel.hysmartplus.model.HomeListDetail;
import com.solsarel.hysmartplus.model.HomeScrollDetail;
import com.solsarel.hysmartplus.response.HomeListResponse;
import com.solsarel.aj.view.MyDefineListView;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.utils.AutoScrollViewPager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeFragment extends BaseFragment {

	/**
	 * Dot views under the carousel; rebuilt by initPoints and getScrollResult and recoloured by
	 * PosterPageChange, so its order must match the dots in home_points.
	 */
	private List<ImageView> points; // 定义轮播图小点的数组
  	private List<String> posterImage;  // 定义轮播图图片路径数组
	protected PosterPagerAdapter posterPager; //轮播图adapter
    
	private AutoScrollViewPager home_poster_paper;
	private MyDefineListView home_listview_news;
	private LinearLayout home_points; // 轮播图小点的LinearLayout
	protected NewsAdapter newAdapter; // listview的adapter

	/**
	 * Raw pager position from the last onPageSelected, not reduced modulo the dot count; dot
	 * builders take it modulo their count to pick the highlighted dot.
	 */
	private int index = 0; // 图片index
	/**
	 * Holds the same rows as newAdapter, header item excluded, so a list click position selects
	 * the matching element.
	 */
	private LinkedList<HomeListDetail> newsLists; // 首页列表数据
	private TextView txt_morepro;
	/**
	 * When true, the next getListResult clears the adapter and newsLists before appending and sets
	 * this back to false.
	 */
	protected boolean isRefresh = false;
	private ImageView top_img;
	private TextView top_title;
	private TextView top_time;
	private LinearLayout top_layout;
	private TextView title_text;
	/**
	 * First item of the news response; stays null until then, so header clicks do nothing before
	 * data arrives.
	 */
	protected HomeListDetail topDetail;
	private ArrayList<ImageView> imageViewList; // 轮播图ImageView数组
	

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_home;
	}

	@Override
	protected void initView(View rootView) {
		newAdapter = new NewsAdapter(activity);
		posterPager = new PosterPagerAdapter(activity,new PosterPagerAdapter.PosterPicInterface(){

			@Override
			public void onClickPosterPicItem(int postion) {
				// Clicks are ignored until a carousel response has filled the static list; the
				// position is used directly as an index into it.
				if(PosterClickListener.list.size()>0){
					Intent intent = new Intent(activity,HomeScrollDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newModle", PosterClickListener.list.get(postion));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

			@Override
			public void onLongClickPosterPicItem(ImageView img) {
				
			}});
		posterImage = new ArrayList<String>();
		// A single null entry makes initPoints draw exactly one placeholder dot before any
		// carousel data exists.
		posterImage.add(null);
		newsLists = new LinkedList<HomeListDetail>();
		points = new ArrayList<ImageView>();
		title_text = (TextView) rootView.findViewById(R.id.title_text);
		title_text.setText("智慧家居");
		home_poster_paper = (AutoScrollViewPager) rootView
				.findViewById(R.id.home_poster_paper);
		// The pager has no adapter until the carousel request succeeds and attaches posterPager.
		home_poster_paper.setAdapter(null);
		home_listview_news = (MyDefineListView) rootView
				.findViewById(R.id.home_listview_news);
		txt_morepro = (TextView) rootView.findViewById(R.id.txt_morepro);
		txt_morepro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,NewsActivity.class);
				startActivity(intent);
			}
		});
		home_points = (LinearLayout) rootView.findViewById(R.id.home_points);
		top_img = (ImageView) rootView.findViewById(R.id.top_img);
		top_title = (TextView) rootView.findViewById(R.id.top_title);
		top_time = (TextView) rootView.findViewById(R.id.top_time);
		top_layout = (LinearLayout) rootView.findViewById(R.id.top_layout);
		top_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(topDetail != null){
					Intent intent = new Intent(activity,NewsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newModle", topDetail);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		imageViewList = new ArrayList<ImageView>();
		// Must run last, because initData uses the views and lists created above.
		initData();
	}

	public void initData() {
		
		initPoints(); // 生成原始的小点
	    initPoster(); // 初始化轮播图
		// imageViewList is still empty here; getScrollResult later adds the images and calls
		// notifyDataSetChanged on this adapter.
		posterPager.appendList(imageViewList);
		
		home_listview_news.setAdapter(newAdapter);
		home_listview_news.setVerticalScrollBarEnabled(false);	
		loadTransMsg();	
	}
	
	private void loadTransMsg(){
		// Offline, only a toast is shown and neither request is sent; online, both are sent
		// independently, so their callbacks may finish in either order.
		if (!NetworkKit.isConnectingToInternet()) {
			T.ShortToast(getString(R.string.not_network));
		} else {
			getUrlScrollDetailInfo();
			loadUrlNewsDetailInfo();
		}
	}
	
	private void loadUrlNewsDetailInfo() {
		AHttp http = new AHttp();
		// The news request is scoped to the current user by appending the stored uid as a query
		// parameter.
		String surl = "http://api.smarthome.example/wxDev/sellactivity/getSellingActivityTopFive?userid="+GlobalStatic.getUid(activity);
		http.send(HttpRequest.HttpMethod.GET, surl,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							HomeListResponse contentListResponse = new HomeListResponse();
							contentListResponse = JSON.parseObject(responseInfo.result, HomeListResponse.class);
							// Only a response whose msg equals the success text is passed on; any
							// other msg, or an empty body, shows a failure toast.
							if (contentListResponse.getMsg().equals("成功")) {
								getListResult(contentListResponse.getData());
							} else {
								T.ShortToast("数据获取失败！");
							}

						} else {
							T.ShortToast("数据获取失败!");
						}
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
	}
	
	/**
	 * Example: five items make item 0 the header and append items 1 to 4 to the list; one item
	 * fills only the header. Null or empty data returns after the optional refresh clear, leaving
	 * the header unchanged.
	 */
	private void getListResult(List<HomeListDetail> data) {
		if (isRefresh) {
			isRefresh = false;
			newAdapter.clear();
			newsLists.clear();
		}
		if (data == null || data.isEmpty()) {
			return;
		}
		List<HomeListDetail> detList = new ArrayList<HomeListDetail>();
		topDetail = data.get(0);
		for (int i = 1; i < data.size(); i++) 
		{
			detList.add(data.get(i));
		}
		ABitmap aBitmap = new ABitmap();
		aBitmap.display(top_img, data.get(0).getFileRealPath());
		top_time.setText(data.get(0).getCreateDate());
		top_title.setText(data.get(0).getTitle());
		newAdapter.appendList(detList);
		newsLists.addAll(detList);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Before data arrives posterImage holds one entry, so one dot is drawn and highlighted because
	 * 0 % 1 is 0. home_points is emptied first, but points is not cleared here.
	 */
	private void initPoints() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(4, 15, 4, 15);
		home_points.removeAllViews();
		for (int i = 0; i < posterImage.size(); i++) {
			ImageView point = new ImageView(activity);
			if (i == index % posterImage.size()) {
				point.setBackgroundResource(R.drawable.home_feature_point_cur);
			} else {
				point.setBackgroundResource(R.drawable.home_feature_point);
			}

			point.setLayoutParams(lp);
			points.add(point);
			home_points.addView(point);
		}
	}

	private void initPoster() {
		// Carousel height is one third of the screen width, e.g. 360 px on a 1080 px wide screen.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, ScreenKit
						.getScreen(getActivity()).widthPixels / 3);
		
		this.home_poster_paper.setLayoutParams(params);
		// Uses the dot count from initPoints; with the single placeholder dot this requests item
		// 500.
		this.home_poster_paper.setCurrentItem(points.size() * 500);
	    // Auto scroll advances every 4000 ms once started.
	    this.home_poster_paper.setInterval(4000l);
		this.home_poster_paper.setOnPageChangeListener(new PosterPageChange());
		this.home_poster_paper.setSlideBorderMode(1);
		// Pressing stops auto scrolling and moving or lifting restarts it; returning false leaves
		// the touch for the pager to handle as a swipe.
		this.home_poster_paper.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					home_poster_paper.stopAutoScroll();
					break;
				case MotionEvent.ACTION_UP:
					home_poster_paper.startAutoScroll();
					break;
				case MotionEvent.ACTION_MOVE:
					home_poster_paper.startAutoScroll();
					break;
				}
				return false;
			}
		});
		if (home_listview_news != null) {
			home_listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position is used unchanged on newsLists, which relies on it holding the
					// adapter's rows in the same order.
					HomeListDetail newModel = newsLists.get(position);
					
					Intent intent = new Intent(activity,NewsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("newModle", newModel);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
	}

	// 处理轮播图数据，生成图片和小点
	public void getScrollResult(List<HomeImgDetail> data) {
		// An empty list changes nothing. Otherwise the dots and image paths are replaced, but
		// imageViewList is not cleared, so each successful call appends another set of image
		// views.
		if (data.size() > 0) {
			points.clear();
			home_points.removeAllViews();
			
			posterImage.clear();
			ABitmap aBitmap = new ABitmap();
			ResKit resKit = new ResKit();
			for (int i = 0; i < data.size(); i++) {
				posterImage.add(data.get(i).getFileRealPath());
				ImageView img = new ImageView(activity);
				
				aBitmap.configDefaultImage(resKit.getResId("home_img_loading", "drawable"),
						resKit.getResId("home_img_loading", "drawable"));
				// Right after the add, posterImage has i + 1 entries, so i % size is just i, the
				// path added in this pass.
				aBitmap.display(img, posterImage.get(i % posterImage.size()));
				img.setAdjustViewBounds(true);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViewList.add(img);
			}
			// Stored statically so the poster click handler can look up the clicked item by
			// position.
			PosterClickListener.list = data; 
			posterPager.notifyDataSetChanged();

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(4, 15, 4, 15);
			for (int i = 0; i < data.size(); i++) {
				ImageView point = new ImageView(activity);
				// Keeps the highlight consistent with the last selected page, e.g. index 7 with 3
				// items highlights dot 1.
				if (i == index % data.size()) {
					point.setBackgroundResource(R.drawable.home_feature_point_cur);
				} else {
					point.setBackgroundResource(R.drawable.home_feature_point);
				}
				point.setLayoutParams(lp);
				points.add(point);
				home_points.addView(point);
			}

		}
	}

	class PosterPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// All dots are reset first, then one is highlighted. With 3 dots page p lights (p + 1)
			// % 3, so page 500 lights dot 0; with 6 dots it lights (p + 4) % 6, so page 500 gives
			// 504 % 6 = 0; any other count uses p % n.
			index = arg0;
			for (int i = 0; i < points.size(); i++) {
				points.get(i).setBackgroundResource(
						R.drawable.home_feature_point);
			}
			if (points.size() == 3)
				points.get((arg0 + 1) % points.size()).setBackgroundResource(
						R.drawable.home_feature_point_cur);
			else if (points.size() == 6) {
				points.get((arg0 + points.size() - 2) % points.size()).setBackgroundResource(
						R.drawable.home_feature_point_cur);
			}else {
				points.get(arg0 % points.size()).setBackgroundResource(
						R.drawable.home_feature_point_cur);
			}
		}
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
		
	}

	/**
	 * Carousel request; unlike the news request it carries no user id.
	 */
	private void getUrlScrollDetailInfo() {
		AHttp http = new AHttp();
		String surl = "http://api.smarthome.example/wxDev/homepage/getHomePageList";
		http.send(HttpRequest.HttpMethod.GET, surl,new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							HomeScrollDetail contentListResponse = new HomeScrollDetail();
							contentListResponse = JSON.parseObject(responseInfo.result, HomeScrollDetail.class);
							if (contentListResponse.getMsg().equals("成功")) {
								getScrollResult(contentListResponse.getData());
								
								// Attached only after getScrollResult has added the images, then
								// auto scrolling starts at the interval set in initPoster.
								home_poster_paper.setAdapter(posterPager);
								home_poster_paper.startAutoScroll();
							} else {
								T.ShortToast("数据获取失败！");
							}

						} else {
							T.ShortToast("数据获取失败!");
						}
						
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
}
}
