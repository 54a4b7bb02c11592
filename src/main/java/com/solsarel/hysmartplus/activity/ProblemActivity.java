/*
 * Fetches a list of questions from the server and shows it in an expandable list, filtering it as
 * the user types in a search view. initView sets the full adapter and calls loadData, which hides
 * the reload layout, shows the progress dialog and POSTs through loadNewList. A succflag of 1 sets
 * isRefresh and passes the data array to getResult, which rebuilds groupLists and childLists: each
 * question becomes a group whose single child is the same question. An empty reply, an error flag
 * or a failed request dismisses the dialog and shows the reload layout, and clicking it repeats
 * the request. onQueryTextChange builds separate filter lists from groupLists and switches the
 * list to filterProblemAdapter.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.base.LibNewActivity;
import com.solsarel.hysmartplus.adapter.ProblemAdapter;
import com.solsarel.hysmartplus.model.ProblemModel;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProblemActivity extends LibNewActivity implements
		SearchView.OnQueryTextListener {
	/**
	 * 标题
	 */
	private TextView home_news_title;
	/**
	 * 内容列表
	 */
	private ExpandableListView problem_exlv;
	/**
	 * Holds every question from the last successful load; childLists runs in parallel, so entry i
	 * is a one-element list holding groupLists entry i.
	 */
	private List<ProblemModel> groupLists;
	private List<List<ProblemModel>> childLists;
	/**
	 * The filter lists are rebuilt from scratch on each query change and never modify the full
	 * lists.
	 */
	private List<ProblemModel> filtergroupLists;
	private List<List<ProblemModel>> filterchildLists;
	private List<ProblemModel> oldfiltergroupLists;
	/**
	 * 搜索框
	 */
	private SearchView problem_searchview;
	protected ProblemAdapter problemAdapter;
	protected ProblemAdapter filterProblemAdapter;
	/* 重新加载按钮 */
	private RelativeLayout common_clickToLoad;
	/**
	 * Set true just before getResult, so the previous list and adapter contents are cleared;
	 * getResult then resets it to false.
	 */
	private boolean isRefresh = false;
	@Override
	public int getContentViewId() {
		// initView and the request callbacks use these adapters and lists, so they are created
		// here, together with the layout id.
		problemAdapter = new ProblemAdapter(this);
		filterProblemAdapter = new ProblemAdapter(this);
		groupLists = new ArrayList<ProblemModel>();
		childLists = new ArrayList<List<ProblemModel>>();
		filtergroupLists = new ArrayList<ProblemModel>();
		filterchildLists = new ArrayList<List<ProblemModel>>();
		return R.layout.activity_problem;
	}
	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
