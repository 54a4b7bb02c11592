/*
 * Read-only detail screen for one refunded order: initView binds the widgets, takes the Order
 * handed to the activity through getInActivitySerValue and writes each of its fields into the
 * matching value label. The back label finishes the screen, and the order-number row opens
 * OrderDetailsActivity with the same Order. Every widget is looked up once in initWidget, which
 * must run before any field is written.
 */
package com.solsarel.hysmartplus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.activity.BaseActivity;
import com.solsarel.hysmartplus.entity.Order;

/**
 * 退单详情
 */

public class BackDetailsActivity extends BaseActivity {

	// 布局
	private TextView title_text; // 头部标题
	/**
	 * The only header widget with a click listener; a tap finishes the screen.
	 */
	private TextView left_text; // 后退
	private TextView right_text;
	private RelativeLayout head_layout; // 头部

	/**
	 * Divider views between the rows; they are only looked up and never changed here.
	 */
	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	private View line6;
	private View line7;
	private View line8;
	private View line9;
	private View line10;
	private View line11;

	/**
	 * Each row has a layout, a caption, a value label and an arrow image; only the value labels
	 * receive data, and only the order-number layout gets a click listener.
	 */
	private RelativeLayout number_layout; // 订单号
	private TextView number_text;
	private TextView number_value_text;
	private ImageView number_arrow_img;
	private RelativeLayout address_layout; // 收货地址
	private TextView address_text;
	private TextView address_value_text;
	private ImageView address_arrow_img;
	private RelativeLayout contact_layout; // 联系人
	private TextView contact_text;
	private TextView contact_value_text;
	private ImageView contact_arrow_img;
	private RelativeLayout sum_layout; // 金额合计
	private TextView sum_text;
	private TextView sum_value_text;
	private ImageView sum_arrow_img;
	private RelativeLayout points_layout; // 积分
	private TextView points_text;
	private TextView points_value_text;
	private ImageView points_arrow_img;
	private RelativeLayout points_state_layout; // 积分状态
	private TextView points_state_text;
	private TextView points_state_value_text;
	private ImageView points_state_arrow_img;
	private RelativeLayout rebate_layout; // 返利积分
	private TextView rebate_text;
	private TextView rebate_value_text;
	private ImageView rebate_arrow_img;
	private RelativeLayout back_state_layout; // 退款状态
	private TextView back_state_text;
	private TextView back_state_value_text;
	private ImageView back_state_arrow_img;
	private RelativeLayout create_layout; // 订单创建时间
	private TextView create_text;
	private TextView create_value_text;
	private ImageView create_arrow_img;
	private RelativeLayout finish_layout; // 订单完成时间
	private TextView finish_text;
	private TextView finish_value_text;
	private ImageView finish_arrow_img;

	//自定义
	private Order order;
	
	/**
	 * Inflates activity_back_details; every id looked up in initWidget must exist in that layout.
	 */
	@Override
	public int getContentViewId() {
		return R.layout.activity_back_details;
	}

	@Override
	protected void initView() {
		initWidget();
		// The incoming value is cast straight to Order, so the launching screen must pass an
		// Order; a null one would fail at the first getter below.
		order = (Order) getInActivitySerValue();
		// The title is a fixed string resource, independent of the order shown.
		title_text.setText(R.string.back);
		// Rows are filled from Order getters: the address row takes getLinkman and the contact row
		// getTel, while the rest match by name.
		number_value_text.setText(order.getOrderSN());
		address_value_text.setText(order.getLinkman());
		contact_value_text.setText(order.getTel());
		sum_value_text.setText(order.getOrderPrice());
		// If the Order came from BackActivity.setData, points, points state, rebate and back state
		// already hold its display values, e.g. frozen points for a paid order.
		points_value_text.setText(order.getPoints());
		points_state_value_text.setText(order.getPointsState());
		rebate_value_text.setText(order.getRebate());
		back_state_value_text.setText(order.getBackState());
		create_value_text.setText(order.getCreateTime());
		finish_value_text.setText(order.getFinishTime());
	}

