/*
 * Shows a drill-down list of regions, from province to city to district, and returns the chosen
 * one to the caller. initView loads the top level from a GlobalStatic cache or from the server
 * through loadData. Tapping an item records its id and appends its full name. The screen then
 * returns that result at once when the item has no child index, or else loads its children from
 * cache or server. Key, start, end and cityLevel are shared by the tap handler and loadData and
 * together select both the server query and the cache entry.
 */
package com.solsarel.aj.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.adapter.CityDqAdapter;
import com.solsarel.aj.model.CityDqModel;
import com.solsarel.aj.model.response.CityDqResponse;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.SystemBarTintManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 地区选择 <br/>
 */
public class CityDqActivity extends LibNewActivity {

	private CityDqAdapter cityDqAdapter;
	private ListView place_list;
	private ImageButton back_btn;
	private TextView title_text;
	private List<CityDqModel> city_lists;
	/**
	 * Collects the full names of every tapped level with no separator, so a province followed by a
	 * city gives the two names joined directly. It is returned as "areaname".
	 */
	private StringBuilder areaname = new StringBuilder();
	/**
	 * Id of the last tapped item. It stays empty until the first tap, which is how getResult tells
	 * an empty top level from an empty child level.
	 */
	public String areaid;
	// 获取列表的起始位置
	public int start;
	// 获取列表的终点位置
	public int end;
	/**
	 * Level of the next request: it starts as "province", becomes "city" after the first tap and
	 * "district" after the second, and then stays "district".
	 */
	public String Key = "province";
	/**
	 * "A" selects the top-level cache and "B" selects the per-parent cache keyed by Key plus
	 * start. It switches to "B" on the first tap on an item with children and never switches back.
	 */
	public String cityLevel = "A";
	public SharedPreferences share;
	/**
	 * Tells getResult to clear the adapter before adding the new list. loadData's success handler
	 * sets it on every load, so each successful load replaces the rows.
	 */
	public boolean isRefresh;
	private TextView right_text;

	@Override
	public int getContentViewId() {
		return R.layout.activity_citydq;
	}

	@Override
	public boolean loadScope(Bundle arg0) {
		return true;
	}

	/**
	 * 设置透明状态栏
	 */
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	@Override
	protected void initView() {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);

