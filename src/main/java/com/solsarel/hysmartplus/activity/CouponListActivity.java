/*
 * Lists the signed-in user's coupons and opens a web page for the tapped one. initView binds the
 * views, attaches a CouponAdapter, shows a progress dialog and calls getData. getData's success
 * path feeds getResult, which appends the rows to couponList and the adapter together. A tapped
 * row with a QR code URL opens WebViewActivity directly. Otherwise the URL is requested first and
 * then opened, but it is not stored on the row. onResume sets isRefresh so that the next list
 * result replaces the rows.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.LibNewActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.adapter.CouponAdapter;
import com.solsarel.aj.model.CouponInfo;
import com.solsarel.aj.response.CouponDetailResponse;
import com.solsarel.aj.response.CouponResponse;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 优惠券--列表
 */
public class CouponListActivity extends LibNewActivity{

	private TextView title_text,left_text;
	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_coupon_list;
	}
	
	private ListView coupon_list;
	
	private CouponAdapter couponAdapter;
	
	@Override
	public void callback(int funId, int errCode, Object object) {
	}
	private String index="";
	/**
	 * Set by onResume. getResult checks it, clears both couponList and the adapter once, and then
	 * resets it.
	 */
	private boolean isRefresh=false;
    /**
     * Holds the same rows, in the same order, as the adapter, so a clicked position indexes it
     * directly.
     */
    private List<CouponInfo> couponList=new ArrayList<CouponInfo>();
	@Override
	protected void initView() {
		initWidget();
		
		title_text.setText(R.string.coupon_title);
		
		couponAdapter=new CouponAdapter(this);
		coupon_list.setAdapter(couponAdapter);
		
		// Every branch of getData's callback closes this dialog.
		showProgressDialog("请等待！");
		//这里传过来未用
		index =getInActivityStrValue();
		
		getData();
				
		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CouponInfo icouponInfo=couponList.get(position);
				//判断在list中的url是否为空，为空则去请求二维码；否则直接跳转
				if(StringUtils.isEmpty(icouponInfo.getQrcodeUrl())){
					// No position is passed here, so the fetched URL is never written back. Each
					// tap on such a row sends a new request.
					getCouponDetail(icouponInfo.getCardId());
				} else {
					String url=icouponInfo.getQrcodeUrl();
					Intent intent = new Intent(CouponListActivity.this, WebViewActivity.class);
					intent.putExtra("title", getResources().getString(R.string.discount_enjoy));
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
			// Posts a request of type APP00020 with the user id and the card id in the "content"
			// body field, and passes the re-serialised data to getResultDetail.
			private  void getCouponDetail(String cardId) {
				long uid = GlobalStatic.getUid(context);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", uid);
				map.put("cardId", cardId);	
				String jsonStr = HttpTools.getRequestJson(map, "APP00020","Android");// 生成json
				Log.i("ReqJson", jsonStr);
				RequestParams params = new RequestParams();				
				params.addBodyParameter("content", jsonStr);// 添加参数
				AHttp http = new AHttp();
				String url = "https://www.api-host.example/erp/app/api";			
				http.send(HttpRequest.HttpMethod.POST,url, params,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								if (!StringUtils.isEmpty(responseInfo.result)) {
									Response response = new Response();
									Log.i("requstSuc,reply: ", responseInfo.result);
									response = JSON.parseObject(responseInfo.result,Response.class);
									// A succflag of 1 means success. Any other value shows the
									// header's error message as a toast.
									if (response.getHeader().getSuccflag() == 1) {
										cancelProgressDialog();
										getResultDetail(JSON.toJSONString(response.getData()));
									} else {
										cancelProgressDialog();
										MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
									}
								} else {
									cancelProgressDialog();
								}
							}
							// An empty string or a null parse result opens nothing. Otherwise the
							// QR code URL is opened in WebViewActivity under the discount title.
							private void getResultDetail(String jsonString) {
								if (!StringUtils.isEmpty(jsonString)) {
									CouponDetailResponse couponDetailResponse=new CouponDetailResponse();
									couponDetailResponse = JSON.parseObject(jsonString,CouponDetailResponse.class);
									if(couponDetailResponse==null){}
									else{
										String url=couponDetailResponse.getQrcodeUrl();
										Intent intent = new Intent(CouponListActivity.this, WebViewActivity.class);
										intent.putExtra("title", getResources().getString(R.string.discount_enjoy));
										intent.putExtra("url", url);
										startActivity(intent);
									}
								}	
							}
							@Override
							public void onFailure(HttpException error, String msg) {
								Log.i("requstError,reply: ", msg);							
								cancelProgressDialog();
							}
						});
			}
		});
	}
	private void initWidget() {
		title_text=(TextView) findViewById(R.id.title_text);
		left_text=(TextView) findViewById(R.id.left_text);
		// The activity handles clicks itself, and onClick closes the screen for left_text.
		left_text.setOnClickListener(this);
		
		coupon_list=(ListView) findViewById(R.id.coupon_list);
	}
	
	/**
	 * Fetches the list with request type APP00019 for the uid currently stored in GlobalStatic.
	 */
	private void getData() {
		long uid = GlobalStatic.getUid(context);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", uid);
		
		String jsonStr = HttpTools.getRequestJson(map, "APP00019","Android");// 生成json
		Log.i("ReqJson", jsonStr);
		RequestParams params = new RequestParams();	
		params.addBodyParameter("content", jsonStr);// 添加参数
		AHttp http = new AHttp();
		String url = "https://www.api-host.example/erp/app/api";		
		http.send(HttpRequest.HttpMethod.POST,url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response response = new Response();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,Response.class);					
							if (response.getHeader().getSuccflag() == 1) {
								cancelProgressDialog();
								// The data object is serialised back to JSON so that getResult can
								// parse it as a CouponResponse.
								getResult(JSON.toJSONString(response.getData()));
							} else {
								cancelProgressDialog();
								MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
							}
						} else {
							cancelProgressDialog();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstError,reply: ", msg);							
						cancelProgressDialog();
					}
				});
	}
	
	/**
	 * Empty input is ignored. For example, 4 rows on screen and a 3-row response give 3 rows if
	 * isRefresh is set and 7 rows if it is not.
	 */
	protected void getResult(String ResponseData) {
		if (!StringUtils.isEmpty(ResponseData)) {
			CouponResponse couponResponse=new CouponResponse();
			couponResponse = JSON.parseObject(ResponseData,CouponResponse.class);

			if(isRefresh){
				isRefresh=false;
				couponAdapter.clearData();
				couponList.clear();
			}
			List<CouponInfo> list=couponResponse.getList();
			// The rows are added to couponList and the adapter in one step, so their indices stay
			// matched.
			couponList.addAll(list);
			couponAdapter.modifyData(list);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text: {//返回
			finish();
		}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Marks that the next list result should replace, not extend, the rows already shown.
		isRefresh=true;
	}
}
