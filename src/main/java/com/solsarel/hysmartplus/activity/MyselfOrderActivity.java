/*
 * Shows five order-status tabs (all, not submitted, not confirmed, confirmed, closed) above a
 * swipeable pager of order fragments, with an underline image that slides under the current tab.
 * Tapping a tab and swiping both end in the same state: one green label, four gray ones, and the
 * underline under that tab. A tap does its recolouring and animation in onClick and sets isClick,
 * so the onPageSelected call it triggers does nothing more. A swipe is handled wholly in
 * onPageSelected, which also asks that page's fragment instance to refresh and records newstype.
 * onCreate has to bind the widgets before building the adapter and sizing the underline, because
 * both use those fields.
 */
package com.solsarel.hysmartplus.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.ext.wheel.view.adapters.MyViewPagerAdapter;
import com.solsarel.hysmartplus.fragment.AllOrderFragment;
import com.solsarel.hysmartplus.fragment.ClosedFragment;
import com.solsarel.hysmartplus.fragment.NoCommitFragment;
import com.solsarel.hysmartplus.fragment.NoSureFragment;
import com.solsarel.hysmartplus.fragment.SureFragment;
import com.solsarel.utils.HackyViewPager;

@SuppressLint("NewApi")
public class MyselfOrderActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private TextView left_text;
	private TextView all_order,nocommit_order,nosure_order,sure_order,close_order,title_text;
	private HackyViewPager vp_essence;
	private ImageView lineview;
	/**
	 * Tab titles in page order; index 0 to 4 here matches the page positions used in onClick and
	 * onPageSelected.
	 */
	private String fgName[] = {"全部","未提交","未确认","已确认","已关闭"}; 
	/**
	 * Set by a tab tap just before setCurrentItem, so the onPageSelected that follows skips its
	 * own recolour, move and refresh and only clears the flag; a tap on the page already shown
	 * leaves it clear, since no selection event fires then.
	 */
	protected boolean isClick = false;
	/**
	 * Width of one tab's underline slot in pixels. It stays 0 until initLineImage runs, and until
	 * then every move animates to 0.
	 */
	protected float moveOne;
	/**
	 * Page position plus one as a string ("1" for all orders through "5" for closed). It is set
	 * only when a page change did not come from a tab tap.
	 */
	protected String newstype;
	//显示加载
	public ProgressBar progressBar_cart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initWidget, or every findViewById there returns null.
		setContentView(R.layout.activity_myselforder);
		initWidget();
		// The title can only be set after initWidget has bound title_text.
		title_text.setText(getResources().getString(R.string.verify_order));
		initData();// 初始化数据
		initLineImage();
	}

	// 初始化内容
	private void initData() {
		// Registering this activity means each swipe reaches onPageSelected, the only path that
		// refreshes a fragment.
		vp_essence.setOnPageChangeListener(this);
		// 创建ViewPager视图的内容适配器
		MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(
				getSupportFragmentManager());
		// Pages take positions in the order they are added here, and onPageSelected maps position
		// 0 to AllOrderFragment, 1 to NoCommitFragment and so on. Reordering these lines breaks
		// that mapping.
		viewPagerAdapter.addFragment(AllOrderFragment.newInstance(this),fgName[0]);
		viewPagerAdapter.addFragment(NoCommitFragment.newInstance(this),fgName[1]);
		viewPagerAdapter.addFragment(NoSureFragment.newInstance(this),fgName[2]);	
		viewPagerAdapter.addFragment(SureFragment.newInstance(this), fgName[3]);
		viewPagerAdapter.addFragment(ClosedFragment.newInstance(this), fgName[4]);
		vp_essence.setAdapter(viewPagerAdapter);
	}

	// 初始化控件
	private void initWidget() {
		left_text = (TextView) findViewById(R.id.left_text);
		title_text = (TextView) findViewById(R.id.title_text);
		vp_essence = (HackyViewPager) findViewById(R.id.vp_essence);
		all_order = (TextView) findViewById(R.id.all_order);
		nocommit_order = (TextView) findViewById(R.id.nocommit_order);
		nosure_order = (TextView) findViewById(R.id.nosure_order);
		sure_order = (TextView) findViewById(R.id.sure_order);
		close_order = (TextView) findViewById(R.id.close_order);
		lineview = (ImageView) findViewById(R.id.lineview);
		progressBar_cart = (ProgressBar) findViewById(R.id.progressBar_cart);
		left_text.setOnClickListener(this);
		all_order.setOnClickListener(this);
		nocommit_order.setOnClickListener(this);
		nosure_order.setOnClickListener(this);
		sure_order.setOnClickListener(this);
		close_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_text:
			finish();
			break;
		case R.id.all_order:
			// The flag is set before setCurrentItem because the pager reports the new page during
			// that call. Tapping the page already shown gets no report, so the flag stays false.
			isClick = vp_essence.getCurrentItem() != 0;
			vp_essence.setCurrentItem(0);
			// Each tap case follows the same pattern: green for the tapped label and dimgray for
			// the other four. No refresh is requested on this path.
			all_order.setTextColor(getResources().getColor(R.color.honyar_green));
			nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
			nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
			sure_order.setTextColor(getResources().getColor(R.color.dimgray));
			close_order.setTextColor(getResources().getColor(R.color.dimgray));
			// Animates the underline to this tab's slot. The tab colour change above takes effect
			// at once.
			movePositionX(0);
			break;
		case R.id.nocommit_order:
			isClick = vp_essence.getCurrentItem() != 1;
			vp_essence.setCurrentItem(1);
			nocommit_order.setTextColor(getResources().getColor(R.color.honyar_green));
			all_order.setTextColor(getResources().getColor(R.color.dimgray));
			nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
			sure_order.setTextColor(getResources().getColor(R.color.dimgray));
			close_order.setTextColor(getResources().getColor(R.color.dimgray));
			movePositionX(1);
			break;
		case R.id.nosure_order:
			isClick = vp_essence.getCurrentItem() != 2;
			vp_essence.setCurrentItem(2);
			nosure_order.setTextColor(getResources().getColor(R.color.honyar_green));
			all_order.setTextColor(getResources().getColor(R.color.dimgray));
			nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
			sure_order.setTextColor(getResources().getColor(R.color.dimgray));
			close_order.setTextColor(getResources().getColor(R.color.dimgray));
			movePositionX(2);
			break;
		case R.id.sure_order:
			isClick = vp_essence.getCurrentItem() != 3;
			vp_essence.setCurrentItem(3);
			sure_order.setTextColor(getResources().getColor(R.color.honyar_green));
			all_order.setTextColor(getResources().getColor(R.color.dimgray));
			nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
			nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
			close_order.setTextColor(getResources().getColor(R.color.dimgray));
			movePositionX(3);
			break;
		case R.id.close_order:
			isClick = vp_essence.getCurrentItem() != 4;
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

	// 横线图片宽度适配为屏幕宽度的五分之一
	private void initLineImage() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Example: with a screen 1080 px wide, each slot is 1080 / 5 = 216 px. Integer division
		// drops any remainder, so 1082 px also gives 216.
		int screenW = dm.widthPixels;// 获取分辨率宽度
		android.view.ViewGroup.LayoutParams lp = lineview.getLayoutParams();
		lp.width = screenW / 5; // 设置宽度
		lineview.setLayoutParams(lp);
		// moveOne takes the slot width only after lp.width is set, so the slot step and the
		// underline width always match.
		moveOne = lp.width;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@SuppressLint("NewApi")
	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// This page change came from a tab tap that already recoloured and moved the
			// underline. Only the flag is cleared, which keeps it from suppressing the next swipe.
			if (isClick) {
				isClick = false;
			} else {
				all_order.setTextColor(getResources().getColor(R.color.honyar_green));
				nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
				nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
				sure_order.setTextColor(getResources().getColor(R.color.dimgray));
				close_order.setTextColor(getResources().getColor(R.color.dimgray));
				// getInstance can return null, for example before that fragment has been created.
				// In that case no refresh is requested, but the tab and underline still update.
				AllOrderFragment allOrderFrag = AllOrderFragment.getInstance();
				if (allOrderFrag != null) {
					allOrderFrag.refresh();
				}
				movePositionX(0);
				// Recorded only on the swipe path, as position + 1.
				newstype = "1";
			}
			break;
		case 1:
			if (isClick) {
				isClick = false;
			} else {
				nocommit_order.setTextColor(getResources().getColor(R.color.honyar_green));
				all_order.setTextColor(getResources().getColor(R.color.dimgray));
				nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
				sure_order.setTextColor(getResources().getColor(R.color.dimgray));
				close_order.setTextColor(getResources().getColor(R.color.dimgray));
				NoCommitFragment noComFrag = NoCommitFragment
						.getInstance();
				if (noComFrag != null) {
					noComFrag.refresh();
				}
				movePositionX(1);
				newstype = "2";
			}
			break;
		case 2:
			if (isClick) {
				isClick = false;
			} else {
				nosure_order.setTextColor(getResources().getColor(R.color.honyar_green));
				all_order.setTextColor(getResources().getColor(R.color.dimgray));
				nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
				sure_order.setTextColor(getResources().getColor(R.color.dimgray));
				close_order.setTextColor(getResources().getColor(R.color.dimgray));
				NoSureFragment noSurFrag = NoSureFragment
						.getInstance();
				if (noSurFrag != null) {
					noSurFrag.refresh();
				}
				movePositionX(2);
				newstype = "3";
			}
			break;
		case 3:
			if (isClick) {
				isClick = false;
			} else {
				sure_order.setTextColor(getResources().getColor(R.color.honyar_green));
				all_order.setTextColor(getResources().getColor(R.color.dimgray));
				nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
				nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
				close_order.setTextColor(getResources().getColor(R.color.dimgray));
				// In this case the underline move is started before the refresh request, while the
				// other cases do it after. The resulting tab state is the same either way.
				movePositionX(3);
				SureFragment surFrag = SureFragment
						.getInstance();
				if (surFrag != null) {
					surFrag.refresh();
				}
				newstype = "4";
			}
			break;
		case 4:
			if (isClick) {
				isClick = false;
			} else {
				close_order.setTextColor(getResources().getColor(R.color.honyar_green));
				all_order.setTextColor(getResources().getColor(R.color.dimgray));
				nosure_order.setTextColor(getResources().getColor(R.color.dimgray));
				sure_order.setTextColor(getResources().getColor(R.color.dimgray));
				nocommit_order.setTextColor(getResources().getColor(R.color.dimgray));
				ClosedFragment closeFrag = ClosedFragment.getInstance();
				if (closeFrag != null) {
					closeFrag.refresh();
				}
				movePositionX(4);
				newstype = "5";
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 当前横线对应按钮的所在位置
	 * 
	 * @toPosition 需要跳到的当前位置
	 */
	@SuppressLint("NewApi")
	private void movePositionX(int toPosition) {
		// The animation starts from the underline's current offset rather than from a slot
		// position. A move requested mid-animation therefore continues from wherever the line is.
		float curTranslationX = lineview.getTranslationX();
		// Example: with moveOne 216 and toPosition 3, the target offset is 648 px from the first
		// slot.
		float toPositionX = moveOne * (toPosition);
		ObjectAnimator animator = ObjectAnimator.ofFloat(lineview,
				"translationX", curTranslationX, toPositionX);
		animator.setDuration(500);
		animator.start();
	}
}
