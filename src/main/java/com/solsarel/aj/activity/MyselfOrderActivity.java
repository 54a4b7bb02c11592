/*
 * Shows orders in five tabs: a ViewPager whose five fragments follow the label order in fgName, a
 * text header for each tab, and an underline image that slides under the active header. A header
 * click sets the page, recolors the headers, moves the underline and sets isClick, so the
 * onPageSelected call that setCurrentItem triggers returns early. A swipe reaches onPageSelected
 * with isClick false; it then recolors, refreshes that page's fragment through its static
 * getInstance, moves the underline and sets newstype. initLineImage, run last in onCreate, sets
 * moveOne to one fifth of the screen width.
 */
package com.solsarel.aj.activity;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.solsarel.aj.R;
import com.solsarel.aj.adapter.MyViewPagerAdapter;
import com.solsarel.aj.fragment.AllOrderFragment;
import com.solsarel.aj.fragment.ClosedFragment;
import com.solsarel.aj.fragment.NoCommitFragment;
import com.solsarel.aj.fragment.NoSureFragment;
import com.solsarel.aj.fragment.SureFragment;
import com.solsarel.aj.utils.HackyViewPager;

public class MyselfOrderActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private ImageButton back_btn; 
	/**
	 * Tab labels. Index i names the fragment added as page i and matches the header order handled
	 * in onClick and onPageSelected.
	 */
	private String[] fgName = {"全部","未提交","未确认","已确认","已关闭"};
	private TextView title_text,all_order,nocommit_order,nosure_order,sure_order,close_order;
	private HackyViewPager vp_essence;
	/**
	 * Tab underline. initLineImage sets its width, and movePositionX sets its translationX.
	 */
	private ImageView lineview;
	public ProgressBar progressBar_cart;
	/**
	 * Set in onPageSelected to the swiped page index plus one, as a string from "1" to "5". Click
	 * paths leave it unchanged.
	 */
	protected String newstype;
	/**
	 * True while a header click's own setCurrentItem is about to fire onPageSelected. That call
	 * clears it and returns early.
	 */
	protected boolean isClick=false;
	/**
	 * Underline step in pixels, equal to one fifth of the screen width and set by initLineImage.
	 */
	protected float moveOne;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myselforder);
		// The widgets must be found before the title, adapter and underline width are set.
		initWidget();
		title_text.setText(getResources().getString(R.string.verify_order));
		initData();
		initLineImage();
	}
	
	private void initData() {
		// Swipes between pages reach onPageSelected through this listener.
		vp_essence.setOnPageChangeListener(this);
		// Pages 0 to 4 hold the AllOrder, NoCommit, NoSure, Sure and Closed fragments in that
		// order, which is the same order as the header cases below.
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(AllOrderFragment.newInstance(this),fgName[0]);
		adapter.addFragment(NoCommitFragment.newInstance(this),fgName[1]);
		adapter.addFragment(NoSureFragment.newInstance(this),fgName[2]);
		adapter.addFragment(SureFragment.newInstance(this),fgName[3]);
		adapter.addFragment(ClosedFragment.newInstance(this),fgName[4]);
		vp_essence.setAdapter(adapter);
	}

	private void initWidget() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		title_text = (TextView) findViewById(R.id.title_text);
		vp_essence  = (HackyViewPager) findViewById(R.id.vp_essence);
		all_order = (TextView) findViewById(R.id.all_order);
		nocommit_order = (TextView) findViewById(R.id.nocommit_order);
		nosure_order = (TextView) findViewById(R.id.nosure_order);
		sure_order = (TextView) findViewById(R.id.sure_order);
		close_order = (TextView) findViewById(R.id.close_order);
		lineview = (ImageView) findViewById(R.id.lineview);
		progressBar_cart = (ProgressBar) findViewById(R.id.progressBar_cart);
		back_btn.setOnClickListener(this);
		all_order.setOnClickListener(this);
		nocommit_order.setOnClickListener(this);
		nosure_order.setOnClickListener(this);
		sure_order.setOnClickListener(this);
		close_order.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen. Each header case selects its page, highlights its own header,
		// grays the other four and moves the underline.
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
        case R.id.all_order:
        	// isClick is set only when the page will really change. setCurrentItem to the current
        	// page fires no onPageSelected, and that call is the only place the flag is cleared.
        	isClick =vp_essence.getCurrentItem() != 0;
        	vp_essence.setCurrentItem(0);
           	// The click path recolors and moves the underline itself, because onPageSelected
           	// returns early for a click. A click does not refresh the fragment.
           	all_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	movePositionX(0);
			break;
        case R.id.nocommit_order:
        	isClick =vp_essence.getCurrentItem() != 1;
        	vp_essence.setCurrentItem(1);
        	nocommit_order.setTextColor(getResources().getColor(R.color.honyar_green));
           	all_order.setTextColor(getResources().getColor(R.color.dimgray));
           	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
           	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
           	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	movePositionX(1);
        	break;
        case R.id.nosure_order:
        	isClick =vp_essence.getCurrentItem() != 2;
        	vp_essence.setCurrentItem(2);
        	nosure_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	movePositionX(2);
        	break;
        case R.id.sure_order:
        	// Every header case differs only in the page index and in which header gets the
        	// highlight color.
        	isClick =vp_essence.getCurrentItem() != 3;
        	vp_essence.setCurrentItem(3);
        	sure_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	movePositionX(3);
			break;
        case R.id.close_order:
        	isClick =vp_essence.getCurrentItem() != 4;
        	vp_essence.setCurrentItem(4);
        	close_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
			movePositionX(4);
			break;
		default:
			break;
		}
	}
	
	private void initLineImage() {
		DisplayMetrics dm = new DisplayMetrics();
        // Reads the full display width in pixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);//得到屏幕信息
        int ScreenWidth = dm.widthPixels;
        ViewGroup.LayoutParams params = lineview.getLayoutParams();
		// The underline is one fifth of the screen wide, one slot per tab. For example, a 1080 px
		// screen gives 216 px, so tab 3 sits at 648 px.
		params.width = ScreenWidth/5;
		lineview.setLayoutParams(params);
		moveOne = params.width;
	}
	
	private void movePositionX(int rate) {
		// Animates translationX over 500 ms from the line's current offset to rate times moveOne.
		// A move started during another animation continues from wherever the line is.
		float currValue = lineview.getTranslationX();
		float targetValue = rate*moveOne;
		ObjectAnimator animator = ObjectAnimator.ofFloat(lineview, "translationX", 
				currValue, targetValue);
		animator.setDuration(500);
		animator.start();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int selection) {
		switch (selection) {
		case 0:
			// A header click has already recolored and moved the underline, so its own selection
			// event only clears the flag and returns.
			if (isClick) {
				isClick =false;
                return;
			}
			all_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	// refresh runs only when getInstance returns a fragment.
        	AllOrderFragment fragment0 = AllOrderFragment.getInstance();
        	if (null != fragment0) {
        		fragment0.refresh();
			}
        	movePositionX(0);
        	// newstype is the page index plus one, as a string.
        	newstype = "1";
			break;
		case 1:
			if (isClick) {
				isClick =false;
                return;
			}
			nocommit_order.setTextColor(getResources().getColor(R.color.honyar_green));
           	all_order.setTextColor(getResources().getColor(R.color.dimgray));
           	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
           	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
           	close_order.setTextColor(getResources().getColor(R.color.dimgray));
           	NoCommitFragment fragment = NoCommitFragment.getInstance();
        	if (null != fragment) {
        		fragment.refresh();
			}
        	movePositionX(1);
        	newstype = "2";
			break;
		case 2:
			if (isClick) {
				isClick =false;
                return;
			}
			nosure_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
			NoSureFragment fragment1 = NoSureFragment.getInstance();
        	if (null != fragment1) {
        		fragment1.refresh();
			}
        	movePositionX(2);
        	newstype = "3";
			break;
		case 3:
			if (isClick) {
				isClick =false;
                return;
			}
			sure_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
        	close_order.setTextColor(getResources().getColor(R.color.dimgray));
        	movePositionX(3);
			SureFragment fragment2 = SureFragment.getInstance();
        	if (null != fragment2) {
        		fragment2.refresh();
			}
        	newstype = "4";
			break;
		case 4:
			if (isClick) {
				isClick =false;
                return;
			}
			close_order.setTextColor(getResources().getColor(R.color.honyar_green));
        	all_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	sure_order.setTextColor(getResources().getColor(R.color.dimgray));
        	nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
			// The last page, index 4, sets newstype to "5". Any other index falls to default and
			// changes nothing.
			ClosedFragment fragment3 = ClosedFragment.getInstance();
        	if (null != fragment3) {
        		fragment3.refresh();
			}
        	movePositionX(4);
        	newstype = "5";
			break;
		default:
			break;
		}
	}
	
	
}
