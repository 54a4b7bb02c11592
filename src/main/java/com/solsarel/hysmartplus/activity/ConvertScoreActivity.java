/*
 * Shows a paged, pull-to-refresh list of score records for the customer code khdm, with rtype and
 * the title taken from the launching Intent. loadData posts the user id, rtype, khdm and the
 * current page. getResult appends the returned page to the adapter and advances currentPage only
 * when the page had items. Pulling the header resets to page 1 and sets isRefresh, so the next
 * reply replaces the list instead of extending it. Any other pull requests currentPage again.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.common.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.LibNewActivity;
import com.solsarel.hysmartplus.adapter.ConvertScoreAdapter;
import com.solsarel.hysmartplus.model.ConvertModel;
import com.solsarel.hysmartplus.response.ConvertScoreResponse;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：兑换积分，【积分】，【积分详情】
 */
public class ConvertScoreActivity extends LibNewActivity {
	private TextView title_text, left_text;
	private PullToRefreshListView listView1;
	private String khdm;
	private ConvertScoreAdapter convertScoreAdapter;
	/**
	 * Set only by a header pull; getResult clears the adapter once and resets the flag.
	 */
	private boolean isRefresh = false;// 下拉刷新
	// 分页
	private int currentPage = 1;// 当前页数
	/**
	 * Fixed page size sent with every request.
	 */
	private int pageSize = 20;// 每页最多显示datas的条数
	/**
	 * The default "2" is overwritten in initView; if the Intent lacks the "rtype" extra, the field
	 * becomes null.
	 */
	private String rtype = "2";
	private String	titelname;

	@Override
	public int getContentViewId() {
		return R.layout.activity_convert_score;
	}

	@Override
	protected void initView() {
		initWidget();
		convertScoreAdapter = new ConvertScoreAdapter(this);
		Intent intent = getIntent();
		khdm = intent.getStringExtra("khdm");
		rtype=intent.getStringExtra("rtype");
		titelname=intent.getStringExtra("titelname");
		title_text.setText(titelname);
		ListView actualListView = listView1.getRefreshableView();
		actualListView.setAdapter(convertScoreAdapter);
		actualListView.setVerticalScrollBarEnabled(false);
		listView1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// isHeaderShown separates a top pull (restart at page 1) from a bottom pull (next
				// page).
				if (listView1.isHeaderShown()) {
					isRefresh = true;
					currentPage = 1;
				}
				loadData();
			}
		});
		// These labels apply only to the bottom loading layout (start false, end true).
		listView1.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));
		listView1.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));
		listView1.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));
		loadData();
	}

	private void initWidget() {
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		listView1 = (PullToRefreshListView) findViewById(R.id.listView1);
	}
	private void loadData() {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userid", GlobalStatic.getUid(this));
		data.put("rtype", rtype);
		data.put("page_number", currentPage);
		data.put("page_size", pageSize);
	    data.put("khdm", khdm);
		String requestJson = HttpTools.getRequestJson(data, "APP00021", "Android");
		Log.i("ReqJson", requestJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "https://www.server.example/erp/app/api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// An empty body is ignored, and an error reply only shows the server's message.
				if (!StringUtils.isEmpty(responseInfo.result)) {
					Response response = new Response();
					Log.i("requstSuc,reply: ", responseInfo.result);
					response = JSON.parseObject(responseInfo.result, Response.class);
					if (response.getHeader().getSuccflag() == 1) {
						getResult(JSON.toJSONString(response.getData()));
					} else {
						MyToastUtil.toastShortShow(context, response.getHeader().getErrorMsg());
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstError,reply: ", msg);
			}
		});
	}

	protected void getResult(String jsonString) {
		ConvertScoreResponse convertScoreResponse = new ConvertScoreResponse();
		convertScoreResponse = JSON.parseObject(jsonString, ConvertScoreResponse.class);
		// Clearing happens before the new page is added, so a refresh shows only page 1.
		if (isRefresh) {
			isRefresh = false;
			convertScoreAdapter.clearData();
		}
		List<ConvertModel> list = convertScoreResponse.getList();
		if (list.isEmpty()) {
			T.ShortToast("没有更多数据");
		}
		convertScoreAdapter.modifyData(list);
		// Ends the pull indicator after the adapter has been updated.
		listView1.onRefreshComplete();
		// Only a page with items moves to the next page. For example, page 1 with 20 items makes
		// the next pull ask for page 2, while an empty page 3 keeps currentPage at 3.
		if (list.size() > 0) {
			currentPage++;
		}
	}

	@Override
	public void callback(int funId, int errCode, Object object) {

	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
		// The base handler runs first, then the back view closes this screen.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.left_text:
				finish();
				break;
			default:
				break;
		}
	}
}
