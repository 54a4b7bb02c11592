/*
 * Shows the logged-in user's cart as a flat list of item rows grouped under CartList entries, and
 * lets the user select rows or whole groups, change quantities, delete selected items, or send the
 * selection to order confirmation. onResume resets all selection state and calls loadCartData,
 * whose reply is parsed on the UI thread by getResult. initCartItem then flattens the groups into
 * cartItem and records each row's group index in carLitMap, which CartAdapter reads to draw group
 * headers and per-group totals. Selection lives in inCartMap (rows), inJSXMap (groups, keyed by
 * getKhdm) and the header checkbox, and the checkbox handlers keep the three in step before
 * refreshing the count label. Quantity changes and deletions go through changeCart, whose
 * callbacks use deleteCount so that a batch of deletions reloads the cart once, after its last
 * reply.
 */
package com.solsarel.aj.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solsarel.aj.R;
import com.solsarel.aj.activity.LoginActivity;
import com.solsarel.aj.activity.MainActivity;
import com.solsarel.aj.activity.VerifyOrderActivity;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.solsarel.aj.model.CartItem;
import com.solsarel.aj.model.CartList;
import com.solsarel.aj.response.CartResponse;
import com.solsarel.aj.util.GlobalStatic;
import com.solsarel.aj.util.MyToastUtil;
import com.solsarel.aj.util.StringUtils;
import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.HttpTools;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CartFragment extends BaseFragment {
	
	/**
	 * Root view kept from the first initView; once it is non-null, later initView calls skip
	 * listener setup, and onDestroyView detaches it from its parent.
	 */
	private View layout;
	private RelativeLayout mViewLogin;
	/**
	 * Read from MainActivity in initView and onResume; while it is false the header checkbox click
	 * does nothing.
	 */
	private boolean isLogined;
	private SwipeMenuListView mListView;
	private TextView mTvCount;
	private CheckBox mBtnCheckAll;
	private TextView tv_pay;
	private double price;
	private TextView mTvEdit;
	private RelativeLayout layoutPayBar;
	private TextView btn_delete;
	private RelativeLayout btn_pay;
	private CartAdapter mAdapter;
	/**
	 * Groups from the last cart reply, replaced wholesale by getResult, so cartItem and carLitMap
	 * must be rebuilt from it before the adapter draws.
	 */
	private List<CartList> mData = new ArrayList<CartList>();
	/**
	 * Values are only ever put as true, so a row counts as selected by key presence and size() is
	 * the selected count; lookups rely on CartItem's equals and hashCode.
	 */
	private HashMap<CartItem, Boolean> inCartMap = new HashMap<CartItem, Boolean>();// 商品选中存储;
	private HashMap<String, Boolean> inJSXMap = new HashMap<String, Boolean>();// 经销商选中存储;
	private boolean isEdit;
	private ProgressBar mProgressBar;// 底部更新显示
	private Button btn_login_cart;
	private TextView mTvAddUp;
	/**
	 * Number of deletion requests still waiting for a reply; the changeCart callbacks decrement it
	 * so that only the last reply reloads the cart.
	 */
	private int deleteCount = 0;// 计数
	/**
	 * Every row of every group in group order; adapter positions index this list directly.
	 */
	List<CartItem> cartItem = new ArrayList<CartItem>();
	/**
	 * Maps a row position in cartItem to its group index in mData; groups of 2 and 3 items give
	 * {0:0, 1:0, 2:1, 3:1, 4:1}.
	 */
	Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_cart;
	}

	@Override
	protected void initView(View viewRoot) {
		// Runs before the reuse check, so the widget fields always point at views under the
		// current root.
		initWidget(viewRoot);
		// The cast requires the hosting activity to be a MainActivity.
		isLogined = ((MainActivity) getActivity()).getLogined();
		// On reuse the header listener is already attached, so only the progress bar and the login
		// prompt are updated.
		if (layout != null) {// 如果之前Fragment已经找到了view就直接复用
			mProgressBar.setVisibility(View.VISIBLE);
			if (isLogined) {
				mViewLogin.setVisibility(View.GONE);
			}
			return;
		}
		layout = viewRoot;
		if (isLogined) {
			mViewLogin.setVisibility(View.GONE);
		}
		// The header checkbox selects or clears every group and every row together.
		mBtnCheckAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogined) {
					for (int i = 0; i < mData.size(); i++) {
						if (mBtnCheckAll.isChecked()) {
							inJSXMap.put(mData.get(i).getKhdm(), true);
						} else {
							inJSXMap.remove(mData.get(i).getKhdm());
						}
					}
					for (int k = 0; k < cartItem.size(); k++) {
						if (mBtnCheckAll.isChecked()) {
							inCartMap.put(cartItem.get(k), true);

						} else {
							inCartMap.remove(cartItem.get(k));
						}
					}
					// Redrawing makes each row and group box re-read both maps, so they follow the
					// header state.
					mAdapter.notifyDataSetChanged();
					notifyCheckedChanged();
				} else {
					return;
				}
			}
		});
	}

	/**
	 * 初始化窗口
	 * 
	 * @param mViewRoot
	 */
	private void initWidget(View mViewRoot) {
		mViewLogin = (RelativeLayout) mViewRoot
				.findViewById(R.id.layout_login_cart);
		mListView = (SwipeMenuListView) mViewRoot
				.findViewById(R.id.listView_cart);
		tv_pay = (TextView) mViewRoot.findViewById(R.id.tv_pay);
		mTvCount = (TextView) mViewRoot.findViewById(R.id.tv_count);
		mBtnCheckAll = (CheckBox) mViewRoot.findViewById(R.id.btn_check_all);
		mTvEdit = (TextView) mViewRoot.findViewById(R.id.tv_edit_cart);
		mTvEdit.setOnClickListener(this);
		layoutPayBar = (RelativeLayout) mViewRoot
				.findViewById(R.id.layout_pay_bar);
		layoutPayBar.setOnClickListener(this);
		mProgressBar = (ProgressBar) mViewRoot
				.findViewById(R.id.progressBar_cart);
		btn_login_cart = (Button) mViewRoot.findViewById(R.id.btn_login_cart);
		btn_login_cart.setOnClickListener(this);
		btn_delete = (TextView) mViewRoot.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_pay = (RelativeLayout) mViewRoot.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * 调用购物车接口
	 * 
	 * @param qty
	 * @param goodsId
	 * @param position
	 */
	public void changeCart(final String qty, String goodsId, final int position) {
		// The row is taken before the request is sent, so the UI-thread reply updates that same
		// CartItem object.
		final CartItem item = cartItem.get(position);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", GlobalStatic.getUid(activity));
		params.put("goodsId", goodsId);
		params.put("qty", qty);
		// HttpTools wraps the params into a JSON string, which is posted as the single form field
		// "content".
		String mReqJson = HttpTools.getRequestJson(params, "APP00013", "Android");
		Log.i("ReqJson", mReqJson);
		FormBody body = new FormBody.Builder().add("content", mReqJson)
				.build();
		Request request = new Request.Builder()
				.url("http://shop.example/erp/app/api").post(body).build();
		// enqueue runs the request off the main thread, so every callback below hops to the UI
		// thread through runOnUiThread before touching views.
		final OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				String error = StringUtils.isEmpty(e.getMessage()) ? ""
						: e.getMessage();

				Log.i("login failed", error);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mProgressBar.setVisibility(View.GONE);
						// During a batch delete, each failed reply decrements the counter and
						// returns unless it was the last one: 3 becomes 2 and returns, 1 becomes 0
						// and reloads. A failed single quantity change (counter 0) reloads at once
						// to show the server's state.
						if (deleteCount > 0 && --deleteCount > 0) {
							return;
						}
						reloadCart();
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The reply's "header" field is a JSON string holding another object whose
					// "succflag" of "1" means success.
					JSONObject rootobj = new JSONObject(response.body().string());
					Log.i("FUNLIST", rootobj.toString());
					String headerStr = rootobj.getString("header");
					final JSONObject object = new JSONObject(headerStr);
					String succ = object.getString("succflag");
					if (succ.equals("1")) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProgressBar.setVisibility(View.GONE);
								if (!"0".equals(qty)) // the row shows the new quantity when it is drawn again
									item.setQty(Integer.parseInt(qty));
								// The flag is taken before the decrement, because after the last
								// reply the counter is 0 yet a reload is still needed; with two
								// deletions, the first reply goes 2 to 1 and returns, the second
								// goes 1 to 0 and reloads.
								boolean deleting = deleteCount > 0;
								if (deleting && --deleteCount > 0) {
									return;
								}
								// A plain quantity change reloads only when nothing is selected,
								// so an existing selection survives; the row already shows its new
								// number.
								if (deleting || inCartMap.isEmpty()) {
									reloadCart();
								}
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									// The server's errorMsg is shown and no reload happens on this
									// path.
									showMsg(object.getString("errorMsg"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (JSONException e) {
					// A reply that is not the expected JSON is only logged, and nothing on screen
					// changes.
					e.printStackTrace();
				}
			}
		});
	}


	@Override
	public void onResume() {
		isLogined = activity.getLogined();
		if (isLogined) {
			mViewLogin.setVisibility(View.GONE);
			// A fresh adapter and cleared maps on each resume mean the list is rebuilt only from
			// the reply that initData triggers.
			mAdapter = new CartAdapter();
			mListView.setAdapter(mAdapter);
			cartItem.clear();
			carLitMap.clear();
			inCartMap.clear();
			inJSXMap.clear();
			mTvCount.setText("(" + 0);
			// Set to true so that editInCart's toggle leaves it false, which is normal mode with
			// the pay label shown and delete hidden.
			isEdit = true;
			mBtnCheckAll.setChecked(false);
			editInCart();
			initData();

		}
		super.onResume();
	}
	
	private void initData() {
		// 服务器数据
		loadCartData("http://shop.example/erp/app/api");
	}

	/**
	 * Shows how many rows are selected, for example "(3)".
	 */
	private void notifyCheckedChanged() {
		mTvCount.setText("(" + inCartMap.size() + ")");
	}

	private void reloadCart() {
		// Selection and flattened rows are cleared before refetching because initCartItem appends
		// to cartItem and carLitMap rather than replacing them.
		inCartMap.clear();
		inJSXMap.clear();
		mBtnCheckAll.setChecked(false);
		cartItem.clear();
		notifyCheckedChanged();
		carLitMap.clear();
		initData();
		deleteCount = 0;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept layout from its container so the same view object is not left attached
		// there.
		ViewGroup parent = (ViewGroup) layout.getParent();
		if (parent != null) // the fragment library has taken the view out of its container already
			parent.removeView(layout);
	}

	private int getNum(TextView tv) {
		// Parses the quantity button's text; Integer.valueOf throws NumberFormatException if the
		// text is not an integer.
		return Integer.valueOf(tv.getText().toString().trim());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20000 is the request code used by gotoLogin; a result code of 20001 hides the login
		// prompt, and request code 50000 instead refetches the cart.
		if (requestCode == 20000) {
			if (resultCode == 20001) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"login_type", Context.MODE_PRIVATE);
				// A missing preference yields 0, which falls through to the default branch.
				int login_type = sp.getInt("login_type", 0);
				String screen_name = null, profile_image_url = null;
				switch (login_type) {
				case 1:
					String uid = data.getStringExtra("uid");
					break;
				case 2:

					screen_name = data.getStringExtra("screen_name");
					profile_image_url = data
							.getStringExtra("profile_image_url");
					break;

				default:
					break;
				}
				mViewLogin.setVisibility(View.GONE);
				MainActivity mainActivity = (MainActivity) getActivity();
			}
		} else if (requestCode == 50000) {
			initData();
			notifyCheckedChanged();
		}
	}

	/**
	 * 请求购物车接口
	 */
	public void loadCartData(final String url) {
		// Only the uid is sent; on success the reply's "data" string goes to getResult on the UI
		// thread.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", GlobalStatic.getUid(activity));
		String mReqJson = HttpTools.getRequestJson(params, "APP00012", "Android");
		Log.i("ReqJson", mReqJson);
		FormBody body = new FormBody.Builder().add("content", mReqJson)
				.build();
		Request request = new Request.Builder()
				.url("http://shop.example/erp/app/api").post(body).build();
		final OkHttpClient client = new OkHttpClient();
		Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				String error = StringUtils.isEmpty(e.getMessage()) ? ""
						: e.getMessage();
				// A network failure is only logged; the list stays as it was.
				Log.i("login failed", error);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					JSONObject rootobj = new JSONObject(response.body().string());
					Log.i("FUNLIST", rootobj.toString());
					String headerStr = rootobj.getString("header");
					final JSONObject object = new JSONObject(headerStr);
					String succ = object.getString("succflag");
					if (succ.equals("1")) {
						final String allData = rootobj.getString("data");
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								getResult(allData);
							}
						});
					} else {
						cancelProgressDialog();
						// The server's errorMsg is shown as a short toast on the UI thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									MyToastUtil.toastShortShow(activity, object
											.getString("errorMsg"));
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
	 * 购物车接口返回
	 * 
	 * @param result
	 */
	protected void getResult(String result) {
		CartResponse response = new CartResponse();
		// fastjson parses the reply into CartResponse; rows are flattened before
		// notifyDataSetChanged so getCount sees the new size.
		response = JSON.parseObject(result, CartResponse.class);
		mData = response.getCartList();
		initCartItem();
		mAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.GONE);
	}

	public void initCartItem() {
		// k is the row index running across all groups, while j counts items within the current
		// group.
		int k = 0;
		for (int i = 0; i < mData.size(); i++) {
			int j = 0;
			int sum = 0;
			for (CartItem item : mData.get(i).getCartItem()) {
				carLitMap.put(k, i);
				k++;
				j++;
				// The last item of each group (j equals the group size) is marked as the end and
				// given the group total; with totals 10 and 20, the second item gets end=true and
				// tolIntegral 30.
				sum += item.getIntegralTotal();
				if (j == mData.get(i).getCartItem().size()) {
					item.setEnd(true);
					item.setTolIntegral(sum);
				} else {
					item.setEnd(false);
				}
				// Rows are appended, so callers clear cartItem and carLitMap first, as reloadCart
				// and onResume do.
				cartItem.add(item);
			}
		}
	}

	@Override
	public void callback(int requestCode, int resultCode, Object result) {

	}

	@Override
	public void onClick(View view) {
		// Dispatches clicks by view id for the views registered in initWidget.
		switch (view.getId()) {
		case R.id.tv_edit_cart:
			editInCart();
			break;
		case R.id.btn_pay:
			pay();
			break;
		case R.id.btn_delete:
			deleteInCart();
			break;
		case R.id.btn_login_cart:
			gotoLogin();
			break;
		default:
			break;
		}
	}

	private void pay() {
		if (inCartMap.size() == 0) {
			MyToastUtil.toastShortShow(activity, "您还没有选择商品哦！");
			return;
		}
		List<CartItem> cartItems = new ArrayList<CartItem>();
		// The order of the selected rows follows HashMap iteration, not the on-screen order.
		for (Map.Entry<CartItem, Boolean> item : inCartMap.entrySet()) {
			cartItems.add(item.getKey());
		}
		Intent intent = new Intent(activity, VerifyOrderActivity.class);
		Bundle bundle = new Bundle();
		// The rows go to VerifyOrderActivity as one serialized list under the key "cartItem".
		bundle.putSerializable("cartItem", (Serializable) cartItems);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * 进行编辑或者完成操作
	 */
	private void editInCart() {
		// Edit mode shows the delete button and hides the pay label and count; leaving edit mode
		// reverses this.
		isEdit = !isEdit;
		if (isEdit) {
			mTvEdit.setText("完成");
			btn_delete.setVisibility(View.VISIBLE);
			tv_pay.setVisibility(View.GONE);
			mTvCount.setVisibility(View.GONE);
		} else {
			mTvEdit.setText("编辑");
			btn_delete.setVisibility(View.GONE);
			tv_pay.setVisibility(View.VISIBLE);
			mTvCount.setVisibility(View.VISIBLE);
		}
	}

	private void deleteInCart() {
		if (inCartMap.size() == 0) {
			showMsg("您还没有选择商品哦！");
			return;
		}
		// Sends one quantity "0" request per selected row and counts each in deleteCount, so only
		// the final reply reloads the cart.
		for (Map.Entry<CartItem, Boolean> item : inCartMap.entrySet()) {
			deleteCount++;
			changeCart("0", item.getKey().getGoodsId(), 0);
		}
	}

	private void gotoLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// The result comes back to onActivityResult with request code 20000.
		startActivityForResult(intent, 20000);
	}

	class CartAdapter extends BaseAdapter {// 继承自BaseAdapter的自定义适配器

		List<CartList> cartList = new ArrayList<CartList>();

		@Override
		public int getCount() {
			// Besides counting, this toggles the list, edit button and pay bar: an empty cart
			// hides them and forces isEdit to false. The count is rows, not groups.
			if (mData.size() == 0) {
				mListView.setVisibility(View.GONE);
				mTvEdit.setVisibility(View.GONE);
				layoutPayBar.setVisibility(View.GONE);
				isEdit = false;
			} else {
				mListView.setVisibility(View.VISIBLE);
				mTvEdit.setVisibility(View.VISIBLE);
				if (!isEdit) {
					layoutPayBar.setVisibility(View.VISIBLE);
				}
			}
			return cartItem.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read from cartItem by position, so no item object is exposed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {// 重写适配器
																				// View
																				// Holder
			ViewHolder viewHolder;
			// The ViewHolder caches child lookups in the view's tag on first inflate, and recycled
			// views reuse it.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_fragment_cart_list, null);// 加载Layout文件布局
				viewHolder = new ViewHolder();
				viewHolder.lineBlod = convertView.findViewById(R.id.lineBlod);
				viewHolder.btnCheck = (CheckBox) convertView
						.findViewById(R.id.btn_check);
				viewHolder.btnReduce = (Button) convertView
						.findViewById(R.id.btn_cart_reduce);
				viewHolder.btnAdd = (Button) convertView
						.findViewById(R.id.btn_cart_add);
				viewHolder.btnNumEdit = (Button) convertView
						.findViewById(R.id.btn_cart_num_edit);
				viewHolder.imgGoods = (ImageView) convertView
						.findViewById(R.id.img_goods);
				viewHolder.tvGoodsName = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				viewHolder.tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_goods_price);
				viewHolder.btnCheckLitAll = (CheckBox) convertView
						.findViewById(R.id.btn_checklit_all);
				viewHolder.txtJxs = (TextView) convertView
						.findViewById(R.id.txt_jxs);
				viewHolder.jxsInfo = (LinearLayout) convertView
						.findViewById(R.id.jxsInfo);
				viewHolder.layout_bar = (RelativeLayout) convertView
						.findViewById(R.id.layout_bar);
				viewHolder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();// 取出Holder
			}
			// 设置数据
			String khmc = "";
			// Looks up the row's group; after initCartItem, carLitMap has one entry per row.
			if (position < carLitMap.size()) {
				int m = carLitMap.get(position);
				// The group's first goodsId decides below whether this row shows the group header.
				String goodsId = mData.get(m).getCartItem().get(0).getGoodsId();
				khmc = mData.get(m).getKhmc().getFullName();

				cartItem.get(position).setKhmc(khmc);
				// Only the last row of a group shows the bar with that group's integral total.
				if (cartItem.get(position).isEnd()) {
					int tolInt = cartItem.get(position).getTolIntegral();
					viewHolder.tv_price.setText(tolInt + "");
					viewHolder.layout_bar.setVisibility(View.VISIBLE);
				} else {
					viewHolder.layout_bar.setVisibility(View.GONE);
				}

				// The separator is hidden for rows in the first group and shown for later ones,
				// unless the header check below hides it.
				if (m == 0) {
					viewHolder.lineBlod.setVisibility(View.GONE);
				} else {
					viewHolder.lineBlod.setVisibility(View.VISIBLE);
				}
				if (position == 0) {
					viewHolder.jxsInfo.setVisibility(View.VISIBLE);
				}
				// The header shows when the row's goodsId equals the group's first item's goodsId,
				// which holds for the group's first row; in a group [A, B], A shows the header and
				// B hides both header and separator.
				if (position != 0) {
					if (cartItem.get(position).getGoodsId().equals(goodsId)) {
						viewHolder.jxsInfo.setVisibility(View.VISIBLE);
					} else {
						viewHolder.jxsInfo.setVisibility(View.GONE);
						viewHolder.lineBlod.setVisibility(View.GONE);
					}
				}
				khmc = mData.get(m).getKhmc().getFullName();
				viewHolder.txtJxs.setText(khmc);
				// The group box's listener gets the group index m, not the row position;
				// CheckClickListener tells the two cases apart by view id.
				viewHolder.btnCheckLitAll
						.setOnClickListener(new CheckClickListener(m,
								viewHolder.btnCheckLitAll));// 经销商选择事件
				Boolean inCartBackCheck = inJSXMap.get(mData.get(m).getKhdm());
				if (inCartBackCheck != null && inCartBackCheck == true) {
					viewHolder.btnCheckLitAll.setChecked(true);
				} else {
					viewHolder.btnCheckLitAll.setChecked(false);
				}
			}
			viewHolder.tvGoodsName.setText(cartItem.get(position)
					.getGoodsName());
			viewHolder.tvGoodsPrice.setText(cartItem.get(position)
					.getIntegral() + "");
			viewHolder.btnNumEdit.setText(cartItem.get(position).getQty() + "");
			UILUtils.displayImage(getActivity(), cartItem.get(position).getImageUrl(), viewHolder.imgGoods);
			if (cartItem.get(position).getQty() > 1) {
				viewHolder.btnReduce.setEnabled(true);
			} else {
				viewHolder.btnReduce.setEnabled(false);
			}
			// Clearing the checked-change listener means the setChecked calls below fire no
			// handler.
			viewHolder.btnCheck.setOnCheckedChangeListener(null);
			Boolean inCartBackCheck = inCartMap.get(cartItem.get(position));
			if (inCartBackCheck != null && inCartBackCheck == true) {
				viewHolder.btnCheck.setChecked(true);
			} else {
				viewHolder.btnCheck.setChecked(false);
			}
			// Listeners are recreated on each bind so they hold this row's current position and
			// holder.
			viewHolder.btnReduce.setOnClickListener(new ClickLisetener(
					position, viewHolder));
			viewHolder.btnAdd.setOnClickListener(new ClickLisetener(position,
					viewHolder));
			viewHolder.btnCheck.setOnClickListener(new CheckClickListener(
					position, viewHolder.btnCheck));
			return convertView;

		}

		private class ClickLisetener implements View.OnClickListener {

			/**
			 * Row index into cartItem.
			 */
			int position;
			int count;
			ViewHolder holder;

			public ClickLisetener(int position, ViewHolder holder) {
				this.position = position;
				this.holder = holder;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btn_cart_reduce:
					// The current number is read from the button text, shown updated at once, then
					// sent; reduce is disabled at 1, so 2 becomes 1, the button disables, and
					// changeCart("1", ...) is called.
					count = getNum(holder.btnNumEdit);
					--count;
					holder.btnNumEdit.setText(count + "");
					if (count == 1) {
						holder.btnReduce.setEnabled(false);
					}
					mProgressBar.setVisibility(View.VISIBLE);
					changeCart(count + "", cartItem.get(position).getGoodsId(),
							position);
					break;
				case R.id.btn_cart_add:
					count = getNum(holder.btnNumEdit);
					++count;
					holder.btnNumEdit.setText(count + "");
					if (count > 1) {
						holder.btnReduce.setEnabled(true);
					}
					mProgressBar.setVisibility(View.VISIBLE);
					changeCart(count + "", cartItem.get(position).getGoodsId(),
							position);
					break;

				default:
					break;
				}

			}
		}

		private class CheckClickListener implements View.OnClickListener {

			/**
			 * A group index for the group box, or a row index for a row box.
			 */
			int position;
			CheckBox check;

			public CheckClickListener(int position, CheckBox check) {
				this.position = position;
				this.check = check;
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_checklit_all:
					if (check.isChecked()) {
						inJSXMap.put(mData.get(position).getKhdm(), true);
					} else {
						inJSXMap.remove(mData.get(position).getKhdm());
					}
					// Walks all rows, and carLitMap picks out those belonging to this group.
					for (int i = 0; i < cartItem.size(); i++) {
						int k = carLitMap.get(i);
						if (k == position) {
							if (check.isChecked()) {
								inCartMap.put(cartItem.get(i), true);
							} else {

								inCartMap.remove(cartItem.get(i));
							}
						}
					}
					notifyDataSetChanged();
					break;
				// After a row toggle, group flags are rebuilt from scratch: a group is marked only
				// if all its items are selected, so a group of 2 with 1 selected stays unmarked.
				case R.id.btn_check:
					if (check.isChecked()) {
						inCartMap.put(cartItem.get(position), true);
					} else {

						inCartMap.remove(cartItem.get(position));
					}
					inJSXMap.clear();
					for (int m = 0; m < mData.size(); m++) {
						boolean flag = true;
						for (int n = 0; n < mData.get(m).getCartItem().size(); n++) {
							Boolean inCartBackCheck;
							inCartBackCheck = inCartMap.get((mData.get(m)
									.getCartItem().get(n)));
							if (!(inCartBackCheck != null && inCartBackCheck == true)) {
								flag = false;
							}
						}
						if (flag == true) {
							inJSXMap.put(mData.get(m).getKhdm(), true);
						}
					}
					notifyDataSetChanged();
					break;
				default:
					break;
				}
				// The header box is checked exactly when the selected count equals the row count.
				if (inCartMap.size() == cartItem.size()) {
					mBtnCheckAll.setChecked(true);
				} else {
					mBtnCheckAll.setChecked(false);
				}
				notifyCheckedChanged();
			}

		}
	}

	/**
	 * View references for one row, cached in the row view's tag.
	 */
	class ViewHolder {
		View lineBlod;
		CheckBox btnCheck;// 选择按钮
		TextView tvGoodsName;// 名称
		TextView tvGoodsPrice;// 价格
		ImageView imgGoods;// 图片
		Button btnReduce;// 减少数量
		Button btnAdd;// 添加数量
		Button btnNumEdit;// 修改数量
		CheckBox btnCheckLitAll;// 经销商按钮
		TextView txtJxs;// 经销商
		LinearLayout jxsInfo;// 经销商信息
		RelativeLayout layout_bar;
		TextView tv_price;
	}

}
