/*
 * Shows a market screen with two tabs, a goods list for one store menu entry and the user's
 * points. Each resume posts APP00009 for the store menu, and only a non-empty menu reply leads to
 * an APP00010 request for the goods of the entry at selectedPosition. APP00008 is sent from the
 * same resume on its own, so its reply may come before or after the others; it fills wealthlist
 * and the points label. Tab clicks switch selectedPosition between 0 and 1, reload the goods and
 * pick wealthlist entry 0 or 1 for the label. khdm is written by both goods and points replies and
 * is handed to the score screens.
 */
package com.solsarel.hysmartplus.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseFragment;
import com.solsarel.hysmartplus.activity.CartActivity;
import com.solsarel.hysmartplus.activity.ConvertScoreActivity;
import com.solsarel.hysmartplus.activity.DetailActivity;
import com.solsarel.hysmartplus.activity.LoginActivity;
import com.solsarel.hysmartplus.activity.MyselfOrderActivity;
import com.solsarel.hysmartplus.adapter.GoodsListAdapter;
import com.solsarel.hysmartplus.model.GoodsItem;
import com.solsarel.hysmartplus.model.StoreMenu;
import com.solsarel.hysmartplus.model.UserIntegral;
import com.solsarel.hysmartplus.response.MarketResponse;
import com.solsarel.hysmartplus.response.WealthResponse;
import com.solsarel.hysmartplus.view.MyDefineListView;
import com.solsarel.model.response.Response;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.StringUtils;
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

@SuppressLint("NewApi")
public class MarketFragment extends BaseFragment {

	/**
	 * First visible row index, overwritten on every scroll event of the goods list.
	 */
	private int mLastFirstPosition;

	/**
	 * Jump-to-top button, shown only while the list is scrolled past its first row.
	 */
	private ImageView mImgOverlay;

	private ProgressBar progressBar1;
	private ScrollView mScrollView;
	private MyDefineListView listView1;
	/**
	 * Store menu entries from the APP00009 reply; it starts empty, so the size checks in
	 * loadGoodsList and the item click handler see 0 before the first reply.
	 */
	private List<StoreMenu> menuList = new ArrayList<StoreMenu>();
	/**
	 * Goods rows from the latest menu or goods reply; the click handler indexes it by list
	 * position when tab 1 is active.
	 */
	private List<GoodsItem> categoryitem;
	/**
	 * Points entries from APP00008, where index 0 belongs to tab 0 and index 1 to tab 1.
	 */
	private List<UserIntegral> wealthlist;

	private GoodsListAdapter mList1Adapter;
	private TextView txt_Myorder;
	private TextView txt_integal;

	/**
	 * 0 for the layout_fl tab and 1 for the layout_jxs tab; it is also the menuList index whose
	 * storeId is requested, and it starts on tab 1.
	 */
	private int selectedPosition = 1;
	/**
	 * Set just before getResault runs so that the previous points list is cleared first.
	 */
	private boolean refresh = false;

	private ImageButton cart_imag;
	private LinearLayout layout_fl;
	private LinearLayout layout_jxs;
	private View gs_line;
	private View jxs_line;

	private LinearLayout layout_order1;
	private LinearLayout layout_order2;
	/**
	 * Code passed to the score screens; it is set to "-1" when no goods can be loaded or the goods
	 * request reports failure.
	 */
	private String khdm;

	/**
	 * Passed to the detail screen as the khmc extra.
	 */
	private String khmc;
	private MarketResponse marketResponse;

