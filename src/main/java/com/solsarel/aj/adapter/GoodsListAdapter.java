/*
 * Shows goods rows with image, name, type, integral and qty. appendList replaces the whole list
 * with a copy rather than adding to it. Only the first image of a multi-image URL string is
 * loaded.
 */
package com.solsarel.aj.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.model.GoodsItem;
import com.solsarel.aj.util.UILUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分商城商品列表：图片、名称、型号、所需积分、库存
 */
public class GoodsListAdapter extends BaseAdapter {
	private List<GoodsItem> lists = new ArrayList<GoodsItem>();
	private Activity activity;

	public GoodsListAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 显示这一个门店的商品（换门店时整体替换，传空列表即清空）
	 */
	public void appendList(List<GoodsItem> setLists) {
		// setLists must not be null, because the ArrayList copy constructor throws on null. The
		// copy also keeps the caller's later edits out.
		lists = new ArrayList<GoodsItem>(setLists);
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
			convertView = activity.getLayoutInflater().inflate(R.layout.item_goods_list, null);
			// The holder caches the five child views, so findViewById runs once per created row.
			holder = new ViewHolder();
			holder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
			holder.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
			holder.goodsType = (TextView) convertView.findViewById(R.id.goodsType);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.goodsQty = (TextView) convertView.findViewById(R.id.goodsQty);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsItem item = lists.get(position);
		holder.tv_goods_name.setText(item.getGoodsName());
		holder.goodsType.setText(item.getGoodsType());
		holder.tv_goods_price.setText(item.getIntegral());
		holder.goodsQty.setText(item.getQty());
		// imageUrl 可能是以“;”分隔的多张图，列表里只显示第一张
		String url = item.getImageUrl();
		if (url != null) {
			// split keeps leading empty strings. For example, "a.jpg;b.jpg" gives "a.jpg", "a.jpg"
			// stays whole, and ";b.jpg" gives "".
			url = url.split(";")[0];
		}
		// A null url is passed to the loader unchanged.
		UILUtils.displayImage(activity, url, holder.img_goods);
		return convertView;
	}

	class ViewHolder {
		ImageView img_goods;
		TextView tv_goods_name;
		TextView goodsType;
		TextView tv_goods_price;
		TextView goodsQty;
	}
}
