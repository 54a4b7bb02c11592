/*
 * Shows a logged-in user's shopping cart as one flat list of goods, grouped under the supplier
 * entries held in mData, and lets the user tick single goods, whole groups or everything, change
 * quantities, delete goods and go to checkout. loadCartData posts the uid. getResult parses the
 * reply into mData, and initCartItem flattens it into cartItem, with carLitMap mapping each flat
 * row back to its group index. The adapter draws every row from those two structures. Ticks live
 * in inCartMap (goods) and inJSXMap (groups keyed by getKhdm), and the tick handlers finish by
 * refreshing the count through notifyCheckedChanged. changeCart posts quantity changes, where a
 * quantity of "0" removes the goods, and deleteCount tracks a delete batch so the cart reloads
 * after the last reply. onResume resets all of this state and reloads each time the user is found
 * logged in.
 */
package com.solsarel.hysmartplus.fragment;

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
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ccw.abase.core.AHttp;
import com.solsarel.aj.MainActivity;
import com.solsarel.aj.R;
import com.solsarel.aj.base.BaseFragment;
import com.solsarel.hysmartplus.activity.LoginActivity;
import com.solsarel.hysmartplus.activity.VerifyOrderActivity;
import com.solsarel.hysmartplus.model.CartItem;
import com.solsarel.hysmartplus.model.CartList;
import com.solsarel.hysmartplus.response.CartResponse;
import com.solsarel.model.response.Response;
import com.solsarel.util.GlobalStatic;
import com.solsarel.util.MyToastUtil;
import com.solsarel.util.StringUtils;
import com.solsarel.util.ToastUtils;
import com.solsarel.util.UILUtils;
import com.solsarel.utils.HttpTools;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartFragment extends BaseFragment {

	private SwipeMenuListView mListView;
	private CheckBox mBtnCheckAll;
	private TextView mTvEdit;
	private RelativeLayout layoutPayBar;
	private TextView mTvCount;
	private ProgressBar mProgressBar;
	private RelativeLayout mViewLogin;
	private CartAdapter mAdapter;
	private Button btn_login_cart;
	private RelativeLayout btn_pay;
	/**
	 * True in delete mode, where the delete button replaces the pay text; onResume sets it true
	 * just before editInCart flips it, so each resume starts in pay mode, and getCount forces it
	 * false when the cart is empty.
	 */
	private boolean isEdit;
	private TextView btn_delete;
	private TextView tv_pay;
	/**
	 * Server groups, each holding its own CartItem list; getResult replaces the whole list on
	 * every load.
	 */
	private List<CartList> mData = new ArrayList<CartList>();
	/**
	 * Goods currently ticked for paying or deleting; only the keys matter, since every put stores
	 * true, and the map's size is the count shown in mTvCount.
	 */
	private HashMap<CartItem, Boolean> inCartMap = new HashMap<CartItem, Boolean>();
	/**
	 * Groups whose goods are all ticked, keyed by getKhdm of the group.
	 */
	private HashMap<String, Boolean> inJSXMap = new HashMap<String, Boolean>();

	private TextView mTvAddUp;
	private View layout;
	private double price;
	private boolean isLogined;
	/**
	 * Delete requests still awaited in the current batch; each successful reply counts it down,
	 * and a failed request resets it to 0.
	 */
	private int deleteCount = 0;
	/**
	 * One entry per goods row in group order; adapter positions index this list.
	 */
	List<CartItem> cartItem = new ArrayList<CartItem>();
	/**
	 * Flat row position to group index in mData; groups of 2 and 3 goods give {0:0, 1:0, 2:1, 3:1,
	 * 4:1}.
	 */
	Map<Integer, Integer> carLitMap = new HashMap<Integer, Integer>();

	/**
	 * When layout is already set, only the progress bar is shown and the login panel is hidden,
	 * because listeners were attached on the first call; otherwise rootView is stored and the
	 * check-all listener is attached once.
	 */
	@Override
	protected void initView(View rootView) {
		// 初始化组件
		initWidget(rootView);
		MainActivity activity = (MainActivity) getActivity();
		isLogined = activity.getLogined();
		if (layout != null) {
			mProgressBar.setVisibility(View.VISIBLE);
			if (isLogined) {
				mViewLogin.setVisibility(View.GONE);
			}
		} else {
			layout = rootView;
			if (isLogined) {
				mViewLogin.setVisibility(View.GONE);
			}

			// 设置全选点击监听
			mBtnCheckAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check box has already toggled when onClick runs, so isChecked is the new
					// state, which is applied to every group key and every flat row before the
					// list and count refresh; taps while logged out change nothing.
					if (isLogined) {
						/**
						 * 判断进货商和购物车的勾选
						 * **/
						for (int i = 0; i < mData.size(); i++) {
							if (mBtnCheckAll.isChecked()) {
								inJSXMap.put(mData.get(i).getKhdm(), true);
							} else {
								inJSXMap.remove(mData.get(i).getKhdm());
							}
						}
						for (int i = 0; i < cartItem.size(); i++) {
							if (mBtnCheckAll.isChecked()) {
								inCartMap.put(cartItem.get(i), true);
							} else {
								inCartMap.remove(cartItem.get(i));
							}
						}
						mAdapter.notifyDataSetChanged();
						notifyCheckedChanged();
					}
				}
			});
		}
	}

	/**
	 * 初始化组件
	 * 
	 * @param rootView
	 */
	private void initWidget(View rootView) {
		// The edit text, pay bar, login button, delete button and pay button report to this
		// fragment's onClick, while check-all gets its own listener in initView.
		mViewLogin = (RelativeLayout) rootView
				.findViewById(R.id.layout_login_cart);
		mListView = (SwipeMenuListView) rootView
				.findViewById(R.id.listView_cart);
		tv_pay = (TextView) rootView.findViewById(R.id.tv_pay);
		mTvCount = (TextView) rootView.findViewById(R.id.tv_count);
		mBtnCheckAll = (CheckBox) rootView.findViewById(R.id.btn_check_all);
		mTvEdit = (TextView) rootView.findViewById(R.id.tv_edit_cart);
		mTvEdit.setOnClickListener(this);
		layoutPayBar = (RelativeLayout) rootView
				.findViewById(R.id.layout_pay_bar);
		layoutPayBar.setOnClickListener(this);
		mProgressBar = (ProgressBar) rootView
				.findViewById(R.id.progressBar_cart);
		btn_login_cart = (Button) rootView.findViewById(R.id.btn_login_cart);
		btn_login_cart.setOnClickListener(this);
		btn_delete = (TextView) rootView.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);
		btn_pay = (RelativeLayout) rootView.findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Sends goodsid with the new quantity qty; position selects the cartItem row whose stored
	 * quantity is updated once the server accepts the change.
	 */
	public void changeCart(final String qty, String goodsid, final int position) {
		final CartItem item = cartItem.get(position);
		final Map<String, Object> data = new HashMap<>();
		data.put("uid", GlobalStatic.getUid(activity));
		data.put("goodsId", goodsid);
		data.put("qty", qty);

		String requestData = HttpTools.getRequestJson(data, "APP00013",
				"Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);

		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://shop.example/erp/app/api", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								mProgressBar.setVisibility(View.GONE);
								if (!"0".equals(qty)) // the row shows the new quantity when it is drawn again
									item.setQty(Integer.parseInt(qty));
								// Deleting three goods sets deleteCount to 3, and replies take it
								// to 2, 1 and 0, so only the third reply clears the ticks and
								// reloads; with no batch running, a quantity change reloads only
								// when nothing is ticked.
								if ((deleteCount > 0 && --deleteCount == 0)
										|| (deleteCount == 0 && inCartMap.size() == 0)) {
									inCartMap.clear();
									inJSXMap.clear();
									mBtnCheckAll.setChecked(false);
									cartItem.clear();
									notifyCheckedChanged();
									carLitMap.clear();
									initData();
									deleteCount = 0;
								}
							} else {
								MyToastUtil.toastShortShow(activity, response
										.getHeader().getErrorMsg());
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
						mProgressBar.setVisibility(View.GONE);
						// After a failure, pending replies from the same batch no longer trigger a
						// reload unless nothing is ticked.
						deleteCount = 0;
						MyToastUtil.toastShortShow(activity, "网络请求失败");
					}
				});
	}

	/**
	 * A fresh adapter and cleared rows, ticks and count make the list start empty until
	 * loadCartData's reply arrives; when logged out nothing changes and the login panel stays
	 * visible.
	 */
	@Override
	public void onResume() {
		isLogined = activity.getLogined();
		if (isLogined) {
			mViewLogin.setVisibility(View.GONE);
			// 清空本地缓存数据
			mAdapter = new CartAdapter();
			mListView.setAdapter(mAdapter);
			cartItem.clear();
			carLitMap.clear();
			inCartMap.clear();
			inJSXMap.clear();
			mTvCount.setText("(" + 0 + ")");
			isEdit = true;
			mBtnCheckAll.setChecked(false);

			editInCart();
			initData();
		}
		super.onResume();
	}

	@Override
	public void callback(int funId, int errCode, Object object) {
	}

	@Override
	protected int getReSourceViewId() {
		return R.layout.fragment_cart;
	}

	/**
	 * Starts an asynchronous reload; the rows change only when getResult runs from the reply.
	 */
	private void initData() {
		loadCartData("http://shop.example/erp/app/api");

	}

	/**
	 * 通知选中状态改变
	 */
	private void notifyCheckedChanged() {
		// Shows the number of ticked goods in parentheses, so three ticked goods display "(3)".
		mTvCount.setText("(" + inCartMap.size() + ")");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// layout is kept between view creations, as initView checks it, so it has to leave its old
		// parent before it can be attached again.
		ViewGroup p = (ViewGroup) layout.getParent();
		p.removeView(layout);
	}

	/**
	 * 获取共件数量
	 * 
	 * @param tvNum
	 * @return
	 */
	private int getNum(TextView tvNum) {
		// Reads the quantity from the number button's text, so " 4 " gives 4; text that isn't a
		// whole number makes Integer.valueOf throw NumberFormatException.
		String num = tvNum.getText().toString().trim();
		return Integer.valueOf(num);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20000: 登录请求, 20001: 登录成功, 50000: 购物车添加
		if (requestCode == 20000) {
			// On login success the login panel is hidden; the extras read for each stored login
			// type are not kept.
			if (resultCode == 20001) {

				SharedPreferences sharedata3 = getActivity()
						.getSharedPreferences("login_type", 0);
				int type3 = sharedata3.getInt("login_type", 0);
				switch (type3) {
				case 1:
					data.getStringExtra("uid");
					break;
				case 2:
					data.getStringExtra("screen_name");
					data.getStringExtra("profile_image_url");
					break;
				}
				mViewLogin.setVisibility(View.GONE);
				MainActivity activity = (MainActivity) getActivity();
			}
		} else if (requestCode == 50000) {
			// After request 50000 returns, the cart is reloaded and the ticked count refreshed.
			initData();
			notifyCheckedChanged();
		}
	}

	/**
	 * The success branch re-serialises the reply's data field to JSON for getResult; a reply whose
	 * success flag isn't 1 shows the server's error message and hides the progress bar.
	 */
	public void loadCartData(String url) {
		final Map<String, Object> data = new HashMap<>();
		data.put("uid", GlobalStatic.getUid(activity));
		String requestData = HttpTools.getRequestJson(data, "APP00012",
				"Android");
		Log.i("ReqJson", requestData);
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", requestData);

		AHttp http = new AHttp();
		http.send(HttpRequest.HttpMethod.POST, "http://shop.example/erp/app/api", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (!StringUtils.isEmpty(responseInfo.result)) {
							Response<Object> response = new Response<Object>();
							Log.i("requstSuc,reply: ", responseInfo.result);
							response = JSON.parseObject(responseInfo.result,
									Response.class);
							if (response.getHeader().getSuccflag() == 1) {
								getResult(JSON.toJSONString(response.getData()));
							} else {
								MyToastUtil.toastShortShow(activity, response
										.getHeader().getErrorMsg());
								mProgressBar.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("requstErr,reply: ", msg);
					}
				});
	}

	// 解析原始数据
	protected void getResult(String jsonString) {
		// mData is replaced and flattened before notifyDataSetChanged because getCount and getView
		// read cartItem and carLitMap.
		CartResponse cartResponse = new CartResponse();
		cartResponse = JSON.parseObject(jsonString, CartResponse.class);
		mData = cartResponse.getCartList();
		initCartItem();
		mAdapter.notifyDataSetChanged();
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Rows are numbered across all groups; the last goods of each group is marked as the end and
	 * carries the group's summed getIntegralTotal, so goods totals 10 and 15 leave the second
	 * goods marked end with 25.
	 */
	public void initCartItem() {
		cartItem.clear();
		carLitMap.clear();
		int position = 0;
		for (int i = 0; i < mData.size(); i++) {
			int k = 0;
			int tolIntegral = 0;
			for (CartItem carItem : mData.get(i).getCartItem()) {
				carLitMap.put(position, i);
				position++;
				k++;
				tolIntegral += carItem.getIntegralTotal();
				// k reaches the group's size only on its final goods, so earlier goods are
				// explicitly reset to not-end in case an object was marked before.
				if (k == mData.get(i).getCartItem().size()) {
					carItem.setEnd(true);
					carItem.setTolIntegral(tolIntegral);
				} else {
					carItem.setEnd(false);
				}
				cartItem.add(carItem);
			}
		}
	}

	class CartAdapter extends BaseAdapter {
		List<CartList> cartList = new ArrayList<CartList>();

		/**
		 * Handles the minus and plus buttons of one row: the shown number changes by one at once,
		 * then changeCart sends it with the row position.
		 */
		private class ClickLisetener implements View.OnClickListener {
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
				// 减少商品数量
				case R.id.btn_cart_reduce:
					count = getNum(holder.btnNumEdit);
					count -= 1;
					holder.btnNumEdit.setText(count + "");
					// Disabling minus at a quantity of 1 keeps this button from asking for a
					// quantity below 1.
					if (count == 1) {
						holder.btnReduce.setEnabled(false);
					}
					mProgressBar.setVisibility(View.VISIBLE);
					changeCart(count + "", cartItem.get(position).getGoodsId(),
							position);
					break;
				// 增加商品数量
				case R.id.btn_cart_add:
					count = getNum(holder.btnNumEdit);
					count += 1;
					holder.btnNumEdit.setText(count + "");
					if (count > 1) {
						holder.btnReduce.setEnabled(true);
					}

					mProgressBar.setVisibility(View.VISIBLE);
					changeCart(count + "", cartItem.get(position).getGoodsId(),
							position);
					break;
				}
			}
		}

		/**
		 * position is a group index for a group check box and a flat row index for a goods check
		 * box, matching how getView builds each listener.
		 */
		private class CheckClickListener implements View.OnClickListener {
			int position;
			CheckBox check;

			public CheckClickListener(int position, CheckBox check) {
				this.position = position;
				this.check = check;
			}

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// 设置购物车中进货商全选
				case R.id.btn_checklit_all:
					if (check.isChecked()) {
						inJSXMap.put(mData.get(position).getKhdm(), true);
					} else {
						inJSXMap.remove(mData.get(position).getKhdm());
					}
					// Every flat row whose group index equals position follows the group box, so
					// ticking group 1 with rows 2 to 4 ticks all three.
					for (int i = 0; i < cartItem.size(); i++) {
						if (carLitMap.get(i) == position) {
							if (check.isChecked()) {
								inCartMap.put(cartItem.get(i), true);
							} else {
								inCartMap.remove(cartItem.get(i));

							}
						}
					}
					notifyDataSetChanged();
					break;
				case R.id.btn_check:
					if (check.isChecked()) {
						inCartMap.put(cartItem.get(position), true);
					} else {
						inCartMap.remove(cartItem.get(position));
					}
					// Group ticks are rebuilt from scratch: a group is ticked only when all its
					// goods are in inCartMap, so with goods A and B, ticking A leaves the group
					// unticked and ticking B as well ticks it.
					inJSXMap.clear();
					for (int i = 0; i < mData.size(); i++) {
						boolean flag = true;
						for (int j = 0; j < mData.get(i).getCartItem().size(); j++) {
							Boolean ck = inCartMap.get(mData.get(i)
									.getCartItem().get(j));
							if (ck == null || !ck) {
								flag = false;
							}
						}
						if (flag) {
							inJSXMap.put(mData.get(i).getKhdm(), true);
						}
					}
					notifyDataSetChanged();
					break;

				default:
					break;
				}
				// Check-all is ticked only when every flat row is ticked, so it follows both
				// single and group changes.
				if (inCartMap.size() == cartItem.size()) {
					// 当“选中”集合等于数据数量时，全选按钮为true
					mBtnCheckAll.setChecked(true);
				} else {
					mBtnCheckAll.setChecked(false);
				}
				// 通知选中改变
				notifyCheckedChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_fragment_cart_list, null);
				holder = new ViewHolder();

				holder.lineBlod = convertView.findViewById(R.id.lineBlod);
				holder.btnCheck = (CheckBox) convertView
						.findViewById(R.id.btn_check);
				holder.btnReduce = (Button) convertView
						.findViewById(R.id.btn_cart_reduce);
				holder.btnAdd = (Button) convertView
						.findViewById(R.id.btn_cart_add);
				holder.btnNumEdit = (Button) convertView
						.findViewById(R.id.btn_cart_num_edit);
				holder.imgGoods = (ImageView) convertView
						.findViewById(R.id.img_goods);
				holder.tvGoodsName = (TextView) convertView
						.findViewById(R.id.tv_goods_name);
				holder.tvGoodsPrice = (TextView) convertView
						.findViewById(R.id.tv_goods_price);

				holder.btnCheckLitAll = (CheckBox) convertView
						.findViewById(R.id.btn_checklit_all);
				holder.txtJxs = (TextView) convertView.findViewById(R.id.txt_jxs);
				holder.jxsInfo = (LinearLayout) convertView
						.findViewById(R.id.jxsInfo);
				holder.layout_bar = (RelativeLayout) convertView
						.findViewById(R.id.layout_bar);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 进货商信息及小计
			if (position < carLitMap.size()) {
				int numTitle = carLitMap.get(position);
				String topGoodsId = mData.get(numTitle).getCartItem().get(0)
						.getGoodsId();
				cartItem.get(position).setKhmc(
						mData.get(numTitle).getKhmc().getFullName());
				// Only the last goods of a group shows the subtotal bar, holding the sum set in
				// initCartItem.
				if (cartItem.get(position).isEnd()) {
					holder.tv_price.setText(cartItem.get(position)
							.getTolIntegral() + "");
					holder.layout_bar.setVisibility(View.VISIBLE);
				} else {
					holder.layout_bar.setVisibility(View.GONE);
				}

				if (numTitle == 0) {
					holder.lineBlod.setVisibility(View.GONE);
				}

				// Beyond row 0, the header shows when the row's goods id equals the first goods id
				// of its group, and the bold line is hidden on other rows.
				if (position != 0) {
					if (cartItem.get(position).getGoodsId().equals(topGoodsId)) {
						holder.jxsInfo.setVisibility(View.VISIBLE);
					} else {
						holder.jxsInfo.setVisibility(View.GONE);
						holder.lineBlod.setVisibility(View.GONE);
					}
				}
				if (numTitle >= 0) {
					if (holder.jxsInfo.getVisibility() == View.VISIBLE) {
						holder.jxsInfo.setVisibility(View.VISIBLE);
					}
				}
				holder.txtJxs.setText(mData.get(numTitle).getKhmc()
						.getFullName());
				holder.btnCheckLitAll.setOnClickListener(new CheckClickListener(
						numTitle, holder.btnCheckLitAll));
				Boolean isJSXCheck = inJSXMap.get(mData.get(numTitle)
						.getKhdm());
				if (isJSXCheck != null && isJSXCheck) {
					holder.btnCheckLitAll.setChecked(true);
				} else {
					holder.btnCheckLitAll.setChecked(false);
				}
			}

			// 商品名称
			holder.tvGoodsName.setText(cartItem.get(position).getGoodsName());
			// 设置商品金额
			holder.tvGoodsPrice.setText(cartItem.get(position).getIntegral()
					+ "");

			// 商品数量
			holder.btnNumEdit.setText(cartItem.get(position).getQty() + "");
			// 显示对应的商品图片
			UILUtils.displayImage(getActivity(),
					cartItem.get(position).getImageUrl(), holder.imgGoods);

			// Minus is enabled only above a quantity of 1, matching the limit kept by
			// ClickLisetener.
			if (cartItem.get(position).getQty() > 1) {
				holder.btnReduce.setEnabled(true);
			} else {
				holder.btnReduce.setEnabled(false);
			}

			/**
			 * 购物车中的商品是否选中？
			 * */
			// 先清空监听事件，以防止下面勾选checkbox触发事件
			holder.btnCheck.setOnCheckedChangeListener(null);
			// Tick state comes from inCartMap rather than from the recycled view, so reused rows
			// never keep an old tick.
			Boolean isChecked = inCartMap.get(cartItem.get(position));
			// 如果为true,则使进货商中单个商品的位置的checkbox为选中状态
			if (isChecked != null && isChecked) {
				holder.btnCheck.setChecked(true);
			} else {
				holder.btnCheck.setChecked(false);
			}

			// 设置"-"点击监听
			holder.btnReduce.setOnClickListener(new ClickLisetener(position,
					holder));
			// 设置"+"点击监听
			holder.btnAdd.setOnClickListener(new ClickLisetener(position,
					holder));
			// 设置"项"选择监听
			holder.btnCheck.setOnClickListener(new CheckClickListener(position,
					holder.btnCheck));

			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Called by the list on each data change, so visibility follows mData: an empty cart hides
		 * the list, edit text and pay bar and leaves edit mode.
		 */
		@Override
		public int getCount() {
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

	}

	/**
	 * ViewHolder View复用模型
	 */
	class ViewHolder {
		CheckBox btnCheck;
		CheckBox btnCheckLitAll;
		TextView txtJxs;
		ImageView imgGoods;
		TextView tvGoodsName;
		TextView tvGoodsPrice;
		TextView tv_price;
		Button btnReduce;
		Button btnAdd;
		Button btnNumEdit;
		LinearLayout jxsInfo;
		RelativeLayout layout_bar;
		View lineBlod;
	}

	/**
	 * Routes the clicks registered in initWidget; views without a case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			pay();
			break;
		case R.id.tv_edit_cart:
			editInCart();
			break;
		case R.id.btn_login_cart:
			gotoLogin();
			break;
		case R.id.btn_delete:
			deleteInCart();
			break;
		default:
			break;
		}

	}

	/**
	 * "去结账"点击
	 */
	private void pay() {
		// With at least one ticked goods, the ticked items are passed to VerifyOrderActivity as a
		// serializable list, in HashMap iteration order rather than row order.
		if (inCartMap.size() == 0) {
			ToastUtils.showToast(getActivity(), "您还没有选择商品哦！");
		} else {
			List<CartItem> toCartItems = new ArrayList<CartItem>();
			for (Map.Entry<CartItem, Boolean> entry : inCartMap.entrySet()) {
				toCartItems.add(entry.getKey());
			}
			Intent intent = new Intent(activity, VerifyOrderActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("cartItem", (Serializable) toCartItems);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * 设置编辑状态
	 */
	private void editInCart() {
		// Each call swaps between delete mode (delete button, count hidden) and pay mode (pay text
		// and count shown).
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

	/**
	 * Each ticked goods is sent with quantity "0", and deleteCount goes up before its request so
	 * changeCart knows how many replies to wait for; because the quantity is "0", the row at
	 * position 0 is never updated.
	 */
	private void deleteInCart() {
		if (inCartMap.size() == 0) {
			ToastUtils.showToast(getActivity(), "您还没有选择商品哦！");
		} else {
			// 数量置为0即从购物车删除
			for (Map.Entry<CartItem, Boolean> entry : inCartMap.entrySet()) {
				deleteCount++;
				changeCart("0", entry.getKey().getGoodsId(), 0);
			}
		}
	}

	/**
	 * 跳转"登录/注册"界面
	 */
	private void gotoLogin() {
		// Request code 20000 is the one onActivityResult checks to handle the login result.
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivityForResult(intent, 20000);
	}

}
