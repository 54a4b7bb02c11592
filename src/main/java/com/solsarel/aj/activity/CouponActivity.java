/*
 * Lists the coupons for the user id stored in GlobalStatic and opens one when its row is tapped.
 * initView wires the views, shows a progress dialog and calls getData, which posts a JSON body
 * built by HttpTools to the server. On success the reply's data goes to getResult, which appends
 * the parsed CouponInfo items to couponList and the adapter. A tapped row that already has a QR
 * code URL opens CouponDetailActivity directly. A row without one triggers a detail request; its
 * result stores the URL on that row and opens WebViewActivity. The isRefresh flag, set in
 * onResume, makes the next getResult replace the list instead of extending it.
 */
package com.solsarel.aj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.adapter.CouponAdapter;
import com.solsarel.aj.model.CouponInfo;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.response.CouponDetailResponse;
import com.solsarel.aj.response.CouponResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponActivity extends LibNewActivity {
	
	/**
	 * 顶部返回按钮
	 */
	private ImageButton back_btn;	
	private TextView title_text;
	
	
	private ListView coupon_list;	
	private String index = "";	
	/**
	 * Set on every resume; the next successful list load clears the adapter and couponList before
	 * adding rows, then sets it back to false.
	 */
	private boolean isRefresh = false;

	private CouponAdapter couponAdapter;
	/**
	 * Holds the loaded coupons in the same order they were handed to the adapter; row clicks read
	 * it by position, so it must be filled and cleared together with couponAdapter.
	 */
	private List<CouponInfo> couponList = new ArrayList<CouponInfo>();	

	/**
	 * Opens CouponDetailActivity with the coupon's fields as extras; the screen title is always
	 * the tab_item_gift string, the coupon's own title travels as "titlei", and flag is always
	 * "yh".
	 */
	public void gotoWebAct(String url, String title, String description, String typeName,String khmc) {
		Intent intent = new Intent(CouponActivity.this, CouponDetailActivity.class);
		intent.putExtra("title", getResources().getString(R.string.tab_item_gift));
		intent.putExtra("url", url);
		intent.putExtra("typeName", typeName);
		intent.putExtra("description", description);
		intent.putExtra("titlei", title);
		intent.putExtra("khmc", khmc);
		intent.putExtra("flag","yh");
		startActivity(intent);
	}

	@Override
	protected void initView() {
		initWidget();

		title_text.setText(R.string.coupon_title);
		couponAdapter = new CouponAdapter(this);
		coupon_list.setAdapter(couponAdapter);

		// The dialog stays up until getData's callback cancels it, which happens on success,
		// server error, empty reply and failure alike.
		showProgressDialog("请等待！");
		index = getInActivityStrValue();

		getData();

		coupon_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position is used directly as an index into couponList, so this relies
				// on the list matching the adapter's rows.
				CouponInfo coupon_in = couponList.get(position);
				// An empty QR code URL means no detail has been fetched for this row yet, so the
				// server is asked for it first.
				if(StringUtils.isEmpty(coupon_in.getQrcodeUrl())){
					getCouponDetail(coupon_in.getCardId(), position);				
				}else{
					String qrcode_url = coupon_in.getQrcodeUrl(); 
					gotoWebAct(qrcode_url, coupon_in.getTitle(), coupon_in.getDescription(), coupon_in.getTypeName(),coupon_in.getKhmc());
				}
				

			}

			// Posts userid and cardId with the APP00020 code. On a reply with succflag 1, the data
			// is serialized back to JSON and passed with the row position to getResultDetail. Any
			// other flag toasts the server's error message, and every path cancels the progress
			// dialog.
			private void getCouponDetail(String cardId, final int position){
				long userid = GlobalStatic.getUid(context);		
				
				Map<String, Object> requestBody = new HashMap<String, Object>();
				requestBody.put("userid", userid);
				requestBody.put("cardId", cardId);
				String reqJson = HttpTools.getRequestJson(requestBody, "APP00020","Android");					
				Log.i("ReqJson", reqJson);
				RequestParams params = new RequestParams();
				params.addBodyParameter("content", reqJson);
				new AHttp().send(HttpRequest.HttpMethod.POST, "http://app.example/erp/app/api", params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final Response<String> result = new Response<String>();
						if (!StringUtils.isEmpty(responseInfo.result)) {
							final String resultInfo = responseInfo.result;
							Log.i("requstSuc,reply: ", resultInfo);
							Response res = JSON.parseObject(resultInfo, Response.class);
							// Only a header succflag of 1 counts as success; any other value shows
							// the header's error message instead.
							if (res.getHeader().getSuccflag() == 1) {
								cancelProgressDialog();
								getResultDetail(JSON.toJSONString(res.getData()), position);							
							} else {
								cancelProgressDialog();
								MyToastUtil.toastShortShow(context, res.getHeader().getErrorMsg());
							}
						} else {
							cancelProgressDialog();
						}
					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error,String msg) {
						
						Log.i("requstError,reply: ", msg);
						cancelProgressDialog();
					}
				});

			}
			
			// Parses the detail JSON into CouponDetailResponse and opens WebViewActivity with its
			// QR code URL and the tapped row's fields; an empty string or a null parse result does
			// nothing.
			private void getResultDetail(String resultstr, final int position) {

				if (StringUtils.isEmpty(resultstr))
					return;// 返回数据为空则直接返回
				
				CouponDetailResponse couponDetailInfo = new CouponDetailResponse();
				couponDetailInfo = JSON.parseObject(resultstr, CouponDetailResponse.class);

				if (couponDetailInfo == null) {
					return;
				}
				
				String qrcode_url = couponDetailInfo.getQrcodeUrl();
				Intent intent = new Intent(CouponActivity.this, WebViewActivity.class);
				// Unlike gotoWebAct, the screen title here is the discount_enjoy string and the
				// target is WebViewActivity.
				intent.putExtra("title", getResources().getString(R.string.discount_enjoy));
				intent.putExtra("url", qrcode_url);
				
				// Caching the URL on the row means a later tap on it takes the gotoWebAct branch
				// without a new request, as long as the URL is not empty.
				couponList.get(position).setQrcodeUrl(qrcode_url);
				intent.putExtra("typeName", couponList.get(position).getTypeName());
				intent.putExtra("description", couponList.get(position).getDescription());
				intent.putExtra("titlei", couponList.get(position).getTitle());
				intent.putExtra("khmc", couponList.get(position).getKhmc());
				
				intent.putExtra("flag", "yh");
				startActivity(intent);				
			}

		});
	}

   
	private void initWidget() {
		
		title_text  = (TextView) findViewById(R.id.title_text);
		coupon_list = (ListView) findViewById(R.id.coupon_list);		

		back_btn    = (ImageButton) findViewById(R.id.back_btn);
		// The back button is handled by this activity's onClick.
		back_btn.setOnClickListener(this);		
	}

	@Override
	public int getContentViewId() {
		return R.layout.activity_coupon_list;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int prams, int success, Object object) {

	}

	/**
	 * Requests the coupon list with the APP00019 code. Every callback path dismisses the progress
	 * dialog shown in initView, and only a succflag of 1 forwards the data to getResult.
	 */
	private void getData() {
		long userid = GlobalStatic.getUid(context);		
		
		Map<String, Object> requestBody = new HashMap<String, Object>();
		requestBody.put("userid", userid);
		String reqJson = HttpTools.getRequestJson(requestBody, "APP00019","Android");					
		Log.i("ReqJson", reqJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);
		new AHttp().send(HttpRequest.HttpMethod.POST, "http://app.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final Response<String> result = new Response<String>();
				if (!StringUtils.isEmpty(responseInfo.result)) {
					final String resultInfo = responseInfo.result;
					Log.i("requstSuc,reply: ", resultInfo);
					Response res = JSON.parseObject(resultInfo, Response.class);
					if (res.getHeader().getSuccflag() == 1) {
						cancelProgressDialog();
						// getData() returns an already parsed object, so it is serialized back to
						// a string for getResult to parse into CouponResponse.
						getResult(JSON.toJSONString(res.getData()));							
					} else {
						cancelProgressDialog();
						MyToastUtil.toastShortShow(context, res.getHeader().getErrorMsg());
					}
				} else {
					cancelProgressDialog();
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error,String msg) {
				
				Log.i("requstError,reply: ", msg);
				cancelProgressDialog();
			}
		});

	}
	
	/**
	 * Returns without touching the rows when the string is empty, the parse yields null or the
	 * list is null, so a failed load keeps what is shown. For example, if 3 rows are shown after a
	 * resume and the reply has 2, both stores are cleared and end with 2; without isRefresh they
	 * would hold 5.
	 */
	protected void getResult(String resultstr) {

		if (StringUtils.isEmpty(resultstr))
			return;// 返回数据为空则直接返回
		
		CouponResponse couponInfo = new CouponResponse();
		couponInfo = JSON.parseObject(resultstr, CouponResponse.class);

		if (couponInfo == null || couponInfo.getList() == null) {
			return;
		}

		/* 刷新时先清空已有列表数据 */
		if (isRefresh) {
			isRefresh = false;
			couponAdapter.clearData();
			couponList.clear();
		}		
		
		List<CouponInfo> list = couponInfo.getList();
		couponList.addAll(list);
		couponAdapter.modifyData(list);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn: // 返回按钮
			finish();
			break;			
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Marks the next loaded list as a replacement for the current rows.
		isRefresh = true;
	}
}
