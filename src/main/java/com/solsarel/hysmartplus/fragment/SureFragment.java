/*
 * Shows a pull-to-refresh, paged list of orders with status "2" and draws each order's detail
 * lines as consecutive rows. The first load starts in onActivityCreated. loadData posts the
 * request, and getResult appends the returned orders to orderList. It then rebuilds the flat
 * orderDetailList and the row-to-order map carLitMap through initCartItem. OrderAdapter draws an
 * order header on an order's first row and a total bar on its last row. For status "0" orders, the
 * last row also carries commit and delete buttons, whose requests reload page 1 on success.
 */
package com.solsarel.hysmartplus.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.ccw.abase.core.fragment.AFragment;
import com.ccw.abase.kit.common.T;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.hysmartplus.activity.MyselfOrderActivity;
import com.solsarel.hysmartplus.model.OrderDetail;
import com.solsarel.hysmartplus.model.OrderList;
import com.solsarel.hysmartplus.response.CommitOrderResponse;
import com.solsarel.hysmartplus.response.OrderListResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.util.UILUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SureFragment extends AFragment {

	/**
	 * Single shared fragment: newInstance creates it on the first call and returns the same object
	 * afterwards, and getInstance returns null until newInstance has run once.
	 */
	private static SureFragment instance = null;
	private View rootView;

	/**
	 * Static activity reference, replaced on every newInstance call and used for the uid, toasts,
	 * dialogs, the row inflater and the progress bar.
	 */
	private static MyselfOrderActivity baseActivity;
	protected ListView actualListView;
	protected OrderAdapter orderAdapter;
	protected List<OrderList> orderList;
	/**
	 * One-based page number sent as page_number; getResult advances it only when the returned page
	 * held at least one order.
	 */
	private int currentPage = 1;
	private int pageSize = 30;
	/**
	 * When true, the next getResult discards every order gathered so far before appending the new
	 * page; it is set before each page-1 load and cleared in getResult.
	 */
	protected boolean refresh = false;

	private PullToRefreshListView home_listview_news;
	/**
	 * One entry per OrderDetail across all loaded orders, in order; its size is the adapter's row
	 * count.
	 */
	protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
	/**
	 * Labels indexed by the status codes "0" to "3" that getView reads from each order.
	 */
	protected String[] styles = { "未提交", "未确认", "已确认", "已关闭" };
	/**
	 * Status filter sent with every list request; getView labels the code "2" with styles[2].
	 */
	protected String status = "2";
	// 购物车map
	Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();// 记录每个子项所属父项的下标，下标相同的是同一条记录
	/**
	 * Set in onDestroyView so that the next refresh() call skips one load and resets the flag.
	 */
	protected boolean isDestroy = false;

	/**
	 * 初始化购物车子项
	 */
	public void initCartItem() {
		// Counts rows across all orders, so the map keys line up with orderDetailList indices;
		// this only holds if both collections are empty on entry, which getResult ensures by
		// clearing them first.
		int position = 0;
		for (int i = 0; i < orderList.size(); i++) {// 遍历父项
			int k = 0;
			int tolIntegral = 0;
			for (OrderDetail orderDetail : orderList.get(i).getDetail()) {// 找母项中的子项
				carLitMap.put(position, i);// 记录子项对应的父项下标
				position++;
				k++;
				tolIntegral += orderDetail.getIntegralTotal();
				// Example: an order with three details marks the first as start only, the second
				// as neither and the third as end only; a single detail is both start and end.
				if (k == 1) {// 当k=1说明是该专卖店商品的记录，即第一条记录
					orderDetail.setStart(true);
				} else
					orderDetail.setStart(false);
				if (k == orderList.get(i).getDetail().size()) {// 当k=专卖店商品个数，说明是该专卖店的最后一条
					orderDetail.setEnd(true);
				} else
					orderDetail.setEnd(false);
				orderDetailList.add(orderDetail);
			}
		}
	}

	public static SureFragment getInstance() {
		return instance;
	}

	/**
	 * Public reload from page 1; right after the view was destroyed it loads nothing once and only
	 * clears isDestroy, so the following call loads.
	 */
	public void refresh() {
		if (!isDestroy) {
			currentPage = 1;
			refresh = true;
			loadData("http://www.erp-api.example/erp/app/api");
		} else {
			isDestroy = false;

		}
	}

	/**
	 * Stores the activity on every call, even when the existing instance is returned.
	 */
	public static SureFragment newInstance(MyselfOrderActivity baseactivity) {
		baseActivity = baseactivity;
		if (instance == null) {
			instance = new SureFragment();
		}
		return instance;
	}

	/**
	 * Inflates the order list layout and keeps the pull-to-refresh list for onCreateView.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_fragment_orders, container,
				false);
		home_listview_news = (PullToRefreshListView) v
				.findViewById(R.id.home_listview_news);

		return v;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept across view recreation; onDestroyView detaches
		// it from its old parent so it can be returned again here.
		if (rootView == null)
			rootView = initView(inflater, container);
		// A new adapter is made each time, but it reads the fragment's lists, so rows already
		// loaded stay shown.
		orderAdapter = new OrderAdapter();
		actualListView = home_listview_news.getRefreshableView();
		actualListView.setAdapter(orderAdapter);
		actualListView.setVerticalScrollBarEnabled(false);

		// The pull, refreshing and release labels are set only on the bottom loading layout, that
		// is the end proxy with start false and end true.
		home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.home_pull_sljzgd));
		home_listview_news.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getResources().getString(R.string.home_pull_zzjz));
		home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.home_pull_fkyjz));
		// 下拉刷新 / 上拉加载
		home_listview_news
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down restarts at page 1 and replaces the rows; a pull-up loads
						// currentPage and appends it to what is shown.
						if (home_listview_news.isHeaderShown()) {// 下拉刷新
							currentPage = 1;
							refresh = true;
							loadData("http://www.erp-api.example/erp/app/api");
						}
						if (home_listview_news.isFooterShown()) {// 上拉加载
							loadData("http://www.erp-api.example/erp/app/api");
						}
					}

				});

		return rootView;
	}

	// 订单状态更新
	private void submitData(String code) {
		// Posts the user id and the order code; a reply with succflag 1 is re-serialised and
		// parsed as a CommitOrderResponse.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("code", code);
		String requestData = HttpTools.getRequestJson(data,
				"APP00016",
				"Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://www.erp-api.example/erp/app/api", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<String> rsp = new Response<String>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							rsp = JSON.parseObject(responseInfo.result,
									Response.class);
							if (rsp.getHeader().getSuccflag() == 1) {
								RtnResult(JSON.toJSONString(rsp.getData()));

							} else {
								MyToastUtil.toastShortShow(baseActivity, rsp
										.getHeader().getErrorMsg());
							}
						}

					}

					private void RtnResult(String jsonString) {
						CommitOrderResponse respone = new CommitOrderResponse();
						respone = JSON.parseObject(jsonString,
								CommitOrderResponse.class);
						// Only the first result entry decides success; the dialog cannot be
						// cancelled, so the user must press the button, which reloads page 1.
						if (respone.getList().get(0).getSuccess()) {
							AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
							builder.setMessage("兑换成功！");
							builder.setTitle("提示");
							builder.setCancelable(false);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											currentPage = 1;
											refresh = true;
											loadData("http://www.erp-api.example/erp/app/api");
										}
									});
							builder.create().show();
						} else {
							MyToastUtil.toastShortShow(baseActivity, respone
									.getList().get(0).getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is only logged here; the progress bar and refresh state
						// are left as they are.
						Log.i("requstErr,reply: ", msg);
					}
				});
	}

	// 删除订单
	private void deleteData(String registerUrl, String code) {
		// Sends the same request envelope as submitData with a different operation code; on
		// success it shows a toast and reloads page 1 with refresh set, so the deleted order
		// leaves the list.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("code", code);
		String requestData = HttpTools.getRequestJson(data,
				"APP00015",
				"Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, registerUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<String> rsp = new Response<String>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							rsp = JSON.parseObject(responseInfo.result,
									Response.class);
							if (rsp.getHeader().getSuccflag() == 1) {
								MyToastUtil.toastShortShow(baseActivity, "删除成功");
								currentPage = 1;
								refresh = true;
								loadData("http://www.erp-api.example/erp/app/api");
							} else {
								MyToastUtil.toastShortShow(baseActivity, rsp
										.getHeader().getErrorMsg());
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}

	// 根据不同状态返回商品
	private void loadData(String registerUrl) {
		// Posts the user id, the status filter, currentPage and pageSize (30); a successful reply
		// is handed to getResult, which appends it or replaces the list depending on refresh.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("status", status);
		data.put("page_number", currentPage);
		data.put("page_size", pageSize);
		String requestData = HttpTools.getRequestJson(data,
				"APP00017",
				"Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, registerUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<String> rsp = new Response<String>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							rsp = JSON.parseObject(responseInfo.result,
									Response.class);
							// Only getResult and onFailure hide the progress bar and end the
							// refresh animation; an error flag or an empty reply just shows a
							// toast or nothing.
							if (rsp.getHeader().getSuccflag() == 1) {
								getResult(JSON.toJSONString(rsp.getData()));

							} else {
								MyToastUtil.toastShortShow(baseActivity, rsp
										.getHeader().getErrorMsg());
							}
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
						// Hides the progress bar and ends the pull animation so the list can be
						// pulled again after a network error.
						baseActivity.progressBar_cart.setVisibility(View.GONE);
						home_listview_news.onRefreshComplete();
						MyToastUtil.toastShortShow(baseActivity, msg);
					}
				});

	}

	/**
	 * Example: a refresh returning 30 orders replaces the list and sets currentPage to 2; a later
	 * pull-up returning none shows the "no more data" toast and leaves the page at 2.
	 */
	protected void getResult(String jsonString) {
		if (refresh) {
			orderDetailList.clear();
			carLitMap.clear();
			if (orderList != null)
				orderList.clear();
			refresh = false;
		}
		OrderListResponse returnResponse = new OrderListResponse();
		returnResponse = JSON.parseObject(jsonString, OrderListResponse.class);
		List<OrderList> newList = returnResponse.getList();
		if (orderList == null)
			orderList = new ArrayList<OrderList>();
		orderList.addAll(newList);
		if (newList.isEmpty())
			T.ShortToast("没有更多数据");
		// initCartItem walks the whole orderList and appends to both collections, so they are
		// cleared on every call to keep rows from earlier pages from appearing twice.
		orderDetailList.clear();
		carLitMap.clear();
		initCartItem();
		orderAdapter.notifyDataSetChanged();
		baseActivity.progressBar_cart.setVisibility(View.GONE);
		home_listview_news.onRefreshComplete();
		if (newList.size() > 0)
			currentPage++;
	}

	// 第一使用时自动调用
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load runs with refresh set, so any rows kept by the shared instance are
		// replaced by page 1.
		refresh = true;
		loadData("http://www.erp-api.example/erp/app/api");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Marks the teardown so the next refresh() call is skipped once.
		isDestroy = true;
		super.onDestroyView();

		// The cached root view is detached because Android throws IllegalStateException when a
		// view that still has a parent is added to another one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
	}

	/**
	 * Draws one row per entry in orderDetailList and reads rows by position directly; getItem and
	 * getItemId return fixed values.
	 */
	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			OrderAdapter.ViewHolder holder;
			View rootView = null;
			// New rows store their looked-up views in a ViewHolder tag, and recycled rows read
			// them back.
			if (convertView == null) {
				rootView = baseActivity.getLayoutInflater().inflate(
						R.layout.item_allorderlist, null);
				holder = new ViewHolder();
				holder.lineBlod = rootView.findViewById(R.id.lineBlod);
				holder.imgGoods = (ImageView) rootView
						.findViewById(R.id.img_goods);
				holder.tvGoodsName = (TextView) rootView
						.findViewById(R.id.tv_goods_name);
				holder.tvGoodsPrice = (TextView) rootView
						.findViewById(R.id.tv_goods_price);
				holder.txtJxs = (TextView) rootView.findViewById(R.id.txt_jxs);
				holder.jxsInfo = (RelativeLayout) rootView
						.findViewById(R.id.jxsInfo);
				holder.qty = (TextView) rootView.findViewById(R.id.qty);
				holder.tv_price = (TextView) rootView
						.findViewById(R.id.tv_price);
				holder.layout_bar = (RelativeLayout) rootView
						.findViewById(R.id.layout_bar);
				holder.txt_creatDate = (TextView) rootView
						.findViewById(R.id.txt_creatDate);
				holder.commit_txt = (TextView) rootView
						.findViewById(R.id.commit_txt);
				holder.txt_style = (TextView) rootView
						.findViewById(R.id.txt_style);
				holder.delete_txt = (TextView) rootView
						.findViewById(R.id.delete_txt);

				rootView.setTag(holder);
			} else {
				rootView = convertView;
				holder = (ViewHolder) rootView.getTag();
			}
			// numTitle stays 0 when position has no map entry, so the header texts then come from
			// the first order.
			int numTitle = 0;
			String style = "";
			// 隐藏不应该显示的view
			if (position < carLitMap.size()) {
				// 同一商家的商品距离上边距为0dp和1dp交替出现，实现此效果
				numTitle = carLitMap.get(position);
				if (numTitle == 0) {
					holder.lineBlod.setVisibility(View.GONE);
				}
				// Row 0 shows the header without the divider, any other first row of an order
				// shows both, and all remaining rows hide both; every branch sets visibility
				// because rows are recycled.
				if (position != 0) {// 开始
					if (orderDetailList.get(position).isStart()) {
						holder.jxsInfo.setVisibility(View.VISIBLE);
						holder.lineBlod.setVisibility(View.VISIBLE);
					} else {
						holder.jxsInfo.setVisibility(View.GONE);
						holder.lineBlod.setVisibility(View.GONE);
					}
				} else {
					holder.jxsInfo.setVisibility(View.VISIBLE);
					holder.lineBlod.setVisibility(View.GONE);
				}
				style = orderList.get(numTitle).getStatus();
				// Only an order's last row shows the total bar, which ends with the order-level
				// total from orderList; the commit and delete buttons appear there only for status
				// "0", each with a listener holding this row's position.
				if (orderDetailList.get(position).isEnd()) {
					holder.tv_price.setText(""
							+ orderDetailList.get(position).getIntegralTotal());
					holder.layout_bar.setVisibility(View.VISIBLE);
					if (style.equals("0")) {
						holder.commit_txt.setVisibility(View.VISIBLE);
						holder.commit_txt
								.setOnClickListener(new ClickLisetener(position));
						holder.delete_txt.setVisibility(View.VISIBLE);
						holder.delete_txt
								.setOnClickListener(new ClickLisetener(position));
					} else {
						holder.commit_txt.setVisibility(View.GONE);
						holder.delete_txt.setVisibility(View.GONE);
					}
					holder.tv_price.setText(""
							+ orderList.get(numTitle).getIntegralTotal());
				} else
					holder.layout_bar.setVisibility(View.GONE);

			}
			RelativeLayout home_show_jxs = holder.jxsInfo;
			holder.txtJxs.setText(orderList.get(numTitle).getKhmc());
			holder.txt_creatDate.setText(orderList.get(numTitle)
					.getCreatetime());
			// Maps status codes "0" to "3" onto the styles labels; an empty status sets no label
			// text.
			if (!StringUtils.isEmpty(style)) {
				if (style.equals("0"))
					holder.txt_style.setText(styles[0]);
				else if (style.equals("1"))
					holder.txt_style.setText(styles[1]);
				else if (style.equals("2"))
					holder.txt_style.setText(styles[2]);
				else if (style.equals("3"))
					holder.txt_style.setText(styles[3]);
			}
			holder.tvGoodsName.setText(orderDetailList.get(position)
					.getGoodsName());
			holder.tvGoodsPrice.setText(""
					+ orderDetailList.get(position).getIntegral());
			holder.qty.setText("" + orderDetailList.get(position).getQty());
			// Loads the detail's image into the possibly recycled ImageView through UILUtils.
			UILUtils.displayImage(baseActivity, orderDetailList.get(position)
					.getImageUrl(), holder.imgGoods);
			return rootView;
		}

		/**
		 * Shared by the commit and delete buttons and dispatched by view id; on click it reads the
		 * code from orderDetailList at the stored position, so the value it uses reflects the list
		 * contents at that moment.
		 */
		private class ClickLisetener implements View.OnClickListener {
			int position;// 对应列表项的位置

			public ClickLisetener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.commit_txt:// 提交处理
					submitData(orderDetailList.get(position).getCode());
					break;
				case R.id.delete_txt:// 删除处理
					deleteData("http://www.erp-api.example/erp/app/api",
							orderDetailList.get(position).getCode());
					break;
				}
			}
		};

		/**
		 * Holds one row's looked-up views; it is stored as the row's tag.
		 */
		class ViewHolder {
			View lineBlod;
			TextView txtJxs;
			ImageView imgGoods;
			TextView tvGoodsName;
			TextView tvGoodsPrice;
			TextView qty;
			TextView tv_price;
			RelativeLayout jxsInfo;
			RelativeLayout layout_bar;

			TextView txt_creatDate;
			TextView commit_txt;
			TextView txt_style;
			TextView delete_txt;
		}

	}
}
