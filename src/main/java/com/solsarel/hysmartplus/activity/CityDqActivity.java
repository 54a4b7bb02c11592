/*
 * Lets the user drill down through province, city and district lists fetched from the server, then
 * returns the chosen place to the caller. Key holds the level to request, and start and end hold
 * the index range taken from the tapped item's cidx. loadData posts these values, and getResult
 * replaces the list with the reply. Each tap appends the item's full name to areaname, so the
 * returned name joins every level picked. The activity finishes with result code 70 and extras
 * "areaname" and "areaid" when the tapped item has no cidx, or when the next level comes back
 * empty.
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
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.hysmartplus.adapter.CityDqAdapter;
import com.solsarel.hysmartplus.model.CityDqModel;
import com.solsarel.hysmartplus.response.CityDqResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

 /**
 * 功能：逐级选择省、市、区
 */
public class CityDqActivity extends LibNewActivity {
	private ListView place_list;
	private TextView title_text, left_text;
	private CityDqAdapter cityDqAdapter;
	private List<CityDqModel> city_lists;
	/**
	 * Set on every successful reply so getResult clears the previous level before adding the new
	 * one.
	 */
	public boolean isRefresh;
	/**
	 * Id of the last tapped item; it stays null until the first tap, which lets getResult tell an
	 * empty top level from an empty lower one.
	 */
	public String areaid;
	private StringBuilder areaname = new StringBuilder();
	/**
	 * Level name sent to the server. It advances from province to city to district, then stays at
	 * district.
	 */
	public String Key = "province";
	/**
	 * start and end are 0 for the first request, before any item has been tapped.
	 */
	public int start;
	public int end;

	@Override
	public int getContentViewId() {
		return R.layout.activity_citydq;
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected void initView() {
		initWidget();
		title_text.setText(getResources().getString(R.string.info_city));
		loadData();
		cityDqAdapter = new CityDqAdapter();
		place_list.setAdapter(cityDqAdapter);
		place_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaid = city_lists.get(position).getId();
				// Key advances before the request, so the reload asks for the level below the
				// tapped item.
				if (Key.equals("province")) {
					Key = "city";
				} else if (Key.equals("city")) {
					Key = "district";
				}
				areaname.append(city_lists.get(position).getFullname());
				// An item without cidx has no children, so the selection is returned at once.
				if (city_lists.get(position).getCidx() == null) {
					Intent intent = new Intent();
					intent.putExtra("areaname", areaname.toString());
					intent.putExtra("areaid", areaid);
					setResult(70, intent);
					finish();
				} else {
					// The first two cidx entries become the child index range for the next
					// request.
					start = city_lists.get(position).getCidx()[0];
					end = city_lists.get(position).getCidx()[1];
					loadData();
				}
			}
		});
	}

	private void initWidget() {
		place_list = (ListView) findViewById(R.id.place_list);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
	}

	/**
	 * 请求数据并填充
	 */
	public void loadData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("key", Key);
		data.put("start", start);
		data.put("end", end);
		String requestJson = HttpTools.getRequestJson(data, "APP00006", "Android");
		Log.i("ReqJson", requestJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/erp/app/api", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Response response = new Response();
				response = JSON.parseObject(responseInfo.result, Response.class);
				LogUtils.i("requstSuc,reply: " + responseInfo.result);
				// Set true on every success, so each reply replaces the list rather than appending
				// to it.
				isRefresh = true;
				getResult(JSON.toJSONString(response.getData()));
			}

			private void getResult(String jsonString) {
				CityDqResponse cityDqResponse = new CityDqResponse();
				cityDqResponse = JSON.parseObject(jsonString, CityDqResponse.class);
				city_lists = cityDqResponse.getList();
				if (city_lists != null && !city_lists.isEmpty()) {
					if (isRefresh == true) {
						isRefresh = false;
						cityDqAdapter.clear();
					}
					cityDqAdapter.InitCityDqAdapter(CityDqActivity.this, city_lists);
				} else {
					// An empty list before any tap only shows a toast. After a tap, the names
					// picked so far are returned as the result.
					if (StringUtils.isEmpty(areaid)) {
						MyToastUtil.toastShortShow(context, "该查询条件下没有数据");
					} else {
						Intent intent = new Intent();
						intent.putExtra("areaname", areaname.toString());
						intent.putExtra("areaid", areaid);
						setResult(70, intent);
						finish();
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request only logs, so the list keeps showing the previous level.
				LogUtils.i(error.getExceptionCode() + ":" + msg);
				place_list.refreshDrawableState();
			}
		});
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
		super.onClick(v);
	}

	@Override
	public void callback(int funId, int errCode, Object object) {

	}
}