switch (v.getId()) {
		case R.id.common_clickToLoad:
			/* 重新加载问题列表 */
			loadData("http://203.0.113.10:9101/app/api");

			break;

		default:
			break;
		}
		// super.onClick runs after the switch for every click, including the reload click.
		super.onClick(v);
	}
	@Override
	protected void initView() {
		initWidget();
		home_news_title.setText(getResources().getString(
				R.string.home_gridview_problem));
		problem_exlv.setAdapter(problemAdapter);
		// The search view does not take focus or show a submit button at start, so filtering
		// happens only through onQueryTextChange.
		problem_searchview.setSubmitButtonEnabled(false);
		problem_searchview.setFocusable(false);
		problem_searchview.clearFocus();
		problem_searchview.setOnQueryTextListener(this);
		loadData("http://203.0.113.10:9101/app/api");
	}
	private void initWidget() {
		home_news_title = (TextView) findViewById(R.id.home_news_title);
		problem_exlv = (ExpandableListView) findViewById(R.id.problem_exlv);
		problem_searchview = (SearchView) findViewById(R.id.problem_searchview);
		common_clickToLoad = (RelativeLayout) findViewById(R.id.common_clickToLoad);
		common_clickToLoad.setOnClickListener(this);

	}
	/**
	 * 根据url加载数据
	 * 
	 * @param url
	 */
	private void loadData(String url) {
		// The reload layout stays hidden while a request is outstanding; each failure path in
		// loadNewList makes it visible again.
		common_clickToLoad.setVisibility(View.GONE);
		showProgressDialog();
		loadNewList(url);
	}
	/**
	 * 请求服务器加载新的数据
	 * 
	 * @param url
	 */
	private void loadNewList(final String url) {
		// The request body is a JSON string built by HttpTools from an empty parameter map and a
		// function code, and it is sent as the "content" form field.
		String requestData = HttpTools.getRequestJson(new HashMap<String, Object>(), "HYXK00006", "Anroid");
		Log.i("ReqJson", requestData);

		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogUtils.i("requstSuc,reply: " + responseInfo.result);
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							response = JSON.parseObject(responseInfo.result,
									Response.class);

							// A succflag of 1 means success; otherwise the server's error message
							// is toasted, while an empty body only shows the reload layout.
							if (response.getHeader().getSuccflag() == 1) {
								// 解析List Json
								isRefresh = true;
								getResult(JSON.toJSONString(response.getData()));
							} else {
								dismissProgressDialog();
								common_clickToLoad.setVisibility(View.VISIBLE);
								MyToastUtil.toastShortShow(context, response
										.getHeader().getErrorMsg());
							}
						} else {
							dismissProgressDialog();
							common_clickToLoad.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i(error.getExceptionCode() + ":" + msg);
						dismissProgressDialog();
						common_clickToLoad.setVisibility(View.VISIBLE);
					}
				});
	}
	@SuppressWarnings("unchecked")
	public void getResult(String ResponseData) {
		// The dialog is dismissed here because the success branch of the callback does not dismiss
		// it.
		dismissProgressDialog();
		List<ProblemModel> objects = new ArrayList<ProblemModel>();
		// The empty list created above is replaced by the parse result.
		objects = JSON.parseArray(ResponseData, ProblemModel.class);
		if(isRefresh)
		{
			isRefresh=false;
			problemAdapter.clear();
			groupLists.clear();
			childLists.clear();
		}
		// Example: a reply with questions A and B gives groupLists [A, B] and childLists [[A],
		// [B]].
		for (ProblemModel problemn : objects) {// 遍历后台返回的问题列表
			groupLists.add(problemn);
			List<ProblemModel> temp = new ArrayList<ProblemModel>();
			temp.add(problemn);
			childLists.add(temp);
			problemAdapter.appendchildList(childLists);
		}
		problemAdapter.appendList(groupLists);
	}
	@Override
	public void callback(int funId, int errCode, Object object) {

	}
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		filterProblemAdapter.clear();
		filtergroupLists.clear();
		filterchildLists.clear();
		// csi skips the first token when the text starts with a space. Splitting " foo bar" on
		// "\\s+" yields ["", "foo", "bar"], and the empty first token would match every question,
		// because indexOf("") is 0. An empty query splits to [""], so it matches and lists all
		// questions.
		int csi = 0;
		String[] arraytext =newText.split("\\s+");//按空白拆分关键字
		if(newText.startsWith(" "))
		{
			csi = 1;
		}
		for (ProblemModel problemn : groupLists) {
		for (int i =csi;i<arraytext.length;i++) {
		
			// The match is a case-sensitive substring test with OR semantics across keywords; the
			// contains check adds a question only once, even when several keywords hit it.
			if (problemn.getFaq_question().indexOf(arraytext[i]) != -1) {// 搜索内容
			
				if(!filtergroupLists.contains(problemn))
				{filtergroupLists.add(problemn);
				
				List<ProblemModel> temp = new ArrayList<ProblemModel>();
				temp.add(problemn);
				filterchildLists.add(temp);  
				
				filterProblemAdapter.appendList(filtergroupLists);
				filterProblemAdapter.appendchildList(filterchildLists);
			}
				
			}
			
		}
		}
		// From the first keystroke, the list keeps showing filterProblemAdapter; an empty query
		// fills it with every question, as described above.
		problem_exlv.setAdapter(filterProblemAdapter);

		// Returning false leaves the SearchView's default handling in place.
		return false;
	}
	

}
