/*
 * Feeds a sticky-header grid of local images. Each cell's checked state and "chosen" badge come
 * from whether selectedDataList contains the item. Headers come from each item's headerId and
 * time. Clicks do not change the selection here: the toggle, position, new checked state and badge
 * button go to OnItemClickListener, so any change to selectedDataList and the badge is up to the
 * listener. Both lists are held by reference, so the caller's edits show after
 * notifyDataSetChanged.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solsarel.aj.R;
import com.solsarel.aj.model.ImageBucketModel;
import com.solsarel.aj.model.ImageItemModel;
import com.solsarel.aj.stickygrid.StickyGridHeadersSimpleAdapter;
import com.solsarel.aj.util.UILUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片格：按日期分组（分组头显示日期），点格子选中/取消，选中的格子显示“已选”
 */
public class AlbumGridViewAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied. getCount, getItem, getHeaderId and getHeaderView all index
	 * into it.
	 */
	private ArrayList<ImageItemModel> dataList;
	/**
	 * Membership here, tested with contains and so with the items' equals, decides each cell's
	 * checked state on every bind.
	 */
	private ArrayList<ImageItemModel> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * @param contentList      读出的相册（图片已并入 dataList）
	 * @param dataList         要显示的图片（已按日期排好，同一 headerId 相邻）
	 * @param selectedDataList 已选中的图片（Bimp.tempSelectBitmap）
	 */
	public AlbumGridViewAdapter(Context context, List<ImageBucketModel> contentList,
			ArrayList<ImageItemModel> dataList, ArrayList<ImageItemModel> selectedDataList) {
		this.mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	/**
	 * Receives the toggle, the cell's position, the toggle's state after the click, and the cell's
	 * badge button so the listener can show or hide it.
	 */
	public interface OnItemClickListener {
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.album_image);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.album_toggle);
			holder.choosetoggle = (Button) convertView.findViewById(R.id.album_choose);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageItemModel item = dataList.get(position);
		UILUtils.displayImage(mContext, "file://" + item.getImagePath(), holder.imageView);

		// The position is kept in the tag and read when the click happens, because a recycled cell
		// shows a different position after each bind.
		holder.toggleButton.setTag(position);
		// A new listener is made on each bind so that it holds this cell's own badge button.
		holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.choosetoggle));
		// Checked state and badge visibility are set on every bind, so a recycled cell never keeps
		// the previous item's selection.
		boolean selected = selectedDataList.contains(item);
		holder.toggleButton.setChecked(selected);
		holder.choosetoggle.setVisibility(selected ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class ToggleClickListener implements View.OnClickListener {
		private Button chooseBt;

		ToggleClickListener(Button chooseBt) {
			this.chooseBt = chooseBt;
		}

		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton toggleButton = (ToggleButton) view;
				// A ToggleButton flips its own state before onClick runs, so isChecked() here is
				// already the new state.
				int position = (Integer) toggleButton.getTag();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
				}
			}
		}
	}

	@Override
	public long getHeaderId(int position) {
		// The sticky grid groups adjacent positions that have equal ids under one header.
		return dataList.get(position).getHeaderId();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView header;
		// A recycled header is reused only if it is a TextView. Otherwise the header layout is
		// inflated, and its root must be a TextView because of the cast.
		if (convertView instanceof TextView) {
			header = (TextView) convertView;
		} else {
			header = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_album_header, parent, false);
		}
		header.setText(dataList.get(position).getTime());
		return header;
	}

	class ViewHolder {
		ImageView imageView;
		ToggleButton toggleButton;
		Button choosetoggle;
	}
}
