/*
 * Shows one order handed over by the starting activity, with its serial number and state written
 * into the header texts. setData turns a list of maps into OrderDetails rows and shows them
 * through an OrderAdapter on a non-scrolling list view. initView binds the widgets before reading
 * the order, because the order's fields are written straight into those views.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.LibNewActivity;
import com.solsarel.hysmartplus.adapter.OrderAdapter;
import com.solsarel.hysmartplus.entity.Order;
import com.solsarel.hysmartplus.entity.OrderDetails;
import com.solsarel.hysmartplus.view.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderDetailsActivity extends LibNewActivity {

	private TextView left_text;
	private TextView title_text;
	private RelativeLayout head_layout;
	private LinearLayout order_layout;
	private TextView number_value_text;
	private TextView number_text;
	private TextView state_text;
	private TextView right_text;
	private View line;
	private View line2;
	private NoScrollListView listView;
	private List<OrderDetails> list;
	private OrderAdapter adapter;

	private Order order;
	
	@Override
	public int getContentViewId() {
		return R.layout.activity_order_details;
	}

	@Override
	protected void initView() {
		initWidget();
		// The value is cast to Order, so any other type throws here. A null value fails at
		// getOrderSN on the next line.
		order = (Order)getInActivitySerValue();
		title_text.setText(R.string.order);
		number_value_text.setText(order.getOrderSN());
		state_text.setText(order.getState());
		queryOrder();
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);
		right_text = (TextView) findViewById(R.id.right_text);
		order_layout = (LinearLayout) findViewById(R.id.order_layout);
		number_value_text = (TextView) findViewById(R.id.number_value_text);
		number_text = (TextView) findViewById(R.id.number_text);
		state_text = (TextView) findViewById(R.id.state_text);

		line = (View) findViewById(R.id.line);
		line2 = (View) findViewById(R.id.line2);

		listView = (NoScrollListView) findViewById(R.id.listView);
	}

	private void queryOrder() {
		// The request map is keyed "orderSn", which is the same key setData reads back from each
		// row map.
		HashMap<String, Object> dataDict = new HashMap<>();
		dataDict.put("orderSn", order.getOrderSN());
		showProgressDialog("正在获取订单信息");
	}

	private void setData(List<HashMap<String, Object>> maps) {
		list = new ArrayList<OrderDetails>();
		// This local shadows the order field, so inside setData, order means the row being built,
		// not the order shown in the header.
		OrderDetails order = null;
		for (HashMap<String, Object> map : maps) {

			order = new OrderDetails();
			// Each missing key becomes an empty string, and any other value goes through toString;
			// for example, a number 3 under "number" becomes total "3".
			order.setTotal(map.get("number") == null ? "" : map.get("number")
					.toString());
			order.setGoodsName(map.get("goodsName") == null ? "" : map.get(
					"goodsName").toString());
			order.setPrice(map.get("price") == null ? "" : map.get("price").toString());
			order.setRebatePrice(map.get("rebatePrice") == null ? "" : map.get(
					"rebatePrice").toString());
			order.setRecommendName(map.get("recommendName") == null ? "" : map
					.get("recommendName").toString());
			order.setOrderSN(map.get("orderSn") == null ? "" : map.get("orderSn")
					.toString());
			
			list.add(order);
		}

		// Each setData call builds a new adapter over the new list, replacing whatever the list
		// view showed before.
		setList();
	}

	private void setList() {
		adapter = new OrderAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back label only closes this screen.
		case R.id.left_text:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

	@Override
	public void callback(int funId, int errCode, Object object) {

	}
}
