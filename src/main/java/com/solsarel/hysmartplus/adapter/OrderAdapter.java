/*
 * Shows a caller-supplied list of order detail lines, one row per goods item with its name, total,
 * unit price, rebate and recommender. The adapter keeps the list by reference, and a null list
 * reports zero rows. Rows are recycled through a holder stored in each view's tag.
 */
package com.solsarel.hysmartplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.entity.OrderDetails;

import java.util.List;

/**
 * 订单详情的商品行：商品名、数量、单价、返利、推荐人
 */
public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderDetails> list;

	public OrderAdapter(Context context, List<OrderDetails> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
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
			// Passing the parent with false applies its layout params without attaching the row.
			convertView = LayoutInflater.from(context).inflate(R.layout.old_item_order, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.old_order_goods_name);
			holder.total = (TextView) convertView.findViewById(R.id.old_order_total);
			holder.price = (TextView) convertView.findViewById(R.id.old_order_price);
			holder.rebate = (TextView) convertView.findViewById(R.id.old_order_rebate);
			holder.recommend = (TextView) convertView.findViewById(R.id.old_order_recommend);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDetails details = list.get(position);
		holder.name.setText(details.getGoodsName());
		holder.total.setText(details.getTotal());
		holder.price.setText(details.getPrice());
		holder.rebate.setText(details.getRebatePrice());
		holder.recommend.setText(details.getRecommendName());
		return convertView;
	}

	class ViewHolder {
		TextView name, total, price, rebate, recommend;
	}
}
