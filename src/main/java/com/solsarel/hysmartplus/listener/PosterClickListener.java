/*
 * Click handler for one poster in an AutoScrollViewPager: every click stops the pager's auto
 * scrolling, and when the shared success flag is set it hands the HomeImgDetail at this listener's
 * position to enterDetailActivity. list and success are static, so all listener instances read the
 * same data, and list must be filled before success is set to true.
 */
package com.solsarel.hysmartplus.listener;

import android.os.Bundle;
import android.view.View;

import com.solsarel.hysmartplus.model.HomeImgDetail;
import com.solsarel.utils.AutoScrollViewPager;

import java.util.List;

public class PosterClickListener implements View.OnClickListener{
	
	/**
	 * 内容数据
	 */
	public static List<HomeImgDetail> list;
	/**
	 * 接口数据返回是否成功标志
	 */
	public static boolean success = false;
	private int size,position;
	private AutoScrollViewPager mPosterPager;
	
	public PosterClickListener(int mSize,int mPosition,AutoScrollViewPager mAutoScrollViewPager) {
		this.size = mSize;
		this.position = mPosition;
		this.mPosterPager = mAutoScrollViewPager;
	}
	
	@Override
	public void onClick(View v) {
		if(success){
			mPosterPager.stopAutoScroll();
			// Positions 0 to 10 each call list.get(position), which needs list to hold more than
			// position entries; any other position only stops scrolling.
			if(position == 0){
				enterDetailActivity(list.get(position));
			}
			if(position == 1){
				enterDetailActivity(list.get(position));
			}
			if(position == 2){
				enterDetailActivity(list.get(position));
			}
			if(position == 3){
				enterDetailActivity(list.get(position));
			}
			if(position == 4){
				enterDetailActivity(list.get(position));
			}
			if(position == 5){
				enterDetailActivity(list.get(position));
			}
			if(position == 6){
				enterDetailActivity(list.get(position));
			}
			if(position == 7){
				enterDetailActivity(list.get(position));
			}
			if(position == 8){
				enterDetailActivity(list.get(position));
			}
			if(position == 9){
				enterDetailActivity(list.get(position));
			}
			if(position == 10){
				enterDetailActivity(list.get(position));
			}
		}else{
			mPosterPager.stopAutoScroll();
		}
	}
	
	/**
	 * Wraps the given model in a new Bundle under the key posterimageModel.
	 */
	public void enterDetailActivity(HomeImgDetail model){
		Bundle bundle = new Bundle();
		bundle.putSerializable("posterimageModel", model);
	}

}
