/*
 * Shows the user's orders with status code "0" in a pull-to-refresh list, and lets each order be
 * submitted or deleted. loadData posts the uid, status and page to the API. getResout parses the
 * reply into orderList, and initCartItem flattens each order's detail lines into orderDetailList,
 * recording in carLitMap which order each flat row belongs to. OrderAdapter draws one row per
 * detail line, with the order header on its first line and the total and action buttons on its
 * last. A successful submit or delete sets refresh and reloads, so the lists are cleared and
 * rebuilt.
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

public class NoCommitFragment extends AFragment {
	/**
	 * One shared fragment handed out by newInstance and getInstance; it outlives host activities,
	 * while baseActivity is replaced on each newInstance call.
	 */
	private static NoCommitFragment instance = null;
	/**
	 * Host activity used for the uid lookup, toasts, dialogs, row inflation and its
	 * progressBar_cart; newInstance must set it before any request runs.
	 */
	private static MyselfOrderActivity baseActivity;
	private PullToRefreshListView home_listview_news;
	private View rootView;
	/**
	 * Sent as page_number; nothing in this class changes it, so every load asks for page 1 with
	 * pageSize 30.
	 */
	private int currentPage = 1;
	private int pageSize = 30;
	/**
	 * When true, the next getResout clears orderDetailList, carLitMap and orderList before adding
	 * the reply, then resets this flag to false.
	 */
	protected boolean refresh = false;
	protected List<OrderList> orderList;
	protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
	protected ListView actualListView;
	protected OrderAdapter orderAdapter;
	/**
	 * Labels indexed by the order status codes "0" to "3" in getView.
	 */
	protected String[] styles = { "未提交", "未确认", "已确认", "已关闭" };
	/**
	 * Status filter sent with each list request; "0" is also the code for which getView shows the
	 * submit and delete buttons.
	 */
	protected String status = "0";

	/**
	 * Maps each flat row position in orderDetailList to the index of its order in orderList;
	 * filled by initCartItem and read by getView.
	 */
	Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();

	/**
	 * Example: two orders with 2 and 1 detail lines give rows 0, 1 and 2 with carLitMap {0→0, 1→0,
	 * 2→1}. Row 0 is marked start, row 1 end, and row 2 both start and end.
	 */
	public void initCartItem() {
		int position = 0;
		for (int i = 0; i < orderList.size(); i++) {
			int tolIntegral = 0;
			int k = 0;
			for (OrderDetail orderDetail : orderList.get(i).getDetail()) {
				carLitMap.put(position, i);
				position++;
				k++;
				tolIntegral += orderDetail.getIntegralTotal();
				// k counts lines within the current order. The first line gets start, and the line
				// whose count equals the detail size gets end, so a one-line order gets both.
				if (k == 1)
					orderDetail.setStart(true);
				else
					orderDetail.setStart(false);
				if (k == orderList.get(i).getDetail().size())
					orderDetail.setEnd(true);
				else
					orderDetail.setEnd(false);
				orderDetailList.add(orderDetail);
			}
		}
	}

	/**
	 * Set in onDestroyView; the next refresh call skips loading and clears the flag instead.
	 */
	protected boolean isDestroy = false;

	public static NoCommitFragment getInstance() {
		return instance;
	}

	/**
	 * Reloads from scratch unless the view was just destroyed; in that case this call only re-arms
	 * later refreshes.
	 */
	public void refresh() {
		if (!isDestroy) {
			refresh = true;
			loadData("http://api.example/erp/app/api");
		} else
			isDestroy = false;
	}

	/**
	 * Always replaces the static activity reference but creates the fragment only once; later
	 * calls return the same object.
	 */
	public static NoCommitFragment newInstance(MyselfOrderActivity baseactivity) {
		baseActivity = baseactivity;
		if (instance == null) {
			instance = new NoCommitFragment();
		}
		return instance;
	}

	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_fragment_orders,
				container, false);
		home_listview_news = (com.handmark.pulltorefresh.library.PullToRefreshListView) view
				.findViewById(R.id.home_listview_news);

		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// rootView is kept after the view is destroyed, so inflation and the list lookup happen
		// only the first time; onDestroyView detaches it so it can be returned again.
		if (rootView == null) {
			rootView = initView(inflater, container);
		}
		// A new adapter is attached on every onCreateView. It reads the fragment's lists directly,
		// so data already loaded reappears without a request.
		orderAdapter = new OrderAdapter();
		actualListView = home_listview_news.getRefreshableView();
		actualListView.setAdapter(orderAdapter);
		// The first argument false and second true apply these labels only to the loading layout
		// at the list's end.
		home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(
				this.getResources().getString(R.string.home_pull_sljzgd));
		home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				this.getResources().getString(R.string.home_pull_zzjz));
		home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
				this.getResources().getString(R.string.home_pull_fkyjz));

		return rootView;
	}

	/**
	 * Posts the uid and order code with its own operation code. On a successful header it parses
	 * the data as a CommitOrderResponse and acts on the first result entry.
	 */
	private void submitData(final String code) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("code", code);
		String requestData = HttpTools.getRequestJson(data,
				"APP00016", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/erp/app/api", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							// A succflag of 1 marks success; any other value shows the server's
							// error message as a toast. An empty body is ignored.
							if (response.getHeader().getSuccflag() == 1) {
								RtnResult(JSON.toJSONString(response.getData()));
							} else
								MyToastUtil.toastShortShow(baseActivity,
										response.getHeader().getErrorMsg());
						}
					}

					private void RtnResult(String jsonString) {
						CommitOrderResponse commitOrderResponse = new CommitOrderResponse();
						commitOrderResponse = JSON.parseObject(jsonString,
								CommitOrderResponse.class);
						// Only the first entry of the result list decides the outcome.
						if (commitOrderResponse.getList().get(0).getSuccess()) {

							AlertDialog.Builder builder = new AlertDialog.Builder(
									baseActivity);
							builder.setMessage("兑换成功！");
							builder.setTitle("提示");
							// The dialog can't be dismissed without the button, so the reload
							// happens only when the user presses it.
							builder.setCancelable(false);
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											refresh = true;
											loadData("http://api.example/erp/app/api");
										}
									});
							builder.create().show();
						} else {
							MyToastUtil.toastShortShow(baseActivity,
									commitOrderResponse.getList().get(0)
											.getMessage());
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}

	/**
	 * Same request shape as submitData with another operation code; a success reloads the list
	 * instead of opening a dialog.
	 */
	private void deleteData(String registerUrl, final String code) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("code", code);
		String requestData = HttpTools.getRequestJson(data,
				"APP00015", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, registerUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								MyToastUtil.toastShortShow(baseActivity, "删除成功");
								refresh = true;
								loadData("http://api.example/erp/app/api");
							} else
								MyToastUtil.toastShortShow(baseActivity,
										response.getHeader().getErrorMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}

	/**
	 * Wraps uid, status, page number and page size with HttpTools.getRequestJson and sends the
	 * JSON as the form field "content"; the reply goes to getResout.
	 */
	private void loadData(String registerUrl) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("uid", GlobalStatic.getUid(baseActivity));
		data.put("status", status);
		data.put("page_number", currentPage);
		data.put("page_size", pageSize);
		String requestData = HttpTools.getRequestJson(data,
				"APP00017", "Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, registerUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							// The server's data object is re-serialised to JSON so it can be
							// parsed again as an OrderListResponse.
							if (response.getHeader().getSuccflag() == 1)
								getResout(JSON.toJSONString(response.getData()));
							else
								MyToastUtil.toastShortShow(baseActivity,
										response.getHeader().getErrorMsg());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
						// Failure hides the host's progress bar, which on success is hidden by
						// getResout.
						baseActivity.progressBar_cart.setVisibility(View.GONE);
						MyToastUtil.toastShortShow(baseActivity, "网络请求失败");
					}
				});
	}

	/**
	 * Turns the list reply into rows. Clearing must happen before initCartItem, or old rows and
	 * map entries would mix with the new ones.
	 */
	protected void getResout(String jsonString) {
		if (refresh) {
			orderDetailList.clear();
			carLitMap.clear();
			if (orderList != null)
				orderList.clear();
			refresh = false;
		}
		OrderListResponse orderListResponse = new OrderListResponse();
		orderListResponse = JSON.parseObject(jsonString,
				OrderListResponse.class);
		orderList = orderListResponse.getList();
		initCartItem();
		// Notifying after the rebuild makes the ListView re-read getCount and redraw every row.
		orderAdapter.notifyDataSetChanged();
		baseActivity.progressBar_cart.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle saveInstanceState) {
		// The first load starts once the host activity exists, since each request reads the uid
		// through baseActivity.
		refresh = true;
		loadData("http://api.example/erp/app/api");
		super.onActivityCreated(saveInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Marks destruction for refresh() and detaches the cached rootView from its old parent so
		// onCreateView can return it again.
		isDestroy = true;
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	/**
	 * Row count is the number of detail lines, not orders; each row finds its order through
	 * carLitMap.
	 */
	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orderDetailList.size();
		}

		/**
		 * Rows are addressed only by position; getView reads orderDetailList and orderList
		 * directly.
		 */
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
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = baseActivity.getLayoutInflater().inflate(
						R.layout.item_allorderlist, null);
				viewHolder = new ViewHolder();
				viewHolder.lineBlod = convertView.findViewById(R.id.lineBlod);
				viewHolder.imgGoods = (ImageView) convertView
						.findViewById(R.id.img_goods);
				viewHolder.tvGoodsName = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				viewHolder.tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				viewHolder.txtJxs = (TextView) convertView
						.findViewById(R.id.txt_jxs);
				viewHolder.jxsInfo = (RelativeLayout) convertView
						.findViewById(R.id.jxsInfo);
				viewHolder.qty = (TextView) convertView.findViewById(R.id.qty);
				viewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				viewHolder.layout_bar = (RelativeLayout) convertView
						.findViewById(R.id.layout_bar);
				viewHolder.txt_creatDate = (TextView) convertView
						.findViewById(R.id.txt_creatDate);
				viewHolder.commit_txt = (TextView) convertView
						.findViewById(R.id.commit_txt);
				viewHolder.txt_style = (TextView) convertView
						.findViewById(R.id.txt_style);
				viewHolder.delete_txt = (TextView) convertView
						.findViewById(R.id.delete_txt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			int numTitle = 0;
			String style = "";
			// The lookup gives the order index for this row; a row with no map entry keeps order
			// index 0 and an empty status.
			if (position < carLitMap.size()) {
				numTitle = carLitMap.get(position);
				if (numTitle == 0)
					viewHolder.lineBlod.setVisibility(View.GONE);
				// Order header and separator show on each order's first row. Row 0 shows the
				// header without a separator.
				if (position != 0) {
					if (orderDetailList.get(position).isStart()) {
						viewHolder.jxsInfo.setVisibility(View.VISIBLE);
						viewHolder.lineBlod.setVisibility(View.VISIBLE);
					} else {
						viewHolder.jxsInfo.setVisibility(View.GONE);
						viewHolder.lineBlod.setVisibility(View.GONE);
					}
				} else {
					viewHolder.jxsInfo.setVisibility(View.VISIBLE);
					viewHolder.lineBlod.setVisibility(View.GONE);
				}
				style = orderList.get(numTitle).getStatus();
				// Only an order's last row shows the bottom bar, which ends up holding the
				// order-level integral total.
				if (orderDetailList.get(position).isEnd()) {
					viewHolder.tv_price.setText(""
							+ orderDetailList.get(position).getIntegralTotal());

					viewHolder.layout_bar.setVisibility(View.VISIBLE);
					// Listeners are set on each bind because a recycled view may have belonged to
					// another row.
					if (style.equals("0")) {
						viewHolder.commit_txt.setVisibility(View.VISIBLE);
						viewHolder.commit_txt
								.setOnClickListener(new ClickLisetener(position));
						viewHolder.delete_txt.setVisibility(View.VISIBLE);
						viewHolder.delete_txt
								.setOnClickListener(new ClickLisetener(position));
					} else {
						viewHolder.commit_txt.setVisibility(View.GONE);
						viewHolder.delete_txt.setVisibility(View.GONE);
					}
					viewHolder.tv_price.setText(""
							+ orderList.get(numTitle).getIntegralTotal());
				} else
					viewHolder.layout_bar.setVisibility(View.GONE);
			}
			RelativeLayout jxsInfo = viewHolder.jxsInfo;
			viewHolder.txtJxs.setText(orderList.get(numTitle).getKhmc());
			viewHolder.txt_creatDate.setText(orderList.get(numTitle)
					.getCreatetime());
			// The status code picks its label from styles. A code outside "0" to "3" leaves a
			// recycled row's previous text.
			if (!StringUtils.isEmpty(style)) {
				if (style.equals("0"))
					viewHolder.txt_style.setText(styles[0]);
				else if (style.equals("1"))
					viewHolder.txt_style.setText(styles[1]);
				else if (style.equals("2"))
					viewHolder.txt_style.setText(styles[2]);
				else if (style.equals("3"))
					viewHolder.txt_style.setText(styles[3]);
			}
			viewHolder.tvGoodsName.setText(orderDetailList.get(position)
					.getGoodsName());
			viewHolder.tvGoodsPrice.setText(""
					+ orderDetailList.get(position).getIntegral());

			viewHolder.qty.setText("" + orderDetailList.get(position).getQty());
			// UILUtils loads the row's product image into imgGoods.
			UILUtils.displayImage(baseActivity, orderDetailList.get(position)
					.getImageUrl(), viewHolder.imgGoods);
			return convertView;
		}

		/**
		 * Remembers the row position; the order code is read from that row's detail line when
		 * clicked.
		 */
		private class ClickLisetener implements View.OnClickListener {
			int position;

			public ClickLisetener(int position) {
				this.position = position;
			}

			// 提交或删除订单
			@Override
			public void onClick(View v) {
				// One listener class serves both buttons; the view id decides whether to submit or
				// delete.
				switch (v.getId()) {
				case R.id.commit_txt:
					submitData(orderDetailList.get(position).getCode());
					break;
				case R.id.delete_txt:
					deleteData("http://api.example/erp/app/api",
							orderDetailList.get(position).getCode());
					break;
				}
			}
		}

		/**
		 * Holds a row's child views so binding skips repeated lookups.
		 */
		class ViewHolder {
			ImageView imgGoods;
			View lineBlod;
			TextView txtJxs,qty;
			TextView tvGoodsName, tvGoodsPrice, tv_price, txt_creatDate,
					commit_txt, txt_style, delete_txt;
			RelativeLayout jxsInfo;
			RelativeLayout layout_bar;
		}
	}

}
