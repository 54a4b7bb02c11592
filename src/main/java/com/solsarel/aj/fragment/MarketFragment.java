/*
 * Runs a points store screen: after checking that a user name is stored, it requests the store
 * menus (APP00009) and the user's point balances (APP00008), then loads the goods of one store
 * (APP00010) into the list. Each request is a JSON body built by HttpTools, posted as the form
 * field "content", and its reply is accepted only when the header's succflag is 1. The tab index
 * selectedPosition (0 or 1) picks both the store in menuList and the balance in wealthlist, so
 * both lists are read at the same index. menuList, categoryitem and wealthlist are replaced inside
 * the network callbacks, and click handlers read them.
 */
package com.solsarel.aj.fragment;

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
import com.solsarel.aj.activity.DetailActivity;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.WebViewActivity;
import com.solsarel.aj.adapter.GoodsListAdapter;
import com.solsarel.aj.model.GoodsItem;
import com.solsarel.aj.model.StoreMenu;
import com.solsarel.aj.model.UserIntegral;
import com.solsarel.aj.model.response.Response;
import com.solsarel.aj.response.MarketResponse;
import com.solsarel.aj.response.WealthResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.utils.HttpTools;
import com.solsarel.aj.view.MyDefineListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketFragment extends BaseFragment {

	/**
	 * Last first-visible row reported by the list's scroll listener; it decides whether the
	 * back-to-top overlay shows.
	 */
	private int mLastFirstPosition;
	private MyDefineListView listView1;
	private GoodsListAdapter mList1Adapter;
	/**
	 * Goods currently handed to the adapter; item clicks index into this list by row position, so
	 * it must be the same list the adapter was given.
	 */
	private List<GoodsItem> categoryitem;

	private TextView TextView01;
	private ImageButton cart_imag;
	private TextView txt_integal;
	private ScrollView mScrollView;
	private ProgressBar progressBar1;
	private LinearLayout layout_fl, layout_order1, layout_jxs;
	private View gs_line, jxs_line;
	private ImageView mImgOverlay;
	private MarketResponse marketResponse;
	private List<StoreMenu> menuList = new ArrayList<StoreMenu>();
	/**
	 * Current tab: 1 for the layout_jxs tab (the default) and 0 for the layout_fl tab; used as an
	 * index into menuList and wealthlist.
	 */
	private int selectedPosition = 1;
	private TextView txt_Myorder;
	private List<UserIntegral> wealthlist;
	/**
	 * Customer code from the selected balance entry, sent to the detail screen and added to the
	 * points-list URL; it stays null until a balance at index 1 is read.
	 */
	private String choosekhdm;
	/**
	 * Set by a successful balance reply just before getResault, so that the old balance list is
	 * cleared first.
	 */
	private boolean refresh = false;


	@Override
	protected void initView(View v) {
		Log.i("ReqJson", "MarketFragment initview");
		initWidget(v);
		initListView1();

		String uid = getUserName();
		if (StringUtils.isEmpty(uid)) {
			OpenLoginUI();

		} else {
			if(!isLogin()){
				login();
			}

			initData();
			loadIntegral();

		}
	}

	private void initWidget(View v) {
		listView1 = (MyDefineListView) v.findViewById(R.id.listView1);
		TextView01 = (TextView) v.findViewById(R.id.TextView01);
		mScrollView = (ScrollView) v.findViewById(R.id.scrollView_category);
		progressBar1 = (ProgressBar) v.findViewById(R.id.progressBar1);
		jxs_line = (View) v.findViewById(R.id.jxs_line);
		txt_Myorder=(TextView)v.findViewById(R.id.txt_Myorder);
		txt_Myorder.setOnClickListener(this);
		txt_integal = (TextView) v.findViewById(R.id.txt_integal);

		mImgOverlay = (ImageView) v.findViewById(R.id.img_overlay);
		mImgOverlay.setOnClickListener(this);

		layout_fl = (LinearLayout) v.findViewById(R.id.layout_fl);
		layout_fl.setOnClickListener(this);
		gs_line = (View) v.findViewById(R.id.gs_line);
		layout_jxs = (LinearLayout) v.findViewById(R.id.layout_jxs);
		layout_jxs.setOnClickListener(this);

		cart_imag = (ImageButton) v.findViewById(R.id.cart_imag);
		cart_imag.setOnClickListener(this);

		layout_order1 = (LinearLayout) v.findViewById(R.id.layout_order1);
		layout_order1.setOnClickListener(this);

		// Lists are created only when null, so lists left from an earlier call are kept and later
		// code never sees null.
		if(categoryitem==null){
			categoryitem=new ArrayList<GoodsItem>();
		}

		if(wealthlist==null){
			wealthlist=new ArrayList<UserIntegral>();
		}
	}

	private void OpenLoginUI() {
		startActivity(new Intent(activity,LoginActivity.class));
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	public void initData() {
		loadMarkInfo("http://www.points.example/erp/app/api");
	}

	/**
	 * Requests the store menus for the current uid; on success getResult stores them and goes on
	 * to load the goods of the selected store.
	 */
	private void loadMarkInfo(String baseUrl) {
		progressBar1.setVisibility(View.VISIBLE);
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("uid", GlobalStatic.getUid(activity));
		String content = HttpTools.getRequestJson(requestData, "APP00009",
				"Anroid");
		Log.i("ReqJson", content);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);

		AHttp ahttp = new AHttp();
		ahttp.send(HttpRequest.HttpMethod.POST, baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reply) {
						Log.i("requstError,reply: ", reply);

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!StringUtils.isEmpty(info.result)) {
							Log.i("requstSuc,reply: ", info.result);
							// The data part is turned back into JSON text and parsed again as
							// MarketResponse, since the generic Response parse does not give a
							// typed payload.
							Response<StoreMenu> response = new Response<StoreMenu>();
							response = JSON.parseObject(info.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								getResult(JSON.toJSONString(response.getData()));
								progressBar1.setVisibility(View.GONE);
							} else {
								activity.showMsg("失败！，error:"
										+ response.getHeader().getErrorMsg());
								progressBar1.setVisibility(View.GONE);
							}
						} else {
							progressBar1.setVisibility(View.GONE);
						}
					}

					// An empty menu list shows a message and stops, so loadGoodsList never runs
					// with no stores. Otherwise categoryitem first points at the goods of menu 0
					// before the store for the current tab is loaded.
					private void getResult(String msg) {
						marketResponse = new MarketResponse();
						marketResponse = JSON.parseObject(msg,
								MarketResponse.class);
						menuList = marketResponse.getStoreMenu();


						if (menuList.size() == 0) {
							activity.showMsg("没有产品信息！");
							return;
						}
						categoryitem=menuList.get(0).getGoodsItem();
						loadGoodsList("http://www.points.example/erp/app/api");
					}

				});

	}

	/**
	 * Loads the goods of menuList[selectedPosition]. If that index does not exist it gives the
	 * adapter an empty list and sends no request.
	 */
	private void loadGoodsList(String baseUrl) {
		progressBar1.setVisibility(View.VISIBLE);
		Map<String, Object> requestData = new HashMap<String, Object>();
		// With fewer than two menus on tab 1, a non-empty list is cleared and given to the
		// adapter. An empty list falls through to the next check, which also catches this case.
		// Example: one menu and tab 1 means 1 <= 1, so no request is sent.
		if (menuList.size()<2&&selectedPosition==1) {
			if (categoryitem != null && categoryitem.size()> 0) {
				categoryitem.clear();
				mList1Adapter.appendList(categoryitem);
				progressBar1.setVisibility(View.GONE);
				return;
			}
		}
		// Guards the get below: with two menus and tab 1 the check 2 <= 1 fails and store 1 is
		// requested, while with one menu the list is emptied instead.
		if(menuList.size()<=selectedPosition){
			categoryitem.clear();
			mList1Adapter.appendList(categoryitem);
			progressBar1.setVisibility(View.GONE);
			return;
		}
		requestData.put("storeId", menuList.get(selectedPosition).getStoreId());

		String content = HttpTools.getRequestJson(requestData, "APP00010",
				"Anroid");
		Log.i("ReqJson", content);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);

		AHttp ahttp = new AHttp();
		ahttp.send(HttpRequest.HttpMethod.POST, baseUrl, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reply) {
						Log.i("requstError,reply: ", reply);
						progressBar1.setVisibility(View.GONE);

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!StringUtils.isEmpty(info.result)) {
							Log.i("requstSuc,reply: ", info.result);
							Response<StoreMenu> response = new Response<StoreMenu>();
							response = JSON.parseObject(info.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								getResultGoodsList(JSON.toJSONString(response
										.getData()));
								progressBar1.setVisibility(View.GONE);
							} else {
								activity.showMsg("失败！，error:"
										+ response.getHeader().getErrorMsg());
								progressBar1.setVisibility(View.GONE);
							}
						} else {
							progressBar1.setVisibility(View.GONE);
						}
					}

					// Replaces categoryitem with the parsed goods and passes that same list to the
					// adapter, so click positions line up with the shown rows.
					private void getResultGoodsList(String category) {
						StoreMenu menu = new StoreMenu();
						menu = JSON.parseObject(category, StoreMenu.class);
						categoryitem = menu.getGoodsItem();
						mList1Adapter.appendList(categoryitem);

					}

				});

	}

	private void initListView1() {

		mList1Adapter = new GoodsListAdapter(getActivity());
		listView1.setAdapter(mList1Adapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				gotoDetail(categoryitem.get(position));
			}

			private void gotoDetail(GoodsItem item) {

				Intent i = new Intent(activity, DetailActivity.class);
				i.putExtra("goodsinfo_to_detail", item);
				i.putExtra("khdm",choosekhdm);
				startActivity(i);
			}

		});
		// Only onScroll acts: the overlay shows once the first visible row is past 0 and hides at
		// the top.
		listView1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {


				mLastFirstPosition = firstVisibleItem;
				if (mLastFirstPosition > 0) {
					mImgOverlay.setVisibility(View.VISIBLE);
                }else{
                        mImgOverlay.setVisibility(View.INVISIBLE);

                }
			}
		});
	}

	@Override
	public void callback(int service_id, int state_code, Object data) {

	}

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_market;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.img_overlay:
				// The overlay tap scrolls the list back to row 0, which hides the overlay again
				// through onScroll.
				listView1.setSelection(0);

				break;

			// Switches to tab 1: it reloads the goods and shows balance entry 1 and its customer
			// code, or "0" when fewer than two balances are known.
			case R.id.layout_jxs:
				gs_line.setVisibility(View.GONE);
				jxs_line.setVisibility(View.VISIBLE);
				selectedPosition = 1;
				TextView01.setText("我的业务积分:");
				progressBar1.setVisibility(View.VISIBLE);
				loadGoodsList("http://www.points.example/erp/app/api");
				if (wealthlist.size()>1) {
					txt_integal.setText("" + wealthlist.get(1).getCurrentIntegral());
					choosekhdm=wealthlist.get(1).getKhdm();
				}else{
					txt_integal.setText("0");
				}
				break;

			// Switches to tab 0: it reloads the goods and shows balance entry 0 and its code. With
			// no balances the text and choosekhdm are left as they were.
			case R.id.layout_fl:
				TextView01.setText("我的品牌积分:");
				gs_line.setVisibility(View.VISIBLE);
				jxs_line.setVisibility(View.GONE);
				selectedPosition = 0;
				progressBar1.setVisibility(View.VISIBLE);
				loadGoodsList("http://www.points.example/erp/app/api");
				if (wealthlist.size()>0) {
					txt_integal.setText("" + wealthlist.get(0).getCurrentIntegral());
					choosekhdm=wealthlist.get(0).getKhdm();
				}
				break;
			// The cart and order pages open in WebViewActivity with the uid as the userid query
			// value.
			case R.id.cart_imag:
				String url = "http://wx.mallcloud.example/mall/work/buycar.html?userid="
						+ GlobalStatic.getUid(activity);
				Intent it1 = new Intent(activity, WebViewActivity.class);
				it1.putExtra("title", "购物车");
				it1.putExtra("url", url);
				it1.putExtra("flag", "close");
				startActivity(it1);
				break;

			case R.id.txt_Myorder:
				String myOrderUrl = "http://wx.mallcloud.example/mall/work/order.html?userid="
						+ GlobalStatic.getUid(activity) ;

				Intent mOrderIntent = new Intent(activity, WebViewActivity.class);
				mOrderIntent.putExtra("title", "我的订单");
				mOrderIntent.putExtra("url", myOrderUrl);
				mOrderIntent.putExtra("flag", "close");
				startActivity(mOrderIntent);
				break;

			case R.id.layout_order1:
				// The points list needs a login; its URL carries the uid and the currently chosen
				// customer code.
				if (isLogin()) {
					String uidorder = ""+GlobalStatic.getUid(activity);
					String urlOrder = "http://points.example/web/jifen/integralList?userid="
							+ uidorder + "&khdm="+choosekhdm;

					Intent it2 = new Intent(activity, WebViewActivity.class);
					it2.putExtra("title", "积分");
					it2.putExtra("url", urlOrder);
					it2.putExtra("flag", "close");
					startActivity(it2);
				} else {
					goActivity(LoginActivity.class, null,null, 4);
				}

				break;

			default:
				break;
		}

	}

	/**
	 * Requests the user's balances; getResault then fills wealthlist and updates the label for the
	 * current tab.
	 */
	public void loadIntegral() {
		progressBar1.setVisibility(View.VISIBLE);
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("uid", GlobalStatic.getUid(activity));
		String content = HttpTools.getRequestJson(requestData, "APP00008",
				"Anroid");
		Log.i("ReqJson", content);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", content);

		AHttp ahttp = new AHttp();
		ahttp.send(HttpRequest.HttpMethod.POST, "http://www.points.example/erp/app/api", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String reply) {
						Log.i("requstError,reply: ", reply);
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						if (!StringUtils.isEmpty(info.result)) {
							Response response = new Response();
							response = JSON.parseObject(info.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								// Marks the reply as fresh so getResault clears the previous list
								// before replacing it.
								refresh = true; // 刷新
								getResault(JSON.toJSONString(response.getData()));
								progressBar1.setVisibility(View.GONE);
							} else {
								activity.showMsg(response.getHeader()
										.getErrorMsg());
								progressBar1.setVisibility(View.GONE);
							}
						} else {
							progressBar1.setVisibility(View.GONE);
						}
					}

				});
	}


	/**
	 * Parses the balance list, which replaces wealthlist. Entry 0 feeds tab 0 and entry 1 feeds
	 * tab 1; only tab 1 updates choosekhdm here. For example, with two entries on tab 1 the label
	 * shows entry 1's current points; with one entry it shows "0".
	 */
	protected void getResault(String msg) {
		Log.i("requstSuccess,reply: ", msg);
		if (refresh) {
			if (wealthlist != null) {
				wealthlist.clear();
			}
			refresh = false;
		}
		WealthResponse wealthResponse = new WealthResponse();
		wealthResponse = JSON.parseObject(msg, WealthResponse.class);
		wealthlist = wealthResponse.getList();

		if (selectedPosition==0) {
			if (wealthlist.size()>0) {
				txt_integal.setText("" + wealthlist.get(0).getCurrentIntegral());
			}
		}else {	//添充编码
			if (wealthlist.size()>1) {
				txt_integal.setText("" + wealthlist.get(1).getCurrentIntegral());
				choosekhdm=wealthlist.get(1).getKhdm();
			}else{
				txt_integal.setText("0");
			}
		}


	}
}