	/**
	 * Binds the views and routes clicks from the order label, overlay, both tabs, cart button and
	 * both order layouts to onClick.
	 */
	private void initWidget(View rootView) {
		listView1 = (MyDefineListView) rootView.findViewById(R.id.listView1);
		
		mScrollView = (ScrollView) rootView
				.findViewById(R.id.scrollView_category);
		progressBar1 = (ProgressBar) rootView.findViewById(R.id.progressBar1);
		jxs_line = (View) rootView.findViewById(R.id.jxs_line);
		txt_Myorder = (TextView) rootView.findViewById(R.id.txt_Myorder);
		txt_Myorder.setOnClickListener(this);
		txt_integal = (TextView) rootView.findViewById(R.id.txt_integal);
		mImgOverlay = (ImageView) rootView.findViewById(R.id.img_overlay);
		mImgOverlay.setOnClickListener(this);
		layout_fl = (LinearLayout) rootView.findViewById(R.id.layout_fl);
		layout_fl.setOnClickListener(this);
		gs_line = (View) rootView.findViewById(R.id.gs_line);
		layout_jxs = (LinearLayout) rootView.findViewById(R.id.layout_jxs);
		layout_jxs.setOnClickListener(this);
		cart_imag = (ImageButton) rootView.findViewById(R.id.cart_imag);
		cart_imag.setOnClickListener(this);
		layout_order2 = (LinearLayout) rootView.findViewById(R.id.layout_order2);
		layout_order2.setOnClickListener(this);
		layout_order1 = (LinearLayout) rootView.findViewById(R.id.layout_order1);
		layout_order1.setOnClickListener(this);
	}

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_market;
	}

	@Override
	protected void initView(View rootView) {
		// Widgets must be bound first, because initListView1 uses listView1 and mImgOverlay.
		this.initWidget(rootView);
		initListView1();
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen reloads the menu, goods and
		// points.
		initData();
		loadIntegral();
	}

	// 加载页面数据
	public void initData() {
		loadMarkInfo("http://www.shop-server.example/erp/app/api");
	}

	/**
	 * 获取门店精选
	 */
	private void loadMarkInfo(String URL) {
		// APP00009
		Map<String, Object> data = new HashMap<String, Object>();
		// The request carries only the user id; HttpTools wraps it with the APP00009 code into the
		// JSON sent as the content field.
		data.put("uid", GlobalStatic.getUid(activity));
		String req = HttpTools.getRequestJson(data, "APP00009",
				"Anroid");

		Log.i("ReqJson", req);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", req);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstError,reply: ", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Log.i("requstSuc,reply: ", responseInfo.result);
							Response<?> response = new Response<String>();
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							// A succflag of 1 marks success; any other value shows the server's
							// error message.
							if (response.getHeader().getSuccflag() == 1) {
								getResult(JSON.toJSONString(response.getData()));
							} else {
								activity.showMsg("失败！，error:"
										+ response.getHeader().getErrorMsg());
							}
						} else {
							// An empty body only hides the spinner, and no goods request follows.
							progressBar1.setVisibility(View.GONE);
						}

					}

					// Caches the first menu entry's goods, then requests goods for
					// selectedPosition; with an empty menu nothing more happens.
					private void getResult(String jsonString) {
						marketResponse = new MarketResponse();
						marketResponse = JSON.parseObject(jsonString, MarketResponse.class);
										
						menuList = marketResponse.getStoreMenu();
									
						if (menuList.size() != 0) {	
							 categoryitem = menuList.get(0).getGoodsItem();							 
							 progressBar1.setVisibility(View.GONE);
							 loadGoodsList("http://www.shop-server.example/erp/app/api");
						}
					}
				});
	}

	/**
	 * 获取商品列表
	 */
	private void loadGoodsList(String URL) {
		Map<String, Object> data = new HashMap<String, Object>();
		// Guards the index, e.g. on tab 1 with a one-entry menu the size 1 is <= 1, so the list is
		// cleared and khdm becomes "-1" instead of reading past the end.
		if (menuList.size() <= selectedPosition) {
			resetGoodsList();
			khdm = "-1";
			progressBar1.setVisibility(View.GONE);
			return;
		} else {
			data.put("storeId", menuList.get(selectedPosition).getStoreId());
		}	
		// APP00010
		String req = HttpTools.getRequestJson(data, "APP00010",
				"Anroid");
	

		Log.i("ReqJson", req);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", req);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.i("requstError,reply: ", msg);
				progressBar1.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Hidden before parsing, so the spinner goes away for both success and error
				// headers.
				progressBar1.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(responseInfo.result)) {
					Log.i("requstSuc,reply: ", responseInfo.result);
					Response<?> response = new Response<String>();
					response = JSON.parseObject(responseInfo.result,
							Response.class);
					if (response.getHeader().getSuccflag() == 1) {
						getResultGoodsList(JSON.toJSONString(response.getData()));
					} else {
						khdm = "-1";
						activity.showMsg("失败！，error:"
								+ response.getHeader().getErrorMsg());
					}
				}
			}

			// The data is parsed as a single StoreMenu; the adapter is replaced before appending
			// so rows from the previous tab are dropped, and khdm comes from the first goods item.
			private void getResultGoodsList(String jsonString) {
				StoreMenu storeMenu = new StoreMenu();
				storeMenu = JSON.parseObject(jsonString, StoreMenu.class);
				categoryitem = storeMenu.getGoodsItem();
				resetGoodsList();
				if (categoryitem.size() > 0) {
					 mList1Adapter.appendList(categoryitem);
					 khdm = categoryitem.get(0).getKhdm();
				}
			}
		});
	}

	

	private void resetGoodsList() {
		// A fresh adapter is set instead of clearing the old one, which empties the list view.
		mList1Adapter = new GoodsListAdapter(getActivity());
		listView1.setAdapter(mList1Adapter);
	}

	private void initListView1() {
		mList1Adapter = new GoodsListAdapter(getActivity());
		listView1.setAdapter(mList1Adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On tab 0 the clicked item is read from the first menu entry's goods, not from
				// categoryitem.
				if (selectedPosition == 0) {//分类显示
					if (menuList.size() != 0) {						
						GoodsItem info = menuList.get(0).getGoodsItem().get(position);					
						gotoDetail(info);
					}
				} else {
					GoodsItem info = categoryitem.get(position);
					gotoDetail(info);
				}
			}

			private void gotoDetail(GoodsItem item) {
				Intent intent = new Intent(activity, DetailActivity.class);
				intent.putExtra("goodsinfo_to_detail", item);
				intent.putExtra("khmc", khmc);
				startActivity(intent);
			}
		});

		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mLastFirstPosition = firstVisibleItem;
				// For example firstVisibleItem 3 shows the overlay, and 0 hides it again.
				if (firstVisibleItem > 0) {
					mImgOverlay.setVisibility(View.VISIBLE);
				} else {
					mImgOverlay.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_Myorder:
			goActivity(MyselfOrderActivity.class, isLogin());
			break;
		case R.id.layout_jxs:
			// Switches to tab 1, reloads its goods and shows entry 1's points, or "0" when fewer
			// than two entries are known.
			gs_line.setVisibility(View.GONE);
			jxs_line.setVisibility(View.VISIBLE);
			selectedPosition = 1;
			progressBar1.setVisibility(View.VISIBLE);
			loadGoodsList("http://www.shop-server.example/erp/app/api");
			if(wealthlist != null && wealthlist.size()>1){
				txt_integal.setText(""+wealthlist.get(1).getCurrentIntegral());	
			}else {
				txt_integal.setText("0");	
			}
			break;
		case R.id.layout_fl:
			gs_line.setVisibility(View.VISIBLE);
			jxs_line.setVisibility(View.GONE);
			selectedPosition = 0;
			progressBar1.setVisibility(View.VISIBLE);
			loadGoodsList("http://www.shop-server.example/erp/app/api");
			// With no points entries yet, the label keeps its previous text.
			if (wealthlist != null && wealthlist.size() > 0) {
				txt_integal.setText(""+wealthlist.get(0).getCurrentIntegral());
			}
			break;
		case R.id.layout_order1:
			// rtype "1" opens the score screen; users who are not logged in go to the login screen
			// with request code 4.
			if (isLogin()) {
				Intent intent = new Intent(activity, ConvertScoreActivity.class);
				intent.putExtra("rtype", "1");
				intent.putExtra("khdm", khdm);
				intent.putExtra("titelname", activity.getResources().getString(R.string.score));
				startActivity(intent);
			} else {
				goActivity(LoginActivity.class, null, null, 4);
			}
			break;
		case R.id.layout_order2:
			if (isLogin()) {
				Intent intent = new Intent(activity, ConvertScoreActivity.class);
				// Same as layout_order1 but with rtype "2" and the convert title.
				intent.putExtra("rtype", "2");
				intent.putExtra("khdm", khdm);
				intent.putExtra("titelname", activity.getResources().getString(R.string.convert_score));
				startActivity(intent);
			} else {
				goActivity(LoginActivity.class, null, null, 4);
			}
			break;
		case R.id.img_overlay:
			// Scrolling back to row 0 makes onScroll hide the overlay.
			listView1.setSelection(0);
			break;
		case R.id.cart_imag:
			goActivity(CartActivity.class, isLogin());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取积分
	 */
	public void loadIntegral() {
		Map<String, Object> data = new HashMap<String, Object>();
		// APP00008 asks for the user's points entries.
		data.put("uid", GlobalStatic.getUid(activity)); 
		// APP00008
		String req = HttpTools.getRequestJson(data, "APP00008",
				"Anroid");
		Log.i("ReqJson", req);

		RequestParams params = new RequestParams();
		params.addBodyParameter("content", req);
		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://www.shop-server.example/erp/app/api", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstError,reply: ", msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<?> response = new Response<String>();
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
							    // Marks the reply as fresh so getResault clears the old list
							    // before replacing it.
							    refresh = true ;
								getResault(JSON.toJSONString(response.getData()));
							} else {
								activity.showMsg(response.getHeader().getErrorMsg());
							}
						}

					}
				});
	}

	
	
	/**
	 * Replaces wealthlist and updates the label and khdm for the active tab; e.g. with two entries
	 * on tab 1 the label shows entry 1's points and khdm takes entry 1's code, while with one
	 * entry on tab 1 the label shows "0" and khdm is left as it was.
	 */
	protected void getResault(String jsonString) {
		Log.i("requstSuccess,reply: ", jsonString);
		if (refresh) {
			// The clear acts on the previous list object, which the following assignment replaces
			// anyway.
			if(wealthlist!=null){
				wealthlist.clear();
			}
		    refresh = false ;
		}
		WealthResponse wealthResponse = new WealthResponse();
		wealthResponse= JSON.parseObject(jsonString, WealthResponse.class);
		wealthlist = wealthResponse.getList();
		if (selectedPosition == 0 && wealthlist.size() > 0) {
			txt_integal.setText(""+wealthlist.get(0).getCurrentIntegral());	
			khdm = wealthlist.get(0).getKhdm();
		} else {
			if(wealthlist.size()>1){
				txt_integal.setText(""+wealthlist.get(1).getCurrentIntegral());	
				khdm = wealthlist.get(1).getKhdm();
			}else {
				txt_integal.setText("0");	
			}		
      }
	} 
}
