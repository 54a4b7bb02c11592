/*
 * Shows coupons as rows of type name, title, description and khmc. modifyData appends a page and
 * clearData empties the list, so a reload clears the list first and then appends.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.CouponInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表：类型、标题、说明、发券经销商
 */
public class CouponAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and grows page by page until clearData.
	 */
	private List<CouponInfo> lists = new ArrayList<CouponInfo>();
	private Context context;

	public CouponAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 追加一页优惠券
	 */
	public void modifyData(List<CouponInfo> setLists) {
		// A null page adds nothing, but the adapter still notifies, so the list just redraws.
		if (setLists != null) {
			lists.addAll(setLists);
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		lists.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means layout params on the row's XML root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon_list, null);
			// The holder caches the four TextViews, so findViewById runs only once per created
			// row.
			holder = new ViewHolder();
			holder.txt_type = (TextView) convertView.findViewById(R.id.txt_type);
			holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
			holder.txt_describ = (TextView) convertView.findViewById(R.id.txt_describ);
			holder.txt_khmc = (TextView) convertView.findViewById(R.id.txt_khmc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponInfo coupon = lists.get(position);
		// Every field is set on each bind, so a recycled row never keeps the previous coupon's
		// text.
		holder.txt_type.setText(coupon.getTypeName());
		holder.item_title.setText(coupon.getTitle());
		holder.txt_describ.setText(coupon.getDescription());
		holder.txt_khmc.setText(coupon.getKhmc());
		return convertView;
	}

	class ViewHolder {
		TextView txt_type;
		TextView item_title;
		TextView txt_describ;
		TextView txt_khmc;
	}
}