		// 使用颜色资源
		tintManager.setStatusBarTintResource(R.color.head_bg);
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.head_bg));
		} else if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		
		initWidget();
		
		title_text.setText(getResources().getString(R.string.info_city));
		cityDqAdapter = new CityDqAdapter();
		place_list.setAdapter(cityDqAdapter);
		
		// A cached top level is parsed directly, with no network request.
		String cityDqStr = GlobalStatic.getCityA(this);
		if (StringUtils.isEmpty(cityDqStr)) {			
			loadData();
		}
		else {
			CityDqResponse clist = new CityDqResponse();
			clist = JSON.parseObject(cityDqStr, CityDqResponse.class);
			city_lists = clist.getList();
			cityDqAdapter.InitCityDqAdapter(CityDqActivity.this, city_lists);
		}
		place_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaid = city_lists.get(position).getId();
				if (Key.equals("province")) {
					Key = "city";
				} else if (Key.equals("city")) {
					Key = "district";
				}
				areaname.append(city_lists.get(position).getFullname());
				// An item with no cidx is a leaf: the accumulated name and its id go back with
				// result code 70 and the screen closes.
				if (city_lists.get(position).getCidx() == null) {
					Intent intent = new Intent();
					intent.putExtra("areaname", areaname.toString());
					intent.putExtra("areaid", areaid);
					setResult(70, intent);
					finish();
					return;
				}
				// cidx gives the range of child rows to request. For a province with cidx [10,
				// 25], Key becomes "city", start 10 and end 25, and its cities are looked up in
				// the cache under "city10".
				start = city_lists.get(position).getCidx()[0];
				end = city_lists.get(position).getCidx()[1];
				String cityDqStr = GlobalStatic.getCityB(CityDqActivity.this, Key + start);
				cityLevel = "B";
				if (StringUtils.isEmpty(cityDqStr)) {
					loadData();
				}
				else {
					// On a cache hit the old rows are cleared before the child list is shown.
					cityDqAdapter.clear();
					CityDqResponse clist = new CityDqResponse();
					clist = JSON.parseObject(cityDqStr, CityDqResponse.class);
					city_lists = clist.getList();
					cityDqAdapter.InitCityDqAdapter(CityDqActivity.this, city_lists);
				}
			}
		});
	}

	private void initWidget() {
		place_list = (ListView) findViewById(R.id.place_list);
		title_text = (TextView) findViewById(R.id.title_text);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setVisibility(View.VISIBLE);
		right_text.setText("刷新");
		right_text.setOnClickListener(this);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
	}

	/**
	 * Fetches district data with a GET and reads its "msg" field. A body that is not JSON only
	 * prints the stack trace, and an empty body shows a short failure toast.
	 */
	public void loadCityData() {
		new AHttp().send(HttpRequest.HttpMethod.GET, "http://wx.example/wxDev/sellactivity/getDistrict", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				if (!StringUtils.isEmpty(data.result)) {
					JSONObject appObject = null;
					try {
						appObject = new JSONObject(data.result);
						if (appObject.getString("msg").equals("成功")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					com.ccw.abase.kit.common.T.ShortToast("数据获取失败!");
				}
            }

			@Override
			public void onFailure(HttpException e, String arg1) {
				LogUtils.i(e.getExceptionCode() + ":" + arg1);
				place_list.refreshDrawableState();
			}
		});
	}
	
	public void loadData() {
		Map<String, Object> map = new HashMap<String, Object>();

		// The query is the current level name plus the child range. For the top level, start and
		// end are both 0 because they are not set before the first tap.
		map.put("key", Key);
		map.put("start", start);
		map.put("end", end);
		

		String reqJson = HttpTools.getRequestJson(map, "APP00006", "Android");
		Log.i("ReqJson", reqJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);
		new AHttp().send(HttpRequest.HttpMethod.POST, "http://erp.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> data) {
				Response<String> response = new Response<String>();
				response = (Response<String>) JSON.parseObject(data.result, Response.class);
				LogUtils.i("requstSuc,reply: " + data.result);
 
				isRefresh = true;
				getResult(JSON.toJSONString(response.getData()));
				
				// The data part of the reply is cached under the current level, so a later visit
				// to the same level or parent skips the request. A refresh overwrites that entry.
				switch (cityLevel) {
				case "A":
					GlobalStatic.saveCityA(CityDqActivity.this, JSON.toJSONString(response.getData()));
					break;
				case "B":
					GlobalStatic.saveCityB(CityDqActivity.this, JSON.toJSONString(response.getData()), Key + start);
					break;
				}
			}
			 
			private void getResult(String data) {
				CityDqResponse clist = new CityDqResponse();
				clist = JSON.parseObject(data, CityDqResponse.class);
				
				city_lists = clist.getList();
				// An empty list with no tap yet shows a "no data" toast. After a tap it means the
				// tapped item has no children, so it is returned as the final choice with result
				// code 70, the same as a leaf.
				if (city_lists == null || city_lists.isEmpty() || city_lists.size() == 0) {
					if (StringUtils.isEmpty(areaid)) {
						MyToastUtil.toastShortShow(context, "该查询条件下没有数据");
					}
					else {
						Intent intent = new Intent();
						intent.putExtra("areaname", areaname.toString());
						intent.putExtra("areaid", areaid);
						setResult(70, intent);
						finish();
					}
					return;
				}
				if (isRefresh) {
					isRefresh = false;
					cityDqAdapter.clear();
				}
				cityDqAdapter.InitCityDqAdapter(CityDqActivity.this, city_lists);
			}

			@Override
			public void onFailure(HttpException e, String arg1) {
				// A network failure only logs and redraws the list; the adapter keeps its previous
				// rows.
				LogUtils.i(e.getExceptionCode() + ":" + arg1);
				place_list.refreshDrawableState();
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.right_text:
			// Reloads the current level from the server with the same Key and range. This ignores
			// the cache and overwrites it on success.
			isRefresh = true;
			loadData();
			break;
		}
		// The base class's onClick also runs after this handler for every click.
		super.onClick(v);
	}

	@Override
	public void callback(int method, int status, Object obj) {

	}
}
