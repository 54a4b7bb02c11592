/*
 * Loads a list of problem entries from a remote API and shows them in an expandable list, with a
 * search box that narrows the list as the user types. A POST request is sent; on success the
 * reply's data is re-serialized and handed to getResult, which fills parallel group and child
 * lists and feeds them to the main adapter. Typing in the search box rebuilds a second, filtered
 * set of lists and puts a second adapter on the list view. The isRefresh flag links the network
 * callback and getResult, so that a successful load replaces the earlier data instead of adding to
 * it.
 */
package com.solsarel.aj.activity;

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
import com.solsarel.aj.adapter.ProblemAdapter;
import com.solsarel.aj.model.ProblemModel;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProblemActivity extends LibNewActivity implements
		SearchView.OnQueryTextListener {

	private TextView home_news_title;
	
	private ExpandableListView problem_exlv;
	
	private SearchView problem_searchview;
	
	private RelativeLayout common_clickToLoad;
	protected ProblemAdapter problemAdapter;
	//过滤后
	protected ProblemAdapter filterProblemAdapter;
	
	/**
	 * Parallel lists: the child list at index i is a one-element list holding the same model as
	 * the group at index i.
	 */
	private List<ProblemModel> groupLists;
	private List<List<ProblemModel>> childLists;
	
	//过滤后显示
	private List<ProblemModel> filtergroupLists;
	private List<List<ProblemModel>> filterchildLists;
	private List<ProblemModel> oldfiltergroupLists;
	/**
	 * Set only when a reply reports success, and reset by getResult, so each successful load
	 * clears the old rows exactly once.
	 */
	private boolean isRefresh = false;
	
	@Override
	public int getContentViewId() {
		// The adapters and lists are created here because initView, the network callback and the
		// search listener all use these fields; if they were used before this ran, they would be
		// null.
		problemAdapter = new ProblemAdapter(this);
		filterProblemAdapter = new ProblemAdapter(this);
		groupLists = new ArrayList<ProblemModel>();
		childLists = new ArrayList<List<ProblemModel>>();
		filtergroupLists = new ArrayList<ProblemModel>();
		filterchildLists = new ArrayList<List<ProblemModel>>();
		return R.layout.activity_problem;
	}
	
	@Override
	public void onClick(View view) {
		// The retry view is the only path to a reload after a failed or empty response.
		if(view.getId() == R.id.common_clickToLoad) {// 刷新操作
			loadData("http://203.0.113.10:9101/app/api");
		}
		super.onClick(view);
	}
	
	@Override
	protected void initView() {
		
		initWidget();
		
		home_news_title.setText(getResources().getString(R.string.home_gridview_problem));
		
		problem_exlv.setAdapter(problemAdapter);
		
		problem_searchview.setSubmitButtonEnabled(false);
		problem_searchview.setFocusable(false);
		problem_searchview.clearFocus();
		problem_searchview.setOnQueryTextListener(this);
		//加载数据
		loadData("http://203.0.113.10:9101/app/api");
	}
	
	private void initWidget() {
		home_news_title = (TextView)findViewById(R.id.home_news_title);
		problem_exlv = (ExpandableListView)findViewById(R.id.problem_exlv);
		problem_searchview = (SearchView)findViewById(R.id.problem_searchview);
		common_clickToLoad = (RelativeLayout)findViewById(R.id.common_clickToLoad);
		common_clickToLoad.setOnClickListener(this);
	}
	
	/**
	 * 加载数据
	 */
	private void loadData(String reqUrl){
			// The retry view is hidden while the request runs, and each failure path in
			// loadNewList shows it again.
			common_clickToLoad.setVisibility(View.GONE);
			
			//load from network
			showProgressDialog();
			loadNewList(reqUrl);
	}
	
	/**
	 * 加载 参数列表
	 */
	private void loadNewList(String reqUrl) {
		Map<String,String> data = new HashMap<String,String>();
		
		// The request is a JSON string built from an empty parameter map and sent as the form
		// field "content".
		String reqJson = HttpTools.getRequestJson(data, "HYXK00006", "Anroid");
		Log.i("ReqJson", reqJson);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", reqJson);

		AHttp aHttp = new AHttp();
		aHttp.send(HttpRequest.HttpMethod.POST, reqUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("requstSuc,reply: " + responseInfo.result);
				
				if(!StringUtils.isEmpty(responseInfo.result)){
					Response<ProblemModel> reply = new Response<ProblemModel>();
					// The reply is parsed without a type for its data, so the data is turned back
					// into JSON at the next step and parsed as a ProblemModel list in getResult.
					reply = JSON.parseObject(responseInfo.result, Response.class);
					if(reply.getHeader().getSuccflag()==1){//成功
						isRefresh = true;
						String data = JSON.toJSONString(reply.getData());
						
						//问题数据
						getResult(data);
						
					}else{//失败
						dismissProgressDialog();
						common_clickToLoad.setVisibility(View.VISIBLE);
						MyToastUtil.toastShortShow(context, reply.getHeader().getErrorMsg());
					}
				}else{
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
	
	public void getResult(String json) {
		dismissProgressDialog();
		List<ProblemModel> answerLists = new ArrayList<ProblemModel>();
		// A null result from parseArray is replaced by an empty list, so the loop below adds
		// nothing.
		answerLists = JSON.parseArray(json, ProblemModel.class);
		if (answerLists == null) {
			answerLists = new ArrayList<ProblemModel>();
		}
		
		// With the flag set, the old rows are dropped first; without it, a second load would
		// append its items after the existing ones.
		if (isRefresh) {
			isRefresh = false;
			problemAdapter.clear();
			groupLists.clear();
			childLists.clear();
		}
		for (ProblemModel problemModel : answerLists) {
			groupLists.add(problemModel);
			List<ProblemModel> temp = new ArrayList<ProblemModel>();
			temp.add(problemModel);
			childLists.add(temp);
			problemAdapter.appendchildList(childLists);
		}
		problemAdapter.appendList(groupLists);
		
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		//在过滤前需要清空列表
		filterProblemAdapter.clear();
		filtergroupLists.clear();
		filterchildLists.clear();
		
		
		// A query matches a problem if its question contains any one of the terms. For example, "
		// foo bar" splits to ["", "foo", "bar"], and the empty first term is skipped. An empty
		// query splits to [""], which is not skipped, and indexOf("") returns 0, so every problem
		// matches.
		String[] queryTextArray = newText.split("\\s+");
		String startWithSpace = newText.startsWith(" ") ? "true":"false";
		for (ProblemModel problemModel : groupLists) {
			for (int i = 0;i<queryTextArray.length;i++) {
				if (i == 0) {//以空格开头时，第0项是空串，跳过
					if (startWithSpace.contains("true")) continue;	
				}
				
				if (problemModel.getFaq_question().indexOf(queryTextArray[i])==-1) {//没有查到
					continue;
				}else {//查找到了
					// This check stops a problem from being added twice when more than one term
					// matches it.
					if (!filtergroupLists.contains(problemModel)) {//如果之前没有添加到"问题答案列表"中
						filtergroupLists.add(problemModel);
						List<ProblemModel> temp = new ArrayList<ProblemModel>();
						temp.add(problemModel);
						filterchildLists.add(temp);
						filterProblemAdapter.appendList(filtergroupLists);
						filterProblemAdapter.appendchildList(filterchildLists);
					}
					
				}
			}
		}
		
		// Returning false leaves any further handling of the query change to the SearchView.
		problem_exlv.setAdapter(filterProblemAdapter);
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// 不在完成输入事件 过滤
		
		return false;
	}

	@Override
	public boolean loadScope(Bundle bundle) {
		return true;
	}

	@Override
	public void callback(int tag, int flag, Object obj) {
		
	}

}
