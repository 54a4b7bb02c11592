/*
 * Adapts a caller-supplied list of orders to rows showing the order number, state, price, points,
 * return state and creation time. Rows reuse recycled views through a holder stored in each view's
 * tag, so binding only sets text. The adapter keeps the list by reference, and a null list shows
 * no rows.
 */
package com.solsarel.hysmartplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.entity.Order;

import java.util.List;

/**
 * 退单列表：每行一个订单（订单号、状态、金额、积分、返还状态、下单时间）
 */
public class BackAdapter extends BaseAdapter {

	private Context context;
	private List<Order> list;

	public BackAdapter(Context context, List<Order> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing the parent with false applies the parent's layout params without attaching
			// the row; the list view attaches it.
			convertView = LayoutInflater.from(context).inflate(R.layout.old_item_back, parent, false);
			holder = new ViewHolder();
			holder.number = (TextView) convertView.findViewById(R.id.old_back_number);
			holder.state = (TextView) convertView.findViewById(R.id.old_back_state);
			holder.price = (TextView) convertView.findViewById(R.id.old_back_price);
			holder.points = (TextView) convertView.findViewById(R.id.old_back_points);
			holder.backState = (TextView) convertView.findViewById(R.id.old_back_back_state);
			holder.time = (TextView) convertView.findViewById(R.id.old_back_time);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text is reset on each bind, so a recycled row never keeps values from its previous
		// order.
		Order order = list.get(position);
		holder.number.setText(order.getOrderSN());
		holder.state.setText(order.getState());
		holder.price.setText(order.getOrderPrice());
		holder.points.setText(order.getPoints());
		holder.backState.setText(order.getBackState());
		holder.time.setText(order.getCreateTime());
		return convertView;
	}

	class ViewHolder {
		TextView number, state, price, points, backState, time;
	}
}
