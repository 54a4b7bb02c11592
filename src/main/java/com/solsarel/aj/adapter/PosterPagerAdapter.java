/*
 * Pages images in one of two modes. In URL mode, each page gets a new ImageView loaded from urls.
 * In view mode, the pages are caller-supplied ImageViews; once imageViews is non-null it wins over
 * urls in getCount and instantiateItem. In both modes the page's view gets a click listener that
 * reports its position and a long-click listener that reports the view.
 */
package com.solsarel.aj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.solsarel.aj.util.UILUtils;
import com.solsarel.aj.utils.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：每页一张网络图片，单击、长按交给 PosterPicInterface
 */
public class PosterPagerAdapter extends PagerAdapter {

	public interface PosterPicInterface {
		void onClickPosterPicItem(int position);

		void onLongClickPosterPicItem(ImageView imageView);
	}

	/**
	 * Only ever appended to, so repeated appendList calls keep the earlier URLs before the new
	 * ones.
	 */
	private final List<String> urls = new ArrayList<String>();
	/** 首页轮播图：调用方给的 ImageView 列表（之后由调用方填充并 notifyDataSetChanged） */
	private List<ImageView> imageViews;
	private final Context context;
	private final PosterPicInterface posterPicInterface;

	public PosterPagerAdapter(Context context, PosterPicInterface posterPicInterface) {
		this.context = context;
		this.posterPicInterface = posterPicInterface;
	}

	/** 加入图片地址，并让 viewPager 显示第 position 张 */
	public void appendList(List<String> setUrls, MyViewPager viewPager, int position) {
		// The pager is notified before setCurrentItem. ViewPager clamps the index to the count it
		// knows, so the order matters.
		urls.addAll(setUrls);
		notifyDataSetChanged();
		viewPager.setCurrentItem(position);
	}

	/** 轮播图：每页显示列表里的一个 ImageView */
	public void appendList(List<ImageView> setImageViews) {
		// The caller's list is held by reference, not copied.
		imageViews = setImageViews;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 image views and 10 URLs give 3 pages, because view mode takes precedence.
		return imageViews != null ? imageViews.size() : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final ImageView imageView;
		if (imageViews != null) {
			// The same ImageView object comes back each time its page is created again; its
			// listeners are replaced below.
			imageView = imageViews.get(position);
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			UILUtils.displayImage(context, urls.get(position), imageView);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is the page index. In view mode it is the index into imageViews.
				posterPicInterface.onClickPosterPicItem(position);
			}
		});
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				posterPicInterface.onLongClickPosterPicItem(imageView);
				// Returning true consumes the long press, so no click follows it.
				return true;
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view. In view mode the caller still holds it, and it can be added
		// again later.
		container.removeView((View) object);
	}
}
