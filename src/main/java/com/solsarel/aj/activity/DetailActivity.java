/*
 * Shows one goods item from a points store. It reads the item and a khdm value from the launching
 * intent, posts a detail request, and fills the title, type, integral, stock, dates, an HTML
 * description and an image pager from the reply. The add-to-cart and buy buttons both open a
 * BabyPopWindow and record in isClickBuy which one was pressed. The popup calls add2Cart with a
 * quantity; on a success flag the buy path opens VerifyOrderActivity with a one-item list, while
 * the cart path only shows a toast. mGoodsInfo and imageUrl are shared state that getResult
 * replaces and that the pager and popup callbacks read.
 */
package com.solsarel.aj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.fragment.DetailBannerItemFragment;
import com.solsarel.aj.model.CartItem;
import com.solsarel.aj.model.GoodsItem;
import com.solsarel.aj.response.GoodsDetail;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.BabyPopWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the popup's callback interface and the click listener, so this activity handles
 * its buttons and the quantity popup itself.
 */
public class DetailActivity extends FragmentActivity implements
	BabyPopWindow.OnItemClickListener,View.OnClickListener{
	
    private ViewPager mPager;
	private TextView mTvCount;
	private Button add_to_cart,btn_buy;
	private ImageView img_back;
	private LinearLayout back_linear;
	private TextView tv_price,tv_all_page;
	private GoodsItem mGoodsInfo;
	private ProgressBar progressBar1; 
	private WebView wb_detail;
	private TextView goodsType,goodsQty,goodsBegin,goodsEnd,tvTitle;
    private BabyPopWindow popWindow;
    private LinearLayout all_choice_layout;
    private TextView mTvInCartNum;
    private RelativeLayout goto_cart; 
    /**
     * Image URLs split from the detail reply; null until getResult runs, and both the pager
     * adapter and getImgUrl index into it.
     */
    private String[] imageUrl;
    /**
     * Taken from the intent and copied into each CartItem built for the buy path.
     */
    private String khdm;
    /**
     * Read from the intent's goods item before the detail reply replaces mGoodsInfo, and used as
     * the cart item image.
     */
    private String iconUrl;
	
    /**
     * True when the buy button opened the popup, false for add-to-cart; add2Cart reads it in its
     * success callback to choose between the order screen and a toast.
     */
    boolean isClickBuy=false;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Views must be bound before initView, because getGoodsInfo shows progressBar1 straight
		// away.
		initWidget();		
		initView();
		
        popWindow = new BabyPopWindow(this);
        popWindow.setOnItemClickListener(this);
		
	}
	//提交兑换码，成功后提示并关闭页面
    private void submitData(String code) {
  		Map<String, Object> requestMap = new HashMap<String, Object>();
  		requestMap.put("uid", GlobalStatic.getUid(this));
  		requestMap.put("code", code);
  		// HttpTools wraps the map into a JSON body with a request code and platform tag; it is
  		// sent as the single form field content.
  		String ReqJson=HttpTools.getRequestJson(requestMap, "APP00016", "Android");
  		Log.i("ReqJson", ReqJson);
  		final FormBody formBody = new FormBody.Builder()
			.add("content", ReqJson)
			.build();
		final Request request = new Request.Builder().url("http://api.example/erp/app/api").post(formBody).build();	
		final OkHttpClient okHttpClient = new OkHttpClient();
		final Call call = okHttpClient.newCall(request);
		// OkHttp runs these callbacks on a background thread, so every UI step below is posted
		// with runOnUiThread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A null or empty exception message is logged as an empty string; the user gets no
				// message on failure.
				String errMsg=StringUtils.isEmpty(e.getMessage())?"":e.getMessage();
				Log.i("login failed", errMsg);
			}
	
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					JSONObject jsonObj = new JSONObject(response.body().string());
					Log.i("FUNLIST", jsonObj.toString());
					// The header is read as a string and parsed again to reach succflag, which is
					// compared as the text 1.
					String header=jsonObj.getString("header"); 
					JSONObject jsonHead = new JSONObject(header);
					String flag = jsonHead.getString("succflag");
						if (flag.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											DetailActivity.this);
									builder.setMessage("兑换成功！");
									builder.setTitle("提示");
									// Not cancelable, so the OK button, which closes the activity,
									// is the only way out of the dialog.
									builder.setCancelable(false);
									builder.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											finish();
										}
									});
									builder.create().show();
									}

							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										// errorMsg is read from the header only when the toast
										// runs; a missing key just prints a stack trace.
										MyToastUtil.toastShortShow(DetailActivity.this, jsonHead.getString("errorMsg"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							});
						}
				} catch (JSONException e2) {
					// A malformed reply is only printed; no message reaches the user.
					e2.printStackTrace();
				}
			}
		});
	}
	private void initWidget(){
		mPager = (ViewPager) findViewById(R.id.pager);
		tvTitle=(TextView) findViewById(R.id.tv_title);
		mTvCount = (TextView) findViewById(R.id.tv_count_page);
		add_to_cart=(Button) findViewById(R.id.btn_add_to_cart);
		btn_buy=(Button) findViewById(R.id.btn_buy);
		goto_cart=(RelativeLayout) findViewById(R.id.btn_goto_cart);
		img_back=(ImageView) findViewById(R.id.img_back);
		back_linear=(LinearLayout) findViewById(R.id.back_linear);
		tv_price=(TextView) findViewById(R.id.tv_price);
		tv_all_page=(TextView) findViewById(R.id.tv_all_page);
		wb_detail=(WebView) findViewById(R.id.wb_detail);
	    goodsType=(TextView) findViewById(R.id.goodsType);
	    goodsQty=(TextView)findViewById(R.id.goodsQty);
	    goodsBegin=(TextView)findViewById(R.id.goodsBegin);
	    goodsEnd=(TextView)findViewById(R.id.goodsEnd);
	    progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
	    all_choice_layout=(LinearLayout)findViewById(R.id.all_choice_layout);
        // The back image is bound but gets no listener; back taps are handled on back_linear.
        btn_buy.setOnClickListener(this);
        add_to_cart.setOnClickListener(this);
        goto_cart.setOnClickListener(this);
        back_linear.setOnClickListener(this);
		
	}
	/**
	 * Opens the cart web page for the current uid in WebViewActivity and closes this screen.
	 */
	private void gotoHomePage() {
		String url = "http://mall.example/mall/work/buycar.html?userid="
				+ GlobalStatic.getUid(this);
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("title", "购物车");
		i.putExtra("url", url);
		i.putExtra("flag", "close");
		startActivity(i);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goto_cart:
			gotoHomePage();
			break;
		case R.id.back_linear:
			finish();
			break;
		case R.id.btn_add_to_cart:
			isClickBuy=false;
	        // Type 0 shows all_choice_layout behind the popup; destroyPopWindow hides it again
	        // with type 1.
	        setBackgroundBlack( all_choice_layout, 0);
	        popWindow.showAsDropDown(v);
			break;
		case R.id.btn_buy:
			isClickBuy=true;
	        setBackgroundBlack( all_choice_layout, 0);
	        popWindow.showAsDropDown(v);
			break;
		}
	}

	@Override
	public void add2Cart(String num) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
  		requestMap.put("uid", GlobalStatic.getUid(this));
  		requestMap.put("goodsId", mGoodsInfo.getGoodsId());
  		requestMap.put("qty", num);
  		String ReqJson=HttpTools.getRequestJson(requestMap, "APP00013", "Android");
  		Log.i("ReqJson", ReqJson);
  		final RequestParams params = new RequestParams();
  	    params.addBodyParameter("content", ReqJson);
  	    new AHttp().send(HttpRequest.HttpMethod.POST, "http://api.example/erp/app/api", params,
  				new RequestCallBack<String>() {
  			@Override
  			public void onSuccess(ResponseInfo<String> responseInfo) {
  				if (!StringUtils.isEmpty(responseInfo.result)) {
  					com.solsarel.aj.model.response.Response<String> rsp=new com.solsarel.aj.model.response.Response<String>();
  					Log.i("requstSuc,reply: ", responseInfo.result);
  					rsp = JSON.parseObject(responseInfo.result,
  							com.solsarel.aj.model.response.Response.class);
  					// succflag 1 means success, and any other value shows the server's errorMsg.
  					// An empty reply body is ignored with no feedback.
  					if(rsp.getHeader().getSuccflag()==1){
  						if(isClickBuy){
  							List<CartItem> data=new ArrayList<CartItem>();
	  						// The cart item is rebuilt locally from mGoodsInfo and the quantity,
	  						// not from the reply.
	  						data.add(getCartItem(num));
	  						Intent intent = new Intent(DetailActivity.this,
	  								VerifyOrderActivity.class);
	  						Bundle bundle = new Bundle();
	  						bundle.putSerializable("cartItem",
	  								(Serializable) data);
	  						intent.putExtras(bundle);
	  						startActivity(intent);
  						}else{
  							MyToastUtil.toastShortShow(DetailActivity.this, "已添加至购物车！");
  						}
  						
  					}else{
  						MyToastUtil.toastShortShow(DetailActivity.this, rsp.getHeader().getErrorMsg());
  					}
  				}
  	          }
  	        @Override
  			public void onFailure(HttpException error, String msg) {
  	          Log.i("requstErr,reply: ",msg);
  	          }
	  
  		});
	}
	protected CartItem getCartItem(String num) {
		CartItem item=new CartItem();
		item.setGoodsId(mGoodsInfo.getGoodsId());
		item.setGoodsName(mGoodsInfo.getGoodsName());
		item.setGoodsType(mGoodsInfo.getGoodsType());
		item.setImageUrl(iconUrl);
		// Integral and quantity are parsed from strings, and a non-numeric value throws
		// NumberFormatException. Example: integral 150 and num 2 give an integralTotal of 300.
		int itm_integral=Integer.parseInt(mGoodsInfo.getIntegral());
		item.setIntegral(itm_integral);
		int  itm_qty=Integer.parseInt(num);
		item.setQty(itm_qty);
		item.setIntegralTotal(itm_integral*itm_qty);
		item.setKhdm(khdm);
		item.setUserid(""+GlobalStatic.getUid(this));
		return item;
	}
	protected void initView() {
		Intent intent=this.getIntent();
		// The goods item must be in the intent, since iconUrl and the request's goodsId are read
		// from it before any reply arrives.
		mGoodsInfo=(GoodsItem) intent.getSerializableExtra("goodsinfo_to_detail");
		khdm=intent.getStringExtra("khdm");
		iconUrl=mGoodsInfo.getImageUrl();
		getGoodsInfo("http://api.example/erp/app/api");
	}
	private void getGoodsInfo(String URL) {
		Map<String, Object> requestMap = new HashMap<String, Object>();
  		    requestMap.put("goodsId",mGoodsInfo.getGoodsId());
  		    // Shown here, then hidden in getResult or in the failure callback.
  		    progressBar1.setVisibility(View.VISIBLE);
  			String ReqJson = HttpTools.getRequestJson(
  					requestMap, "APP00011",
  					"Android");
  			Log.i("ReqJson", ReqJson);
  	  		final RequestParams params = new RequestParams();
  	  	    params.addBodyParameter("content", ReqJson);
  	    new AHttp().send(HttpRequest.HttpMethod.POST, URL, params,
  				new RequestCallBack<String>() {
  			@Override
  			public void onSuccess(ResponseInfo<String> responseInfo) {
  				if (!StringUtils.isEmpty(responseInfo.result)) {
  					com.solsarel.aj.model.response.Response<GoodsDetail> rsp=new com.solsarel.aj.model.response.Response<GoodsDetail>();
  					Log.i("requstSuc,reply: ", responseInfo.result);
  					rsp = JSON.parseObject(responseInfo.result,
  							com.solsarel.aj.model.response.Response.class);
  					if(rsp.getHeader().getSuccflag()==1){
  						// The data part is turned back into a JSON string so getResult can parse
  						// it as GoodsDetail.
  						getResult(JSON.toJSONString(rsp.getData()));
  					}else{
  						MyToastUtil.toastShortShow(DetailActivity.this, rsp.getHeader().getErrorMsg());
  					}
  				}
  	          }
  	        @Override
  			public void onFailure(HttpException error, String msg) {
  	          Log.i("requstErr,reply: ",msg);
  	          progressBar1.setVisibility(View.GONE);
  	          MyToastUtil.toastShortShow(DetailActivity.this, "网络请求失败，请稍后重试");
  	          }
	  
  		});
		
	}
	protected void getResult(String string) {
		
		GoodsDetail chargeDetail = new GoodsDetail();
		// The description is loaded as HTML with no base URL, so relative links inside it have
		// nothing to resolve against.
		chargeDetail = JSON.parseObject(string,GoodsDetail.class);
		if(chargeDetail!=null){
			wb_detail.loadDataWithBaseURL(null, chargeDetail.getGoods().getExplains() , "text/html", "utf-8", null);
			// Images arrive as one semicolon-separated string. For example, a.jpg;b.jpg gives two
			// pages, and tv_all_page shows /2.
			imageUrl=chargeDetail.getGoods().getImageUrl().split(";");
			tvTitle.setText(chargeDetail.getGoods().getGoodsName());
			goodsType.setText(chargeDetail.getGoods().getGoodsType());
			tv_price.setText(chargeDetail.getGoods().getIntegral());
			goodsQty.setText(chargeDetail.getGoods().getQty());
			String beginDateStr=chargeDetail.getGoods().getBeginDate();
			String endDateStr=chargeDetail.getGoods().getEndDate();
			tv_all_page.setText("/"+imageUrl.length);
			// An empty date leaves the view's existing text untouched.
			if(StringUtils.isEmpty(beginDateStr)){
				
			}else{
				goodsBegin.setText(beginDateStr);
			}
			if(StringUtils.isEmpty(endDateStr)){
				
			}else{
				goodsEnd.setText(endDateStr);
			}
			// The pager is built only after imageUrl is set, because the adapter reads its length
			// and entries.
			initPager();
			// From here mGoodsInfo holds the reply's goods, so later cart items and popup
			// callbacks use the server's integral and qty instead of the intent's.
			mGoodsInfo=chargeDetail.getGoods();
		}
		progressBar1.setVisibility(View.GONE);
	}
	private void initPager() {
	        mPager = (ViewPager) findViewById(R.id.pager);
	        FragmentManager fragmentManager = getSupportFragmentManager();
	        MyPagerAdapter pagerAdapter = new MyPagerAdapter(fragmentManager);
	        mPager.setAdapter(pagerAdapter);
	        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	            @Override
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	            }

	            @Override
	            public void onPageSelected(int position) {
	                // Positions are zero-based, so the first page shows 1 beside the /total label.
	                mTvCount.setText("" + (position + 1));
	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	            }
	        });
	    }
	/**
	 * Creates one DetailBannerItemFragment per image URL; the state adapter may drop off-screen
	 * fragments and recreate them later through getItem.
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
	/**
	 * Only types 0 and 1 have an effect; any other value leaves the view's visibility as it is.
	 */
	public void setBackgroundBlack(View v, int type) {
	        switch (type) {
	            case 0:
	                v.setVisibility(View.VISIBLE);
	                break;
	            case 1:
	                v.setVisibility(View.GONE);
	                break;
	        }
	    }

	    @Override
	    public void destroyPopWindow() {
	        // Runs when the popup closes and hides the layout that onClick made visible.
	        setBackgroundBlack( all_choice_layout, 1);
	    }
        @Override 
        public void onClickOKPop(){
        	
        }
	    
        @Override
        public String getTotalNum() {
            // Stock quantity for the popup, given as text from the current goods item.
            return mGoodsInfo.getQty();
        }
        @Override 
        public String getImgUrl(){
        	// Reads index 0 of the array built by getResult, so it depends on the detail reply
        	// having been handled.
        	return imageUrl[0];
        }
		@Override
		public String getIntegral() {
			// Integral of the current goods item, which is the intent's value until the detail
			// reply replaces it.
			return mGoodsInfo.getIntegral();
		}

	

}