	private void initWidget() {
		// Header widgets come first; head_layout and right_text are looked up but not used
		// further.
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		title_text = (TextView) findViewById(R.id.title_text);

		left_text = (TextView) findViewById(R.id.left_text);
		left_text.setOnClickListener(this);

		right_text = (TextView) findViewById(R.id.right_text);

		line1 = (View) findViewById(R.id.line1);
		line2 = (View) findViewById(R.id.line2);
		line3 = (View) findViewById(R.id.line3);
		line4 = (View) findViewById(R.id.line4);
		line5 = (View) findViewById(R.id.line5);
		line6 = (View) findViewById(R.id.line6);
		line7 = (View) findViewById(R.id.line7);
		line8 = (View) findViewById(R.id.line8);
		line9 = (View) findViewById(R.id.line9);
		line10 = (View) findViewById(R.id.line10);
		line11 = (View) findViewById(R.id.line11);

		// This listener is what routes order-number row taps to onClick; making another row
		// clickable also needs a listener and a case there.
		number_layout = (RelativeLayout) findViewById(R.id.number_layout); // 订单号
		number_layout.setOnClickListener(this);
		number_text = (TextView) findViewById(R.id.number_text);
		number_value_text = (TextView) findViewById(R.id.number_value_text);
		number_arrow_img = (ImageView) findViewById(R.id.number_arrow_img);
		address_layout = (RelativeLayout) findViewById(R.id.address_layout); // 收货地址
		address_text = (TextView) findViewById(R.id.address_text);
		address_value_text = (TextView) findViewById(R.id.address_value_text);
		address_arrow_img = (ImageView) findViewById(R.id.address_arrow_img);
		contact_layout = (RelativeLayout) findViewById(R.id.contact_layout); // 联系人
		contact_text = (TextView) findViewById(R.id.contact_text);
		contact_value_text = (TextView) findViewById(R.id.contact_value_text);
		contact_arrow_img = (ImageView) findViewById(R.id.contact_arrow_img);
		sum_layout = (RelativeLayout) findViewById(R.id.sum_layout); // 金额合计
		sum_text = (TextView) findViewById(R.id.sum_text);
		sum_value_text = (TextView) findViewById(R.id.sum_value_text);
		sum_arrow_img = (ImageView) findViewById(R.id.sum_arrow_img);
		points_layout = (RelativeLayout) findViewById(R.id.points_layout); // 积分
		points_text = (TextView) findViewById(R.id.points_text);
		points_value_text = (TextView) findViewById(R.id.points_value_text);
		points_arrow_img = (ImageView) findViewById(R.id.points_arrow_img);
		points_state_layout = (RelativeLayout) findViewById(R.id.points_state_layout); // 积分状态
		points_state_text = (TextView) findViewById(R.id.points_state_text);
		points_state_value_text = (TextView) findViewById(R.id.points_state_value_text);
		points_state_arrow_img = (ImageView) findViewById(R.id.points_state_arrow_img);
		rebate_layout = (RelativeLayout) findViewById(R.id.rebate_layout); // 返利积分
		rebate_text = (TextView) findViewById(R.id.rebate_text);
		rebate_value_text = (TextView) findViewById(R.id.rebate_value_text);
		rebate_arrow_img = (ImageView) findViewById(R.id.rebate_arrow_img);
		back_state_layout = (RelativeLayout) findViewById(R.id.back_state_layout); // 退款状态
		back_state_text = (TextView) findViewById(R.id.back_state_text);
		back_state_value_text = (TextView) findViewById(R.id.back_state_value_text);
		back_state_arrow_img = (ImageView) findViewById(R.id.back_state_arrow_img);
		create_layout = (RelativeLayout) findViewById(R.id.create_layout); // 订单创建时间
		create_text = (TextView) findViewById(R.id.create_text);
		create_value_text = (TextView) findViewById(R.id.create_value_text);
		create_arrow_img = (ImageView) findViewById(R.id.create_arrow_img);
		finish_layout = (RelativeLayout) findViewById(R.id.finish_layout); // 订单完成时间
		finish_text = (TextView) findViewById(R.id.finish_text);
		finish_value_text = (TextView) findViewById(R.id.finish_value_text);
		finish_arrow_img = (ImageView) findViewById(R.id.finish_arrow_img);
	}

	/**
	 * No extra events; click wiring happens in initWidget instead.
	 */
	@Override
	public void addEvent() {
		
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id: back finishes, the order-number row forwards the current Order, and
		// any other id is ignored.
		switch (v.getId()) {
		case R.id.left_text: // 后退
			finish();
			break;
		case R.id.number_layout: // 点击订单号
			// Uses the same Order read in initView, so it is set before the row can be tapped.
			goActivity(OrderDetailsActivity.class, order);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean loadScope(Bundle savedInstanceState) {
		return true;
	}

}
