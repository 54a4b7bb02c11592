/*
 * Shows one goods item in detail and lets the user add it to the cart or buy it. The GoodsItem and
 * "khmc" extras from the launching intent start an APP00011 request, and its reply fills the
 * title, type, price, stock, dates, an HTML description and an image pager built from a
 * semicolon-separated URL list. Both action buttons open the same BabyPopWindow. Its add2Cart
 * callback posts an APP00013 request, and isClickBuy, set when the popup opened, decides whether
 * success opens VerifyOrderActivity or only shows a toast. The fetched goods replace mGoodsInfo,
 * and imageUrl stays null until that reply arrives.
 */
package com.solsarel.hysmartplus.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.fragment.DetailBannerItemFragment;
import com.solsarel.hysmartplus.model.CartItem;
import com.solsarel.hysmartplus.model.GoodsItem;
import com.solsarel.hysmartplus.response.GoodsDetail;
import com.solsarel.hysmartplus.view.BabyPopWindow;
import com.solsarel.model.response.Response;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the popup's listener, so the popup calls add2Cart, destroyPopWindow and the getters back
 * on this activity to read stock, price and the first image.
 */
@SuppressLint("NewApi") public class DetailActivity extends FragmentActivity implements View.OnClickListener, BabyPopWindow.OnItemClickListener {

	private ViewPager mPager;
	private TextView mTvCount;
	private Button add_to_cart,btn_buy;
	private String iconUrl;
	private RelativeLayout goto_cart;
	private ImageView   img_back;	
	private LinearLayout back_linear;
	
	/**
	 * Holds the image URLs split from the fetched goods; its length is the pager's page count.
	 */
	private String[] imageUrl;

	private TextView  tv_price,tv_all_page;
	
