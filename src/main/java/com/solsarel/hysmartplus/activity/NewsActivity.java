/*
 * Shows a searchable, paged list of items fetched by HTTP GET, in a pull-to-refresh list. Pulling
 * down reloads page 1, pulling up fetches the next page, and each change of search text starts a
 * new page-1 request. currentPage, isRefresh and myContext are shared between the refresh
 * listener, the search listener and the response callback. A page-1 load sets isRefresh so that
 * getListResult clears the old rows before appending, and currentPage advances only when a page
 * brings rows. Tapping a row opens HomeScrollDetailsActivity with that row's model.
 */
package com.solsarel.hysmartplus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.kit.common.T;
import com.ccw.abase.kit.network.NetworkKit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.BaseActivity;
import com.solsarel.hysmartplus.adapter.NewsAdapter;
import com.solsarel.hysmartplus.model.NewsListModel;
import com.solsarel.hysmartplus.response.NewsListResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.LinkedList;
import java.util.List;

//新闻列表界面
public class NewsActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	private boolean ss = true;
	protected TextView home_news_title;
	protected PullToRefreshListView home_listview_news;
	protected ListView actualListView;
	protected NewsAdapter newAdapter;
	/**
	 * Holds the same rows as the adapter, in the same order, so a tapped position can be turned
	 * back into its model.
	 */
	private LinkedList<NewsListModel> newsLists;
	private boolean isRefresh = false;
	/**
	 * One-based number of the next page to request. It goes back to 1 on pull-down or on a new
	 * search text.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Current search text, sent as the content filter. It is compared with each reply's request
	 * text so that replies for older texts are dropped.
	 */
	private String myContext = "";

	protected SearchView news_searchview;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_newslist;
	}

	@Override
	protected void initView() {
		// init has to run first because initData attaches newAdapter to the list and loadData may
		// fill newsLists.
		init();
		onViewChanged();
	}

	@Override
	public boolean loadScope(Bundle connectSavedInstanceState) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	public void addEvent() {

	}

	public void onViewChanged() {
		this.home_news_title = (TextView) findViewById(R.id.home_news_title);
		this.home_listview_news = (PullToRefreshListView) findViewById(R.id.home_listview_news);
		this.news_searchview = (SearchView) findViewById(R.id.news_searchview);

		if (this.home_listview_news != null) {
			this.home_listview_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					home_listview_news_onItemClick(position);
				}
			});
		}

		this.initData();
	}

	public void init() {
		this.newAdapter = new NewsAdapter(this);
		this.newsLists = new LinkedList<NewsListModel>();
	}

	public void initData() {
		news_searchview.setSubmitButtonEnabled(false);		//表示不显示提交按钮
		news_searchview.setFocusable(false);		//表示搜索框不默认聚焦
		news_searchview.clearFocus();				//表示清除搜索框默认聚焦
		news_searchview.setOnQueryTextListener(NewsActivity.this);


		this.home_news_title.setText("安家帮");
		// The pull-to-refresh widget wraps a plain ListView, and the adapter and scrollbar
		// settings go on that inner view.
		this.actualListView = this.home_listview_news.getRefreshableView();
		this.actualListView .setAdapter(this.newAdapter);
		this.actualListView.setVerticalScrollBarEnabled(false);
		this.home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.home_pull_sljzgd));// 刚下拉时，显示的提示
		this.home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.home_pull_zzjz));// 刷新时
		this.home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.home_pull_fkyjz));// 下来达到一定距离时，显示的提示
		// The first load asks for page 1 with empty search text. isRefresh is false here, but
		// there are no rows yet to clear.
		loadData(myContext);

		this.home_listview_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// 上次更新时间的label
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
				// Header shown means the user pulled down. The page resets to 1 and isRefresh
				// makes the reply replace the current rows.
				if (home_listview_news.isHeaderShown()) {
					// 网络请求下拉刷新业务处理
					currentPage = 1;
					isRefresh = true;
					loadData(myContext);
				}
				// Footer shown means the user pulled up. currentPage was already advanced by the
				// last page that brought rows, so this asks for the next one.
				if (home_listview_news.isFooterShown()) {
					// 网络请求上拉加载更多业务处理
					loadData(myContext);

				}
			}
		});

	}

	private void loadData(String content) {
		// Without a connection no request is sent, and the spinner is stopped here so it does not
		// stay showing.
		if (!NetworkKit.isConnectingToInternet()) {//没有网络时提示并结束刷新
			T.ShortToast(getString(R.string.not_network));
			this.home_listview_news.onRefreshComplete();
		} else {
			loadNewList(content);
		}
	}

	public void loadNewList(final String content) {//网络请求
		AHttp http = new AHttp();
		// The search text is URL encoded; the uid is joined in as it is.
		String surl = "http://api.example/wxDev/sellactivity/getSellingActivityFenye?&content=" + Uri.encode(content) + "&userid=" + GlobalStatic.getUid(this) + "&pageNum="
				+ currentPage + "&pageSize=" + pageSize;
		http.send(HttpRequest.HttpMethod.GET, surl, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Example: typing "a" then "ab" sends two requests. If the reply for "a" arrives
				// last, it is dropped here and does not touch the list or the spinner.
				if (!content.equals(myContext)) {
					return;
				}
				if (!StringUtils.isEmpty(responseInfo.result)) {
					NewsListResponse mNRList = new NewsListResponse();
					mNRList = JSON.parseObject(responseInfo.result, NewsListResponse.class);
					// The request counts as successful only when msg equals "成功"; on any other
					// msg, or an empty body, the refresh is ended here.
					if (mNRList.getMsg().equals("成功")) {

						// getListResult also ends the refresh, so every branch of this callback
						// stops the spinner.
						getListResult(mNRList.getData().getList());
					} else {
						T.ShortToast("数据获取失败！");
						home_listview_news.onRefreshComplete();
					}

				} else {
					T.ShortToast("数据获取失败!");
					home_listview_news.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure stops the spinner with no message, and currentPage is left
				// unchanged so the same page can be retried.
				home_listview_news.onRefreshComplete();
			}
		});
	}

	protected void home_listview_news_onItemClick(int position) {
		if (newsLists.size() > 0) {
			Intent intent = new Intent(NewsActivity.this, HomeScrollDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The inner list counts the pull-to-refresh header as row 0, so the first item arrives
			// as position 1 and is newsLists index 0.
			bundle.putSerializable("newModle", newsLists.get(position - 1));
			bundle.putString("flag", "NewsList");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	
	public void getListResult(List<NewsListModel> list) {
		// Clearing both the adapter and newsLists together keeps their indices in step for item
		// clicks.
		if (isRefresh) {
			isRefresh = false;
			newAdapter.clear();
			newsLists.clear();
			
		}
		// An empty page shows a "no more data" toast and leaves currentPage as it is, so the next
		// pull-up asks for the same page again.
		if (list.isEmpty()){
			T.ShortToast("没有更多数据");
		}
		if (list.size() > 0) {
			newAdapter.appendListMore(list);
			newsLists.addAll(list);
			// Example: page 1 brings 20 rows, so currentPage becomes 2 for the next pull-up.
			currentPage++;
		}
		home_listview_news.onRefreshComplete();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit handling to SearchView's default behaviour. Searching
		// already happens on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke starts a new first-page request; myContext is updated before the request
		// goes out, and replies for older texts are ignored.
		currentPage=1;
		isRefresh=true;
		myContext = newText;
		loadNewList(newText);
		return false;
	}
}
