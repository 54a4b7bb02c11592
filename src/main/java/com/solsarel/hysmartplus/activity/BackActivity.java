/*
 * Refund list screen: setData turns raw server rows, each a map with string keys, into Order
 * objects, rewrites their status into display labels, and setList shows them in a ListView through
 * BackAdapter. Tapping a row opens BackDetailsActivity with that row's Order, and the back label
 * finishes the screen. The callback from the asynchronous base class does nothing here.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.LibNewActivity;
import com.solsarel.hysmartplus.adapter.BackAdapter;
import com.solsarel.hysmartplus.entity.Order;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 退单列表
 */

public class BackActivity extends LibNewActivity {

	// 布局
	private TextView title_text; // 头部标题
	private TextView left_text;// 返回
	private TextView right_text; // 右按钮
	private RelativeLayout head_layout; // 头部
	private ListView listView;

	// 自定义
	private List<Order> list;
	private BackAdapter adapter;
	private final int ROWS = 10;
	private int page = 1;

	@Override
	public int getContentViewId() {
		return R.layout.activity_back;
	}

	@Override
	protected void initView() {
		initWidget();
		title_text.setText(R.string.withdrawals_back);
	}

	private void initWidget() {
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);

		right_text = (TextView) findViewById(R.id.right_text);

		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Every call builds a fresh list and a fresh adapter, so earlier rows are replaced rather than
	 * appended; a missing key becomes an empty string, not null.
	 */
	private void setData(List<HashMap<String, Object>> maps) {
		list = new ArrayList<Order>();
		for (HashMap<String, Object> map : maps) {

			Order order = new Order();
			// Server keys differ from the entity's names, e.g. goodsAmount feeds goodsPrice,
			// orderAmount feeds orderPrice, score feeds points and rebateScore feeds rebate.
			order.setCreateTime(map.get("createTime") == null ? "" : map.get(
					"createTime").toString());
			order.setFinishTime(map.get("finishTime") == null ? "" : map.get(
					"finishTime").toString());
			order.setGoodsPrice(map.get("goodsAmount") == null ? "" : map.get(
					"goodsAmount").toString());
			order.setLinkman(map.get("contact") == null ? "" : map.get(
					"contact").toString());
			order.setOrderPrice(map.get("orderAmount") == null ? "" : map.get(
					"orderAmount").toString());
			order.setOrderSN(map.get("orderSn") == null ? "" : map.get(
					"orderSn").toString());
			order.setPoints(map.get("score") == null ? "" : map.get("score")
					.toString());
			order.setRebate(map.get("rebateScore") == null ? "" : map.get(
					"rebateScore").toString());
			order.setState(map.get("status") == null ? "" : map.get("status")
					.toString());
			order.setTel(map.get("tel") == null ? "" : map.get("tel")
					.toString());

			// Status codes map to labels: 1 is paid with back state and points frozen, 4 is closed
			// with back state withdrawable and points added, 6 is a full return with both
			// cancelled and points and rebate zeroed; any other code blanks all three labels.
			if ("1".equals(order.getState())) { // 已付款
				order.setState("已付款");
				order.setBackState("冻结");
				order.setPointsState("冻结");
				// Paid orders get points equal to the order price rounded to the nearest whole
				// number, e.g. 12.6 gives 13; the price must parse as a float at this point.
				order.setPoints(""
						+ Math.round(Float.parseFloat(order.getOrderPrice())));
			} else if ("4".equals(order.getState())) { // 订单关闭
				order.setState("订单关闭");
				order.setBackState("可提现");
				order.setPointsState("已添加");
			} else if ("6".equals(order.getState())) { // 整单退货
				order.setState("整单退货");
				order.setBackState("已取消");
				order.setPointsState("已取消");
				order.setPoints("0");
				order.setRebate("0");
			} else {
				order.setState("");
				order.setBackState("");
				order.setPointsState("");
			}

			list.add(order);
		}
		setList();
	}

	private void setList() {
		adapter = new BackAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter item at the clicked position is passed on, so the adapter's order
				// must match the list built in setData.
				goActivity(BackDetailsActivity.class, adapter.getItem(position));
			}
		});
	}

	@Override
	public void addEvent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text: // 后退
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