	private WebView wb_detail;
	private TextView tvTitle,goodsQty,goodsType,goodsBegin,goodsEnd;
	private TextView mTvInCartNum;
	private ProgressBar progressBar1;
	private GoodsItem mGoodsInfo;
	private LinearLayout all_choice_layout;
	private BabyPopWindow popWindow;
	/**
	 * Records which button opened the popup, because the popup reports back through the shared
	 * add2Cart callback without saying which button was used.
	 */
	boolean isClickBuy = false;
	/**
	 * Customer name taken from the intent and copied into each CartItem built here.
	 */
	private String  khmc;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_detail);
		
		// Views must be looked up before initView starts the detail request, since that request's
		// callback writes into them.
		initWidget();
		initView();
		popWindow = new BabyPopWindow(DetailActivity.this);
		popWindow.setOnItemClickListener(DetailActivity.this);
	}
	
	@SuppressWarnings("unused")
	private void submitData(String id){
		String url = "http://www.shop.example/erp/app/api";
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(DetailActivity.this));
		data.put("code", id);
		// The map, service code and platform go into one JSON string, which is sent as the form
		// field "content", as in the other requests here.
		String requestData = HttpTools.getRequestJson(data, "APP00016", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!StringUtils.isEmpty(responseInfo.result))
				{
				Response response = new Response();
				Log.i("requstSuc,reply: ", responseInfo.result);
				response = JSON.parseObject(responseInfo.result, Response.class);
					// A succflag of 1 counts as success; any other value shows the header's error
					// message as a toast.
					if(response.getHeader().getSuccflag()==1){
						AlertDialog.Builder ab = new AlertDialog.Builder(DetailActivity.this);
						ab.setMessage("兑换成功！");
						ab.setTitle("提示");
						ab.setCancelable(false);
						ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								DetailActivity.this.finish();
							}
						});
						
						AlertDialog alert = ab.create();
						alert.show();
					}else {
						MyToastUtil.toastShortShow(DetailActivity.this, response.getHeader().getErrorMsg());
						}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstErr,reply: ", msg);
			}
		});
	}
	
	private void initWidget(){
		mPager = (ViewPager)findViewById(R.id.pager);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mTvCount = (TextView) findViewById(R.id.tv_count_page);
		add_to_cart = (Button) findViewById(R.id.btn_add_to_cart);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		goto_cart = (RelativeLayout) findViewById(R.id.btn_goto_cart);
		img_back = (ImageView) findViewById(R.id.img_back);
		back_linear = (LinearLayout) findViewById(R.id.back_linear);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_all_page=(TextView)findViewById(R.id.tv_all_page);
		wb_detail = (WebView) findViewById(R.id.wb_detail);
		goodsType = (TextView) findViewById(R.id.goodsType);
		goodsQty = (TextView) findViewById(R.id.goodsQty);
		goodsBegin = (TextView) findViewById(R.id.goodsBegin);
		goodsEnd = (TextView) findViewById(R.id.goodsEnd);
		progressBar1 = (ProgressBar)findViewById(R.id.progressBar1);
		all_choice_layout = (LinearLayout) findViewById(R.id.all_choice_layout);

		btn_buy.setOnClickListener(this);
		add_to_cart.setOnClickListener(this);
		goto_cart.setOnClickListener(this);
		back_linear.setOnClickListener(this);
	}
	
	private void gotoHomePage(){
			// finish() takes this screen off the back stack, so Back from the cart does not return
			// here.
			startActivity(new Intent(this, CartActivity.class));
			finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_linear:
			finish();
			break;
		case R.id.btn_goto_cart:
			gotoHomePage();
			break;
		case R.id.btn_add_to_cart:
				// The flag must be set before the popup shows, because add2Cart reads it later
				// when the reply arrives.
				isClickBuy = false;
				// Passing 0 shows all_choice_layout while the popup is open; destroyPopWindow
				// hides it again with 1.
				setBackgroundBlack(all_choice_layout, 0);
				popWindow.showAsDropDown(v);
			break;
		case R.id.btn_buy:
				isClickBuy = true;
				setBackgroundBlack(all_choice_layout, 0);
				popWindow.showAsDropDown(v);
			break;

		default:
			break;
		}
	}

	@Override
	public void add2Cart(String qty) {
		String url = "http://www.shop.example/erp/app/api";
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(DetailActivity.this));
		data.put("goodsId", mGoodsInfo.getGoodsId());
		data.put("qty", qty);
		String requestData = HttpTools.getRequestJson(data, "APP00013", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!StringUtils.isEmpty(responseInfo.result))
				{
				Response response = new Response();
				Log.i("requstSuc,reply: ", responseInfo.result);
				response = JSON.parseObject(responseInfo.result, Response.class);
					if(response.getHeader().getSuccflag()==1){
						if(isClickBuy){
							// For a purchase, a one-item list goes to VerifyOrderActivity under
							// the "cartItem" key. The ArrayList is Serializable, so it fits in the
							// Bundle.
							List<CartItem> toCartItems = new ArrayList<CartItem>();
							toCartItems.add(getCartItem(qty));
							Intent intent = new Intent(DetailActivity.this, VerifyOrderActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("cartItem",(Serializable)toCartItems);
							intent.putExtras(mBundle);
							startActivity(intent);
						}else {
							MyToastUtil.toastShortShow(DetailActivity.this, "已添加至购物车！");
						}
					}else {
						MyToastUtil.toastShortShow(DetailActivity.this, response.getHeader().getErrorMsg());
						}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstErr,reply: ", msg);
			}
		});
	}
	
	/**
	 * Builds the line passed to order verification. Integral and qty are parsed as ints and
	 * multiplied, so integral "50" and qty "3" give an integral total of 150. The image is iconUrl
	 * from the intent's GoodsItem, and the user id becomes a string by concatenation.
	 */
	protected CartItem getCartItem(String qty) {
		CartItem cartItem = new CartItem();
		cartItem.setGoodsId(mGoodsInfo.getGoodsId());
		cartItem.setGoodsName(mGoodsInfo.getGoodsName());
		cartItem.setGoodsType(mGoodsInfo.getGoodsType());
		cartItem.setImageUrl(iconUrl);
		int integral = Integer.parseInt(mGoodsInfo.getIntegral());
		cartItem.setIntegral(integral);
		int iqty = Integer.parseInt(qty);
		cartItem.setQty(iqty);
		cartItem.setIntegralTotal(integral * iqty);
		cartItem.setKhdm(mGoodsInfo.getKhdm());
		cartItem.setKhmc(khmc);
		cartItem.setUserid(	""	+GlobalStatic.getUid(DetailActivity.this));
		return cartItem;
	}

	protected void initView() {
		Intent intent = getIntent();
		mGoodsInfo = (GoodsItem) intent.getSerializableExtra("goodsinfo_to_detail");
		khmc = intent.getStringExtra("khmc");
		// iconUrl is kept from the goods passed in, before getResult replaces mGoodsInfo.
		iconUrl = mGoodsInfo.getImageUrl();
		getGoodsInfo("http://www.shop.example/erp/app/api");
	}

	private void getGoodsInfo(String url) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("goodsId", mGoodsInfo.getGoodsId());
		String requestData = HttpTools.getRequestJson(data, "APP00011", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (!StringUtils.isEmpty(responseInfo.result))
				{
				Response response = new Response();
				Log.i("requstSuc,reply: ", responseInfo.result);
				response = JSON.parseObject(responseInfo.result, Response.class);
					if(response.getHeader().getSuccflag()==1){
						// The reply's data is turned back into a JSON string so getResult can
						// parse it as a GoodsDetail.
						getResult(JSON.toJSONString(response.getData()));
					}else {
						MyToastUtil.toastShortShow(DetailActivity.this, response.getHeader().getErrorMsg());
						}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstErr,reply: ", msg);
			}
		});
	}

	protected void getResult(String dataInfo) {
		GoodsDetail goodsDetail = new GoodsDetail();
		goodsDetail =JSON.parseObject(dataInfo,GoodsDetail.class);
		if(goodsDetail!=null){
        // The description is HTML text loaded with no base URL, so it is shown as given.
        wb_detail.loadDataWithBaseURL(null, goodsDetail.getGoods().getExplains(), "text/html", "utf-8", null);
		// For example, "a.jpg;b.jpg" gives two pages and tv_all_page shows "/2". String.split
		// drops trailing empty strings, so "a.jpg;b.jpg;" also gives two.
		imageUrl = goodsDetail.getGoods().getImageUrl().split(";");
		tvTitle.setText(goodsDetail.getGoods().getGoodsName());
		goodsType.setText(goodsDetail.getGoods().getGoodsType());
		tv_price.setText(goodsDetail.getGoods().getIntegral());
		goodsQty.setText(goodsDetail.getGoods().getQty());
		String begin = goodsDetail.getGoods().getBeginDate();
		String end = goodsDetail.getGoods().getEndDate();
		tv_all_page.setText("/"+imageUrl.length);
		if(!StringUtils.isEmpty(begin))goodsBegin.setText(begin);
		if(!StringUtils.isEmpty(end))goodsEnd.setText(end);
		// The pager is built only here, after imageUrl is set, because the adapter's getCount and
		// getItem read it.
		initPager();


		// From here on, add2Cart, getCartItem and the popup getters use the server's goods data
		// instead of the intent's.
		mGoodsInfo = goodsDetail.getGoods();
		}
		
	}
	private void initPager() {
        mPager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm);
        mPager.setAdapter(adapter);
        
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                // Positions start at 0 and the display starts at 1. Page 0 shows "1", which reads
                // "1/2" next to tv_all_page.
                mTvCount.setText(""  + (position + 1) );
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        // The progress bar is hidden only once the pager has an adapter, so it stays visible if
        // the request fails.
        progressBar1.setVisibility(View.GONE);
    }
	
	@Override
	public void onClickOKPop() {
		if(isClickBuy){
			
		}else {
			
		}
	}
	
	/**
	 * A value of 0 makes the view visible, 1 hides it with GONE, and any other value leaves it
	 * unchanged.
	 */
	public void setBackgroundBlack(View view,int what){
		switch (what) {
		case 0:
			view.setVisibility(View.VISIBLE);
			break;
		case 1:
			view.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void destroyPopWindow() {
		// Called by the popup when it goes away, undoing the setBackgroundBlack(…, 0) call made in
		// onClick.
		setBackgroundBlack(all_choice_layout, 1);
	}
	
	/**
	 * Creates a new DetailBannerItemFragment for each page, giving it that page's URL and index. A
	 * state adapter can drop fragments for pages that are off screen and create them again later.
	 */
	class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			DetailBannerItemFragment fragment = new DetailBannerItemFragment();
			fragment.setResId(imageUrl[position]);
			fragment.setPosition(position);
			return fragment;
		}
		@Override
		public int getCount() {
			return imageUrl.length;
		}
	}
	
	@Override
	public String getTotalNum() {
		// After the detail has loaded, this is the server's stock figure as text, shown by the
		// popup.
		return mGoodsInfo.getQty();
	}
	@Override
	public String getImgUrl() {
		// Gives the popup the first pager image. imageUrl is set only after getResult has run.
		return imageUrl[0];
	}
	@Override
	public String getIntegral() {
		// Gives the popup the price in integral as the text from mGoodsInfo; getCartItem parses
		// the same value as an int.
		return mGoodsInfo.getIntegral();
	}
	
}
