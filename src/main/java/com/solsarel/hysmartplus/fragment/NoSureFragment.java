/*
 * Shows the user's orders with status "1" in a pull-to-refresh list, one row per order line item,
 * and lets the user submit or delete orders whose status is "0". loadData posts a paged request,
 * and getResout parses the reply into orderList. initCartItem flattens every order's details into
 * orderDetailList and records in carLitMap which order each flat row belongs to; OrderAdapter
 * draws rows from those three structures. The fragment is a static singleton, and the host
 * activity passed to newInstance is used for inflating, toasts, dialogs and hiding its progress
 * bar. After a successful submit or delete, the list is reloaded with refresh set, so old rows are
 * cleared before new ones are added.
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

public class NoSureFragment extends AFragment {

	/**
	 * Static, so it is shared by every use of the class; each newInstance call overwrites it.
	 */
	private static MyselfOrderActivity baseActivity;
	/**
	 * Created once by newInstance and returned by getInstance.
	 */
	private static NoSureFragment instance = null;
	private PullToRefreshListView home_listview_news;
	private View rootView;
	/**
	 * Sent as page_number in every list request, together with pageSize as page_size.
	 */
	private int currentPage = 1;
	private int pageSize = 30;
	/**
	 * When true, the next getResout clears orderDetailList, carLitMap and orderList before adding
	 * the new reply, then resets it to false; when false, new rows are appended to the existing
	 * ones.
	 */
	protected boolean refresh = false;
	protected ListView actualListView;
	protected List<OrderList> orderList;
	/**
	 * Flat list holding one entry per order detail across all loaded orders, in the order the
	 * server returned them; the adapter's row positions index into it.
	 */
	protected List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
	protected OrderAdapter orderAdapter;
	protected String[] styles = { "未提交", "未确认", "已确认","已关闭" };
	protected String status = "1";// 0:未提交,1:未确认,2：已确认,3：已关闭
	protected boolean isDestroy = false;

	/**
	 * Returns null until newInstance has been called once.
	 */
	public static NoSureFragment getInstance() {
		return instance;
	}
	
	//刷新
	public void refresh() {
		// While the view exists this reloads from scratch; the first call after onDestroyView only
		// clears isDestroy and loads nothing.
		if(!isDestroy){
			refresh = true;
			loadData("http://api.example/erp/app/api");
		}else{
			isDestroy =false;
		}
	}

	// 向外提供Fragment实例的方法
	public static NoSureFragment newInstance(MyselfOrderActivity baseactivity) {
		// The activity is replaced even when the singleton already exists, so later callbacks use
		// the most recent activity.
		baseActivity = baseactivity;
		if (instance == null) {
			instance = new NoSureFragment();
		}
		return instance;
	}

	public View initView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_fragment_orders,
				container, false);
		home_listview_news = (PullToRefreshListView) view
				.findViewById(R.id.home_listview_news);
		return view;

	}

	//初始化Cart
	Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();

	/**
	 * Walks each order's details, maps each flat position to its order index in carLitMap, and
	 * marks the first detail of each order as start and the last as end. Example: order 0 with two
	 * details and order 1 with one give positions 0 and 1 mapping to 0 and position 2 mapping to
	 * 1, with flags (start), (end) and (start, end). Keys restart at 0 on every call while
	 * orderDetailList is appended to, so the two line up only when both were cleared first, as
	 * getResout does when refresh is set.
	 */
	public void initCartItem() {
		int position = 0;
		for (int i = 0; i < orderList.size(); i++) {
			// k counts details within the current order, so k == 1 is the first detail and k ==
			// size is the last.
			int k = 0;
			int tolIntegral = 0;
			for (OrderDetail orderDetail : orderList.get(i).getDetail()) {
				carLitMap.put(position, i);
				position++;
				k++;
				tolIntegral += orderDetail.getIntegralTotal();
				if (k == 1) {
					orderDetail.setStart(true);
				} else {
					orderDetail.setStart(false);
				}
				if (k == orderList.get(i).getDetail().size()) {
					orderDetail.setEnd(true);
				} else {
					orderDetail.setEnd(false);
				}
				orderDetailList.add(orderDetail);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout is kept across view recreation; onDestroyView detaches it from its
		// parent so it can be returned again here.
		if (rootView == null) {
			rootView = initView(inflater, container);
		}

		// A new adapter is created each time, but it reads the same fragment lists, so existing
		// data shows at once.
		orderAdapter = new OrderAdapter();
		actualListView = home_listview_news.getRefreshableView();
		actualListView.setAdapter(orderAdapter);
		// getLoadingLayoutProxy(false, true) selects only the end (pull-up) loading layout, so
		// these labels apply to pulling up from the bottom.
		home_listview_news.getLoadingLayoutProxy(false, true).setPullLabel(
				getResources().getString(R.string.home_pull_sljzgd));
		home_listview_news.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getResources().getString(R.string.home_pull_zzjz));
		home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getResources().getString(R.string.home_pull_fkyjz));
		
		return rootView;
	}

	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is the number of flattened details, not the number of orders.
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

		class ViewHolder {
			View lineBlod;
			ImageView imgGoods;
			TextView tvGoodsName;
			TextView tvGoodsPrice;
			TextView txtJxs;
			RelativeLayout jxsInfo;
			TextView qty;// 数量
			TextView txt_creatDate;
			TextView txt_style;
			TextView tv_price;
			TextView commit_txt;// 提交
			TextView delete_txt;// 删除
			RelativeLayout layout_bar;//底部
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no view to recycle; recycled rows get their
			// child views from the ViewHolder stored in the tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				view = baseActivity.getLayoutInflater().inflate(
						R.layout.item_allorderlist, null);
				viewHolder = new ViewHolder();
				viewHolder.lineBlod = view
						.findViewById(R.id.lineBlod);
				viewHolder.imgGoods = (ImageView) view
						.findViewById(R.id.img_goods);
				viewHolder.tvGoodsName = (TextView) view
						.findViewById(R.id.tv_goods_name);
				viewHolder.tvGoodsPrice = (TextView) view
						.findViewById(R.id.tv_goods_price);
				viewHolder.txtJxs = (TextView) view.findViewById(R.id.txt_jxs);
				viewHolder.jxsInfo = (RelativeLayout) view
						.findViewById(R.id.jxsInfo);
				viewHolder.qty = (TextView) view.findViewById(R.id.qty);// 数量
				viewHolder.tv_price = (TextView)view.findViewById(R.id.tv_price);
				viewHolder.layout_bar = (RelativeLayout)view.findViewById(R.id.layout_bar);
				viewHolder.txt_creatDate = (TextView)view.findViewById(R.id.txt_creatDate);
				viewHolder.commit_txt = (TextView)view.findViewById(R.id.commit_txt);
				viewHolder.txt_style = (TextView)view.findViewById(R.id.txt_style);
				viewHolder.delete_txt = (TextView)view.findViewById(R.id.delete_txt);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			String style = "";
			//取出carLitMap对应的列表的值来进行跟目前列表的position进行比较
			//如果是下一个carLitMap的position值就显示条目
			int title = 0;
			// Only positions present in carLitMap look up their owning order; otherwise title
			// stays 0 and the header text below comes from the first order.
			if (position < carLitMap.size()) {
				title = (int) carLitMap.get(position);
				if(title == 0){
					viewHolder.lineBlod.setVisibility(View.GONE);
				}
				// The first row always shows the order header without the separator line above it.
				if (position == 0) {
					viewHolder.jxsInfo.setVisibility(View.VISIBLE);
					viewHolder.lineBlod.setVisibility(View.GONE);
				} else {
					// Later rows show the header and separator only when they start a new order,
					// so each order is drawn as one block.
					if (orderDetailList.get(position).isStart()) {
						viewHolder.jxsInfo.setVisibility(View.VISIBLE);
						viewHolder.lineBlod.setVisibility(View.VISIBLE);
					} else {
						viewHolder.jxsInfo.setVisibility(View.GONE);
						viewHolder.lineBlod.setVisibility(View.GONE);
					}
					
				}
				// The status comes from the owning order, not from the detail row.
				style = orderList.get(title).getStatus();
				// Only an order's last detail row shows the bottom bar with the order total;
				// submit and delete appear only for status "0". Every bind installs fresh
				// listeners carrying the current position.
				if (orderDetailList.get(position).isEnd()) {
					viewHolder.tv_price.setText(orderDetailList.get(position).getIntegralTotal()+"");
					viewHolder.layout_bar.setVisibility(View.VISIBLE);
					if(style.equals("0")){
						viewHolder.commit_txt.setVisibility(View.VISIBLE);//只显示提交状态
						viewHolder.commit_txt.setOnClickListener(new ClickLisetener(position));
						viewHolder.delete_txt.setVisibility(View.VISIBLE);//只显示删除状态
						viewHolder.delete_txt.setOnClickListener(new ClickLisetener(position));
					}else{
						viewHolder.commit_txt.setVisibility(View.GONE);
						viewHolder.delete_txt.setVisibility(View.GONE);
					}
					viewHolder.tv_price.setText(orderList.get(title).getIntegralTotal()+"");
				} else {
					viewHolder.layout_bar.setVisibility(View.GONE);
				}
			}

			RelativeLayout layoutJxsInfo = viewHolder.jxsInfo;
			// Customer text and creation time come from the owning order, found through carLitMap.
			viewHolder.txtJxs.setText(orderList.get(title).getKhmc());
			viewHolder.txt_creatDate.setText(orderList.get(title).getCreatetime());
			
			// Status codes "0" to "3" map to the labels in styles; any other value leaves the
			// label's text unchanged.
			if(!StringUtils.isEmpty(style)){
				if (style.equals("0")){
					viewHolder.txt_style.setText(styles[0]);
				}else if (style.equals("1")){
					viewHolder.txt_style.setText(styles[1]);
				}else if (style.equals("2")){
					viewHolder.txt_style.setText(styles[2]);
				}else if (style.equals("3")){
					viewHolder.txt_style.setText(styles[3]);
				}
			}
			
			viewHolder.tvGoodsName.setText(orderDetailList.get(position)
					.getGoodsName());
			viewHolder.tvGoodsPrice.setText(orderDetailList.get(position)
					.getIntegral() + "");
			viewHolder.qty.setText(orderDetailList.get(position)
					.getQty()+"");
			// The image is loaded into the row's ImageView from the detail's URL.
			UILUtils.displayImage(baseActivity, orderDetailList.get(position)
					.getImageUrl(), viewHolder.imgGoods);
			return view;
		}
		
		/**
		 * 按钮监听事件
		 *
		 */
		private class ClickLisetener implements View.OnClickListener{

			/**
			 * The row position is captured when the listener is created; the buttons are bound
			 * only on an order's last row, so the code sent is that row's detail code.
			 */
			int position;
			public ClickLisetener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				
				// One listener class serves both buttons, and the clicked view's id picks the
				// action.
				switch(v.getId()){
				case R.id.commit_txt://提交
					submitData(orderDetailList.get(position).getCode());
					break;
				case R.id.delete_txt://删除
					deleteData("http://api.example/erp/app/api", orderDetailList.get(position).getCode());
					break;
				}
			}
			
		}

	}
	
	/**
	 * 提交Data
	 */
	private void submitData(String code) {
		// Sends uid and code as a JSON string in the form field "content"; the reply's data is
		// parsed into CommitOrderResponse, and only its first list entry decides success.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", GlobalStatic.getUid(baseActivity));
		params.put("code", code);
		String reqJson = HttpTools.getRequestJson(params, "APP00016",
				"Android");
		Log.i("ReqJson", reqJson);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("content", reqJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://api.example/erp/app/api", requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							new Response<CommitOrderResponse>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							Response<?> response = JSON.parseObject(
									responseInfo.result, Response.class);
							// A succflag of 1 means the request succeeded; any other value shows
							// the header's error message as a toast.
							if (response.getHeader().getSuccflag() == 1) {
								RtnResult(JSON.toJSONString(response.getData()));
							} else {
								MyToastUtil.toastShortShow(baseActivity,response.getHeader().getErrorMsg());
							}
						}
					}
					
					private void RtnResult(String jsonString){
						CommitOrderResponse commitOrderResponse = new CommitOrderResponse();
						commitOrderResponse = (CommitOrderResponse)JSON.parseObject(jsonString, CommitOrderResponse.class);
						// Only the first entry of the reply list is checked.
						if(commitOrderResponse.getList().get(0).getSuccess()){
							AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
							builder.setMessage("兑换成功！");
							builder.setTitle("提示");
							// The dialog cannot be dismissed without pressing the button, and
							// pressing it reloads the list from scratch.
							builder.setCancelable(false);
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									refresh = true;
									loadData("http://api.example/erp/app/api");
								}
							});
							builder.create().show();
						}else{
							MyToastUtil.toastShortShow(baseActivity,commitOrderResponse.getList().get(0).getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}
	
	/**
	 * 删除Data
	 */
	private void deleteData(String url,String code) {
		// Builds the same uid/code request as submitData but with a different request identifier;
		// on success it shows a toast and reloads the list from scratch.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", GlobalStatic.getUid(baseActivity));
		params.put("code", code);
		String reqJson = HttpTools.getRequestJson(params, "APP00015",
				"Android");
		Log.i("ReqJson", reqJson);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("content", reqJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url , requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							new Response<OrderListResponse>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							Response<?> response = JSON.parseObject(
									responseInfo.result, Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								MyToastUtil.toastShortShow(baseActivity,"删除成功");
								refresh = true;
								loadData("http://api.example/erp/app/api");
							} else {
								MyToastUtil.toastShortShow(baseActivity,response.getHeader().getErrorMsg());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}
	

	/**
	 * 获得Data
	 */
	private void loadData(String url) {
		// Asks for the current page of orders with this fragment's status for the logged-in user.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", GlobalStatic.getUid(baseActivity));
		params.put("status",status);
		params.put("page_number", currentPage);
		params.put("page_size", pageSize);
		String reqJson = HttpTools.getRequestJson(params, "APP00017",
				"Android");
		Log.i("ReqJson", reqJson);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("content", reqJson);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, url, requestParams,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							new Response<OrderListResponse>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							Response<?> response = JSON.parseObject(
									responseInfo.result, Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								// The response is parsed without a concrete data type, so its data
								// is serialized back to JSON and parsed again as OrderListResponse
								// in getResout.
								getResout(JSON.toJSONString(response.getData()));
							} else {
								MyToastUtil.toastShortShow(baseActivity,response.getHeader().getErrorMsg());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
						// On failure the activity's progress bar is hidden and the error message
						// is shown.
						baseActivity.progressBar_cart.setVisibility(View.GONE);
						MyToastUtil.toastShortShow(baseActivity, msg);
					}
				});
	}

	protected void getResout(String jsonString) {
		// Clearing orderList matters because carLitMap stores indexes into it; stale entries would
		// make rows point at the wrong orders.
		if (refresh) {
			orderDetailList.clear();
			carLitMap.clear();
			if(orderList != null){
				orderList.clear();
			}
			refresh = false;
		}
		OrderListResponse orderListResponse = new OrderListResponse();
		orderListResponse = (OrderListResponse) JSON.parseObject(jsonString,
				OrderListResponse.class);
		// orderList is replaced by the list from this reply, and initCartItem then maps rows to
		// indexes in it.
		orderList = orderListResponse.getList();
		// 通过orderList进行控制listView的显示顺序
		initCartItem();
		// Tells the ListView to redraw using the rebuilt orderDetailList and carLitMap.
		orderAdapter.notifyDataSetChanged();
		// This hides the activity's progress bar after a successful load.
		baseActivity.progressBar_cart.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load clears any earlier rows because refresh is set.
		refresh = true;
		loadData("http://api.example/erp/app/api");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Marks the view as gone so that the next refresh() call does not load.
		isDestroy = true;
		super.onDestroyView();
		// 防止view重复加载的问题
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// Removes the kept rootView from its old parent so the next onCreateView can return it
		// without it still having a parent.
		parent.removeView(rootView);
	}

}
