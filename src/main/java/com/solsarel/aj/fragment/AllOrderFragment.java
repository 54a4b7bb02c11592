/*
 * Loads the current user's orders from a remote API, flattens every order's detail lines into one
 * list shown in a pull-to-refresh list, and lets the user submit or delete an order whose status
 * is "0". onActivityCreated sets refresh and calls loadData, which posts the request with OkHttp.
 * The background callback hops to the UI thread through baseActivity, and getResout parses the
 * reply, clears the old data when refresh is set, rebuilds the flat rows with initCartItem and
 * notifies OrderAdapter. orderList, orderDetailList and carLitMap are shared between that loading
 * path and getView. A successful submit or delete triggers the same reload with refresh set.
 * newInstance must run first, because every request and the adapter dereference the static
 * baseActivity.
 */
package com.solsarel.aj.fragment;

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

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.MyselfOrderActivity;
import com.solsarel.aj.model.OrderDetail;
import com.solsarel.aj.model.OrderList;
import com.solsarel.aj.response.CommitOrderResponse;
import com.solsarel.aj.response.OrderListResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.HttpTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AllOrderFragment extends Fragment {
	/**
	 * Overwritten on every newInstance call, even when the cached instance is reused; all
	 * callbacks post UI work through it.
	 */
	private static MyselfOrderActivity baseActivity;// 宿主Activity
	/**
	 * Cached single fragment returned by newInstance and getInstance; it is null until newInstance
	 * first runs.
	 */
	private static AllOrderFragment instance;
	protected ListView actualListView; // 带数据加载的listview
	protected OrderAdapter orderAdapter; // 数据加载后的适配器
	protected List<OrderList> orderList; // 订单集合
	protected List<OrderDetail> orderDetailList; // 订单明细集合
	private View rootView;
	private PullToRefreshListView home_listview_news; // 数据加载
	/**
	 * Sent as page_number; nothing in this class changes it, so every load asks for page 1 with at
	 * most pageSize (30) orders.
	 */
	private int currentPage = 1; // 设置默认页数
	private int pageSize = 30; // 设置最多请求页条数
	/**
	 * When true, getResout empties the old rows before adding the parsed ones and then resets the
	 * flag, so a load replaces the list instead of appending to it.
	 */
	protected boolean refresh = false;// 刷新标识
	/**
	 * Maps a flat row position to the index of its order in orderList; for order 0 with two
	 * details and order 1 with one, it holds {0→0, 1→0, 2→1}.
	 */
	Map<Integer, Integer> carLitMap; // 集合 记录id项其中当前项对应的位置
	/**
	 * Indexed by the status codes "0" to "3" in getView.
	 */
	protected String[] styles = { "未提交", "未确认", "已确认", "已关闭" };
	protected String status = "0,1,2,3";
	/**
	 * Set by onDestroyView; refresh() consumes it to skip exactly one reload.
	 */
	protected boolean isDestroy = false;

	public AllOrderFragment() {
		orderDetailList = new ArrayList<OrderDetail>();
		carLitMap = new HashMap<Integer, Integer>();
	}

	/**
	 * Appends each detail of each order to orderDetailList in order, and records its owning order
	 * in carLitMap. The keys restart at 0 on every call while orderDetailList keeps growing, so
	 * rows and keys line up only when both were emptied first, as getResout does under refresh.
	 */
	public void initCartItem() {
		int index = -1;
		for (int i = 0; i < orderList.size(); i++) {
			int j = 0;
			for (OrderDetail od : orderList.get(i).getDetail()) {
				carLitMap.put(++index, i);
				j++;
				od.getIntegralTotal();
				// The first detail of an order is marked as its start; getView shows the shop
				// header on that row.
				if (j == 1) {
					od.setStart(true);
				} else {
					od.setStart(false);
				}
				// The last detail is marked as its end. An order with a single detail gets both
				// start and end, since j is 1 and size is 1; an order with no details adds no
				// rows.
				if (j == orderList.get(i).getDetail().size()) {
					od.setEnd(true);
				} else {
					od.setEnd(false);
				}
				orderDetailList.add(od);
			}

		}
	}

	/**
	 * The activity is stored statically before the cached instance is returned, so later callbacks
	 * use the latest host.
	 */
	public static AllOrderFragment newInstance(MyselfOrderActivity act) {
		baseActivity = act;
		if (instance == null)
			instance = new AllOrderFragment();
		return instance;
	}

	/**
	 * Inflates without attaching to the container and keeps the list widget that onCreateView
	 * wires to the adapter.
	 */
	public View initView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.fragment_fragment_orders,
				container, false);
		this.home_listview_news = (PullToRefreshListView) view
				.findViewById(R.id.home_listview_news);
		return view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built once and reused across view recreations; onDestroyView detaches
		// it from its old parent so it can be returned here again.
		if (rootView == null)
			rootView = initView(inflater, container);

		this.orderAdapter = new OrderAdapter();
		actualListView = home_listview_news.getRefreshableView();
		actualListView.setAdapter(orderAdapter);
		// The arguments false and true select only the end (pull-up) loading layout, so these
		// three labels apply to loading more at the bottom.
		this.home_listview_news.getLoadingLayoutProxy(false, true)
				.setPullLabel(
						getResources().getString(R.string.home_pull_sljzgd));
		this.home_listview_news.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(
						getResources().getString(R.string.home_pull_zzjz));
		this.home_listview_news.getLoadingLayoutProxy(false, true).setReleaseLabel(
						getResources().getString(R.string.home_pull_fkyjz));
		return rootView;
	}

	/**
	 * Posts request APP00016 with the uid and the order code. A succflag of "1" hands the data to
	 * RtnResult on the UI thread; any other value shows errorMsg as a toast; a network failure is
	 * only logged.
	 */
	private void submitData(String code) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("uid",GlobalStatic.getUid(baseActivity));
		map.put("code", code);
		String json = HttpTools.getRequestJson(map, "APP00016", "Android");
		Log.i("ReqJson",json);
		FormBody formBody = new FormBody.Builder().add("content",json).build();
		final Request request = new Request.Builder()
								.url("http://erp.example/erp/app/api")
								.post(formBody).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		// OkHttp runs these callbacks on a background thread, which is why every UI change below
		// goes through runOnUiThread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String errMsg = e.getMessage();
				Log.i("login failed", StringUtils.isEmpty(errMsg) ? "" : errMsg);
			}
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					JSONObject jsb = new JSONObject(response.body().string());
					Log.i("FUNLIST",jsb.toString());
					final String head = jsb.getString("header");
					final JSONObject jsonHead = new JSONObject(head);
					if(jsonHead.getString("succflag").equals("1")){
						final String allData = jsb.getString("data");
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								RtnResult(allData);
							}
						});
					}else{
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Only the first entry of the parsed list decides the outcome. On success a
			// non-cancelable dialog appears, and its OK button reloads everything with refresh
			// set; on failure that entry's message is toasted.
			private void RtnResult(String allData) {
				CommitOrderResponse cr = new CommitOrderResponse();
				cr  = JSON.parseObject(allData, CommitOrderResponse.class);
				
				if (cr.getList().get(0).getSuccess()) {
					// A dialog needs a live activity window, so nothing is shown once the host is
					// gone or finishing.
					if (baseActivity == null || baseActivity.isFinishing()) {
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(
							baseActivity);
					builder.setMessage("兑换成功！");
					builder.setTitle("提示");
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									refresh = true;
									loadData("http://erp.example/erp/app/api");
								}
							});
					builder.create().show();
					
				} else {
					MyToastUtil
							.toastShortShow(
									baseActivity,
									cr.getList().get(0).getMessage());
				}
			}
		});
	}
	/**
	 * May return null if newInstance has not been called.
	 */
	public static AllOrderFragment getInstance() {
		return instance;
	}

	/**
	 * While the view is alive this reloads and replaces all rows. After onDestroyView it only
	 * clears isDestroy, so the next call will reload.
	 */
	public void refresh() {
		if (!isDestroy) {
			refresh = true;
			loadData("http://erp.example/erp/app/api");
		} else {
			isDestroy = false;
		}
	}

	/**
	 * Same request and response flow as submitData, but with APP00015. On success it toasts and
	 * reloads the whole list with refresh set.
	 */
	private void deleteData(String url,String code) {
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("uid",GlobalStatic.getUid(baseActivity));
		map.put("code", code);
		String json = HttpTools.getRequestJson(map, "APP00015", "Android");
		Log.i("ReqJson",json);
		FormBody formBody = new FormBody.Builder().add("content",json).build();
		final Request request = new Request.Builder()
								.url(url)
								.post(formBody).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String errMsg = e.getMessage();
				Log.i("login failed", StringUtils.isEmpty(errMsg) ? "" : errMsg);
			}
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					JSONObject jsb = new JSONObject(response.body().string());
					Log.i("FUNLIST",jsb.toString());
					final String head = jsb.getString("header");
					final JSONObject jsonHead = new JSONObject(head);
					if(jsonHead.getString("succflag").equals("1")){
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyToastUtil.toastShortShow(baseActivity,"删除成功");
								refresh = true;
								loadData("http://erp.example/erp/app/api");
							}
						});
					}else{
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	

	/**
	 * 加载数据
	 */
	private void loadData(String url) {
		// Request body: uid, status filter "0,1,2,3" and the paging fields, wrapped by HttpTools
		// into the "content" form field.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("uid",GlobalStatic.getUid(baseActivity));
		map.put("status", status);
		map.put("page_number", currentPage);
		map.put("page_size", pageSize);
		String json = HttpTools.getRequestJson(map, "APP00017", "Android");
		Log.i("ReqJson",json);
		FormBody formBody = new FormBody.Builder().add("content",json).build();
		final Request request = new Request.Builder()
								.url(url)
								.post(formBody).build();
		OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				String errMsg = e.getMessage();
				Log.i("login failed", StringUtils.isEmpty(errMsg) ? "" : errMsg);
				// Unlike submit and delete, a failed load also hides the progress bar so the
				// spinner does not stay up.
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						baseActivity.progressBar_cart.setVisibility(View.GONE);
						MyToastUtil.toastShortShow(baseActivity, "加载失败，请检查网络");
					}
				});
			}
			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				try {
					JSONObject jsb = new JSONObject(response.body().string());
					Log.i("FUNLIST",jsb.toString());
					final String head = jsb.getString("header");
					final JSONObject jsonHead = new JSONObject(head);
					if(jsonHead.getString("succflag").equals("1")){
						final String allData = jsb.getString("data");
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getResout(allData);
								
							}
						});
					}else{
						baseActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									MyToastUtil.toastShortShow(baseActivity, jsonHead.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 添加数据显示到页面上
	 * @param allData
	 */
	protected void getResout(String allData) {
		// The clearing must come before initCartItem, so the flat rows and the carLitMap keys both
		// start again from position 0.
		if (refresh) {
			orderDetailList.clear();
			carLitMap.clear();
			if (orderList != null) {
				orderList.clear();
			}
			refresh = false;
		}
		OrderListResponse lr = new OrderListResponse();
		lr = JSON.parseObject(allData, OrderListResponse.class);
		// orderList is replaced rather than merged; getView looks up orders in it through the
		// indices stored in carLitMap.
		orderList = lr.getList();
		initCartItem();// 重新组装购物车
		orderAdapter.notifyDataSetChanged();
		baseActivity.progressBar_cart.setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first load of the fragment, with refresh set so any rows kept from an earlier view
		// are dropped.
		refresh = true;
		loadData("http://erp.example/erp/app/api");
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * One list row per detail line in orderDetailList; getItem and getItemId return placeholders
	 * because rows are resolved through the fragment's lists instead.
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
			View view = null;
			//如果复用视图为null或者复用视图缺是不完整的
			ViewHolder viewHolder = null;
			// View-holder pattern: lookups happen only when a row is inflated, and recycled rows
			// reuse the cached holder from the tag.
			if(convertView==null){
				view = baseActivity.getLayoutInflater().inflate(R.layout.item_allorderlist, null);
				viewHolder = new ViewHolder();
				viewHolder.lineBlod= (View) view.findViewById(R.id.lineBlod);
				//产品图片
				viewHolder.imgGoods =(ImageView)view.findViewById(R.id.img_goods);
				//产品名称
				viewHolder.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
				//产品价格
				viewHolder.tvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
				//门店名称
				viewHolder.txtJxs =(TextView)view.findViewById(R.id.txt_jxs);
//				门店信息栏
				viewHolder.jxsInfo = (RelativeLayout) view.findViewById(R.id.jxsInfo);
//				数量
				viewHolder.qty = (TextView) view.findViewById(R.id.qty);
//				价格
				viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
//				底部大框
				viewHolder.layout_bar = (RelativeLayout) view.findViewById(R.id.layout_bar);
//				创建时间
				viewHolder.txt_creatDate = (TextView) view.findViewById(R.id.txt_creatDate);	
//				提交按钮
				viewHolder.commit_txt = (TextView) view.findViewById(R.id.commit_txt);
//				状态显示
				viewHolder.txt_style = (TextView) view.findViewById(R.id.txt_style);
//				删除按钮
				viewHolder.delete_txt = (TextView) view.findViewById(R.id.delete_txt);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
				view = convertView;
			}
			// If position has no entry in carLitMap, spote stays 0, so the shop name and date come
			// from the first order and status stays empty.
			int spote = 0;
			String status = "";
			if(position<carLitMap.size()){
				spote = carLitMap.get(position);
				if(spote==0){//如果是第一组订单
					viewHolder.lineBlod.setVisibility(View.GONE);
				}
				// Because rows are recycled, each branch sets the visibility of both the header
				// and the separator. The first row shows the header without a separator; later
				// rows show both only where an order starts.
				if(position!=0){
					if(orderDetailList.get(position).isStart()){
						viewHolder.jxsInfo.setVisibility(View.VISIBLE);
						viewHolder.lineBlod.setVisibility(View.VISIBLE);
					}else{
						viewHolder.jxsInfo.setVisibility(View.GONE);
						viewHolder.lineBlod.setVisibility(View.GONE);
					}
				}else{
					viewHolder.jxsInfo.setVisibility(View.VISIBLE);
					viewHolder.lineBlod.setVisibility(View.GONE);
				}
				status = orderList.get(spote).getStatus();
				// Only an order's last detail row shows the footer bar, with the total and, for
				// status "0", the submit and delete buttons. The later setText on tv_price leaves
				// the order's integral total as the value shown.
				if(orderDetailList.get(position).isEnd()){//如果是最后一个子订单，赋值并显示!
					viewHolder.tv_price.setText(orderDetailList.get(position).getIntegralTotal()+"");
					viewHolder.layout_bar.setVisibility(View.VISIBLE);
					if(status.equals("0")){//状态：0-未提交，1-未确认，2-已确认，3-已关闭
						viewHolder.commit_txt.setVisibility(View.VISIBLE);
						// Both buttons share one listener class that remembers the row position;
						// onClick tells them apart by view id.
						viewHolder.commit_txt.setOnClickListener(new ClickLisetener(position));
						viewHolder.delete_txt.setVisibility(View.VISIBLE);
						viewHolder.delete_txt.setOnClickListener(new ClickLisetener(position));
					}else{
						viewHolder.commit_txt.setVisibility(View.GONE);
						viewHolder.delete_txt.setVisibility(View.GONE);
					}
					viewHolder.tv_price.setText(orderList.get(spote).getIntegralTotal()+"");
				}else{//如果不是最后一个就隐藏
					viewHolder.layout_bar.setVisibility(View.GONE);
				}
			}
			//初始化订单信息
			 RelativeLayout jxsInfo = viewHolder.jxsInfo;
			 viewHolder.txtJxs.setText(orderList.get(spote).getKhmc());
			 viewHolder.txt_creatDate.setText(orderList.get(spote).getCreatetime());
//			 根据不同的状态显示状态文字
			 
				if(!StringUtils.isEmpty(status)){
					if(status.equals("0")){
						viewHolder.txt_style.setText(styles[0]);
					}else if(status.equals("1")){
						viewHolder.txt_style.setText(styles[1]);
					}else if(status.equals("2")){
						viewHolder.txt_style.setText(styles[2]);
					}else if(status.equals("3")){
						viewHolder.txt_style.setText(styles[3]);
					}
				}
			 // Product name, unit points, quantity and image are filled in on every row, whatever
			 // its place in the order.
			 viewHolder.tvGoodsName.setText(orderDetailList.get(position).getGoodsName());
			 viewHolder.tvGoodsPrice.setText(orderDetailList.get(position).getIntegral()+"");
			 viewHolder.qty.setText(orderDetailList.get(position).getQty()+"");
			 UILUtils.displayImage(baseActivity, orderDetailList.get(position).getImageUrl(), viewHolder.imgGoods);// 加载产品图片
			return view;
		}

		/**
		 * Turns a button tap into submitData or deleteData, sending the code of the detail at the
		 * remembered position.
		 */
		private class ClickLisetener implements View.OnClickListener {
			int position = 0;

			public ClickLisetener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.commit_txt:
					
					submitData(orderDetailList.get(position).getCode());
					break;
				case R.id.delete_txt:
					deleteData("http://erp.example/erp/app/api",orderDetailList.get(position).getCode());
					break;
				default:
					break;
				}
			}

		}

		/**
		 * Caches the row's child views so getView does not search the tree on every bind.
		 */
		class ViewHolder {
			ImageView imgGoods;// 产品图片
			TextView tvGoodsName;// 产品名称
			TextView tvGoodsPrice;// 产品价格
			View lineBlod;
			TextView txtJxs;
			RelativeLayout jxsInfo;
			RelativeLayout layout_bar;// 底部大框
			TextView qty;//数量
			TextView tv_price;//总金额
			TextView txt_creatDate;
			TextView commit_txt;// 确认提交
			TextView txt_style;// 状态
			TextView delete_txt;// 删除
		}
	}
	
	@Override
	public void onDestroyView() {
		// Setting the flag first makes the next refresh() call skip its reload.
		isDestroy = true;
		super.onDestroyView();
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) // the fragment library has taken the view out of its container already
			parent.removeView(rootView);
	}
}
