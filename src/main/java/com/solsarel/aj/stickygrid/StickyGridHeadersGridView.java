/*
 * Turns a sectioned adapter into grid rows in which each section starts with a header stretched
 * across the whole row, and its items begin on a new row. WrapperAdapter expands the caller's
 * positions into grid positions and pads rows with empty filler cells. onMeasure feeds it the real
 * column count and rebuilds when that changes. HeaderFrame forces headers to the grid's full
 * width, and FillerView takes its height from the first view of its row, which getView records as
 * rows are laid out.
 */
package com.solsarel.aj.stickygrid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组显示的 GridView：每组前面有一行占满整行宽度的分组头（随列表一起滚动），
 * 组内格子从新的一行开始。适配器要实现 StickyGridHeadersSimpleAdapter。
 */
public class StickyGridHeadersGridView extends GridView {
	private WrapperAdapter mWrapper;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyGridHeadersSimpleAdapter adapter) {
		// Each call builds a new wrapper, which registers its own observer on the given adapter.
		mWrapper = new WrapperAdapter(adapter);
		super.setAdapter(mWrapper);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 列数在测量时才确定（auto_fit），列数变了要重新排分组头和补位格
		int columns = getNumColumns();
		// Until measured, the wrapper assumes one column. A change, such as from 1 to 3 columns,
		// rebuilds the layout and measures again so the row count matches.
		if (mWrapper != null && columns > 0 && columns != mWrapper.columns) {
			mWrapper.columns = columns;
			mWrapper.notifyDataSetChanged();
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** 分组头的外框：宽度撑满整个 GridView，而不是一个格子的宽度 */
	private class HeaderFrame extends FrameLayout {
		HeaderFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's inner width so the header spans all columns; before the grid has a
			// width, it falls back to the width offered to the frame.
			int width = StickyGridHeadersGridView.this.getMeasuredWidth()
					- StickyGridHeadersGridView.this.getPaddingLeft()
					- StickyGridHeadersGridView.this.getPaddingRight();
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** 补位格：不显示内容，高度和本行第一格相同，使下一行从本行下面开始 */
	private static class FillerView extends View {
		View rowStart;

		FillerView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The height is zero when no row start has been set.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					rowStart == null ? 0 : rowStart.getMeasuredHeight());
		}
	}

	/**
	 * 把调用方的适配器展开成网格位置：每组先是分组头加补位格（占一整行），
	 * 然后是组内格子，最后用补位格补齐这一行。
	 */
	private class WrapperAdapter extends BaseAdapter {
		private static final int HEADER = -1;
		private static final int FILLER = -2;

		private final StickyGridHeadersSimpleAdapter delegate;
		/** 每个网格位置：>=0 为格子在原适配器中的位置，HEADER/FILLER 见 kinds */
		private final List<Integer> positions = new ArrayList<Integer>();
		private final List<Integer> kinds = new ArrayList<Integer>();
		int columns = 1;
		/**
		 * Last view handed out at a row's first column; fillers handed out afterwards copy it as
		 * the view to match in height.
		 */
		private View rowStart;

		WrapperAdapter(StickyGridHeadersSimpleAdapter delegate) {
			this.delegate = delegate;
			// Delegate changes are forwarded so the grid refreshes. onChanged goes through
			// notifyDataSetChanged below, which rebuilds the position tables; invalidation is
			// forwarded as is.
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
			build();
		}

		@Override
		public void notifyDataSetChanged() {
			build();
			super.notifyDataSetChanged();
		}

		private void build() {
			positions.clear();
			kinds.clear();
			int count = delegate.getCount();
			for (int i = 0; i < count; i++) {
				// A new header starts at position 0 and wherever headerId differs from the
				// previous item, so equal ids must be adjacent or a section repeats. With 3
				// columns and ids A, A, B the cells are: header and two fillers, item 0, item 1,
				// one filler, header and two fillers, item 2, two fillers, which is 12 cells in
				// all.
				if (i == 0 || delegate.getHeaderId(i) != delegate.getHeaderId(i - 1)) {
					fillRow(i);
					add(i, HEADER);
					fillRow(i);
				}
				add(i, 0);
			}
			// Pads the last row; with an empty delegate the size is 0 and nothing is added.
			fillRow(count - 1);
		}

		private void add(int position, int kind) {
			positions.add(position);
			kinds.add(kind);
		}

		/** 用补位格补齐当前这一行 */
		private void fillRow(int position) {
			// Adds fillers until the count is a multiple of columns; with one column it never adds
			// any.
			while (positions.size() % columns != 0) {
				add(position, FILLER);
			}
		}

		@Override
		public int getCount() {
			return positions.size();
		}

		@Override
		public Object getItem(int position) {
			return kinds.get(position) == 0 ? delegate.getItem(positions.get(position)) : null;
		}

		@Override
		public long getItemId(int position) {
			return kinds.get(position) == 0 ? delegate.getItemId(positions.get(position)) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Headers and fillers are disabled, so isEnabled below decides per cell and only items
			// can be enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return kinds.get(position) == 0 && delegate.isEnabled(positions.get(position));
		}

		@Override
		public int getViewTypeCount() {
			// Two extra view types, one for header frames and one for fillers, numbered after the
			// delegate's own types so recycled views never mix.
			return delegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int kind = kinds.get(position);
			if (kind == HEADER) {
				return delegate.getViewTypeCount();
			}
			if (kind == FILLER) {
				return delegate.getViewTypeCount() + 1;
			}
			return delegate.getItemViewType(positions.get(position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int kind = kinds.get(position);
			View view;
			if (kind == HEADER) {
				// A recycled frame passes its current child to getHeaderView, and the child is
				// only swapped if the delegate returns a different view.
				HeaderFrame frame = convertView instanceof HeaderFrame ? (HeaderFrame) convertView
						: new HeaderFrame(parent.getContext());
				View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
				View header = delegate.getHeaderView(positions.get(position), old, frame);
				if (header != old) {
					frame.removeAllViews();
					frame.addView(header);
				}
				view = frame;
			} else if (kind == FILLER) {
				FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
						: new FillerView(parent.getContext());
				// The filler reads the recorded row start when it is measured.
				filler.rowStart = rowStart;
				view = filler;
			} else {
				view = delegate.getView(positions.get(position), convertView, parent);
			}
			// GridView 按从左到右的顺序取一行的视图，记下行首给本行的补位格量高度
			if (position % columns == 0) {
				rowStart = view;
			}
			return view;
		}
	}
}
