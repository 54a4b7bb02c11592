/*
 * Keeps its own growing list of score records and shows each one as a row of type name, integral,
 * khmc, date and two explanation texts. modifyData appends a page and refreshes, while clearData
 * empties the list and refreshes. Reloading from the first page therefore means calling clearData
 * and then modifyData. Rows reuse recycled views through a holder stored in each view's tag.
 */
package com.solsarel.hysmartplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.hysmartplus.model.ConvertModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分 / 兑换记录列表：类型、经销商、积分、时间和说明；modifyData 追加一页，clearData 清空
 */
public class ConvertScoreAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The adapter owns this list, and pages are copied into it with addAll, so later changes to a
	 * passed list do not alter the rows.
	 */
	private List<ConvertModel> list = new ArrayList<ConvertModel>();

	public ConvertScoreAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Call this before loading the first page again, otherwise the new page is appended after the
	 * old rows.
	 */
	public void clearData() {
		list.clear();
		notifyDataSetChanged();
	}

	public void modifyData(List<ConvertModel> data) {
		// A null page adds nothing but still triggers a refresh.
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list is cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.old_item_convert_score, parent, false);
			holder = new ViewHolder();
			holder.type = (TextView) convertView.findViewById(R.id.old_convert_type);
			holder.integral = (TextView) convertView.findViewById(R.id.old_convert_integral);
			holder.khmc = (TextView) convertView.findViewById(R.id.old_convert_khmc);
			holder.date = (TextView) convertView.findViewById(R.id.old_convert_date);
			holder.explains = (TextView) convertView.findViewById(R.id.old_convert_explains);
			holder.rule = (TextView) convertView.findViewById(R.id.old_convert_rule);
			// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All six texts are set on every bind, so a recycled row shows only the current record.
		ConvertModel model = list.get(position);
		holder.type.setText(model.getTypename());
		holder.integral.setText(model.getIntegral());
		holder.khmc.setText(model.getKhmc());
		holder.date.setText(model.getCreateDate());
		holder.explains.setText(model.getFzjlExplains());
		holder.rule.setText(model.getJfgzExplains());
		return convertView;
	}

	class ViewHolder {
		TextView type, integral, khmc, date, explains, rule;
	}
}
