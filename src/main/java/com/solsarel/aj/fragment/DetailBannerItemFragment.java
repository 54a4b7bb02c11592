/*
 * One banner page that fills its area with an ImageView showing a placeholder, then passes resId
 * to UILUtils.displayImage. resId is written to the state bundle and read back when the page is
 * rebuilt without its setter being called.
 */
package com.solsarel.aj.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.solsarel.aj.R;
import com.solsarel.aj.util.UILUtils;

/**
 * 商品详情顶部轮播的一页：显示一张商品图片
 */
public class DetailBannerItemFragment extends Fragment {
	private String resId;
	private int position;

	/**
	 * @param resId 图片地址
	 */
	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a null field is replaced from the bundle, so a value set through setResId before
		// the view is made takes precedence.
		if (resId == null && savedInstanceState != null) {
			resId = savedInstanceState.getString("resId");
		}
		ImageView imageView = new ImageView(getActivity());
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.image_placeholder);
		// position is not in the bundle, so a rebuilt page uses 0 here. The label counts from 1.
		imageView.setContentDescription("商品图片" + (position + 1));
		UILUtils.displayImage(getActivity(), resId, imageView);
		return imageView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("resId", resId);
	}
}
