/*
 * Shows bottom-anchored picker popups built from WheelView scrollers: an hour and minute picker, a
 * date picker, a date-and-time picker, a single-list picker and two cascading region pickers. Each
 * show method inflates a fresh layout into mMenuView and wires change listeners that keep a title
 * TextView in step with the wheels. It then hooks the OK and cancel buttons to a PopupCallBack and
 * hands showAtLocation to BlurBehind as a Runnable. The isShowing flag is shared by every show
 * method: a call returns at once while it is true, and only dismiss clears it, so one instance
 * displays one picker at a time. dismiss also fades out and hides the activity's blur_bg view.
 */
package com.solsarel.aj.ext.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.aj.ext.wheel.view.adapters.ArrayWheelAdapter;
import com.solsarel.aj.ext.wheel.view.adapters.NumericWheelAdapter;
import com.solsarel.aj.util.BlurBehind;
import com.solsarel.aj.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class WheelPopupWindowUtil extends PopupWindow {
	/**
	 * An Activity rather than a plain Context, because its window decor view anchors the popup and
	 * its findViewById reaches the blur_bg view, which lives outside the popup.
	 */
	private Activity context;
	/**
	 * Root of the picker layout currently in use; each show method replaces it, and dismiss uses
	 * its context to load the fade-out animation.
	 */
	private View mMenuView;
	private LayoutInflater inflater;
	/**
	 * Guard shared by all show methods and reset only in dismiss; the outside-tap handlers also
	 * check it, so they stop acting once dismissal has begun.
	 */
	private boolean isShowing = false;

	public WheelPopupWindowUtil(Activity context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * @param popupCallBack
	 * 		取消时 onNegativeButton 回调 null
	 * 		确定时 onPositiveButton 回调选中时间
	 */
	public void showTime(Date dateInit, final PopupCallBack<Date> popupCallBack) {
		// A second show call while a picker is up is ignored, and its callback is never invoked.
		if (isShowing) return;
		isShowing = true;
		// A null start value means the current moment; only its hour and minute are used to
		// position the wheels.
		Date date = dateInit==null?new Date():dateInit;
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		mMenuView = inflater.inflate(R.layout.popup_wheel_time, null);  
		final WheelView hours = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView mins = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);
		
		// Both ranges start at 0, so a wheel index equals its value: item 7 of the hour wheel is
		// hour 07 and item 5 of the minute wheel is minute 05.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		NumericWheelAdapter minAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(true);
		hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		
		mins.setViewAdapter(minAdapter);
		mins.setCyclic(true);
		mins.setCurrentItem(cal.get(Calendar.MINUTE));
		
		contentText.setText(String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

		// 为时间wheel添加滚动事件
		OnWheelChangedListener changeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int hour = hours.getCurrentItem();
				int min = mins.getCurrentItem();
				contentText.setText(String.format("%02d:%02d", hour, min));
			}
		};
		
		hours.addChangingListener(changeListener);
		mins.addChangingListener(changeListener);

		// 设置时间确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int hour = hours.getCurrentItem();
				int min = mins.getCurrentItem();
				// Only the hour and minute come from the wheels; the day and the seconds come from
				// new Date() at the moment of the click. Picking 14:30 therefore yields today at
				// 14:30 with the current seconds, and the date part of dateInit is not kept.
				Date date = new Date();
				date.setHours(hour);
				date.setMinutes(min);
				// The callback runs before dismiss, while isShowing is still true, so a show call
				// made from inside it returns without effect.
				if (popupCallBack != null) popupCallBack.onPositiveButton(date);

				dismiss();
			}
		});
		// 设置时间取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel always passes null, never the wheel values.
				if (popupCallBack != null) popupCallBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.WheelAnimBottom);
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) return false;
				// The touch y and the container's top are both measured in mMenuView coordinates.
				// A finger lifted above the top edge of wheel_container closes the popup; a finger
				// lifted on or below that edge does not.
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				// Every event on the root is consumed while the popup is showing; after dismiss
				// clears the flag, the handler returns false and lets events pass.
				return true;
			}
		});
		
		// The popup is not shown directly. showAtLocation runs in the Runnable given to BlurBehind
		// along with the blur_bg view, and it places the window bottom-centred over the activity's
		// decor view with the WheelAnimBottom style.
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}
	
	@Override
	public void dismiss() {
		// The flag is cleared before the fade begins, so the touch handlers stop acting at once
		// and a new show call is accepted immediately.
		isShowing = false;
		try {
			// Fades out blur_bg, which belongs to the activity rather than the popup; the listener
			// hides it only when the fade ends.
			Animation out = AnimationUtils.loadAnimation(mMenuView.getContext(), R.anim.window_alpha_out);
			out.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					context.findViewById(R.id.blur_bg).setVisibility(View.GONE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			context.findViewById(R.id.blur_bg).startAnimation(out);	
		} catch (Exception e) {
			super.dismiss();
		}
		// The window closes right away; only blur_bg waits for its animation to finish.
		super.dismiss();
	}

	/**
	 * @param popupCallBack
	 * 		取消时 onNegativeButton 回调 null
	 * 		确定时 onPositiveButton 回调选中时间
	 */
	public void showDateTime(Date dateInit, final PopupCallBack<Date> popupCallBack) {
		if (isShowing) return;
		isShowing = true;
		Date date = dateInit==null?new Date():dateInit;
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		mMenuView = inflater.inflate(R.layout.popup_wheel_datetime, null);
		final WheelView year = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView month = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final WheelView day = (WheelView) mMenuView.findViewById(R.id.wheelView03);
		final WheelView hours = (WheelView) mMenuView.findViewById(R.id.wheelView04);
		final WheelView mins = (WheelView) mMenuView.findViewById(R.id.wheelView05);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);

		// The year wheel covers 1900 to 2200 and index = year - 1900, so 2024 sits at index 124.
		// It is not cyclic, so scrolling stops at both ends.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1900, 2200, "%d年");
		year.setViewAdapter(numericWheelAdapter);
		year.setCyclic(false);
		year.setCurrentItem(cal.get(Calendar.YEAR) - 1900);

		numericWheelAdapter = new NumericWheelAdapter(context, 1, 12, "%02d月");
		month.setViewAdapter(numericWheelAdapter);
		month.setCyclic(true);
		// Calendar.MONTH is zero-based, which matches the wheel index: March is 2 and shows as
		// "03月".
		month.setCurrentItem(cal.get(Calendar.MONTH));

		// The day wheel is sized to the actual length of the start month, and its index is day -
		// 1, so the 5th is index 4.
		numericWheelAdapter = new NumericWheelAdapter(context, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
		day.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);

		numericWheelAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		hours.setViewAdapter(numericWheelAdapter);
		hours.setCyclic(true);
		hours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));

		numericWheelAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		mins.setViewAdapter(numericWheelAdapter);
		mins.setCyclic(true);
		mins.setCurrentItem(cal.get(Calendar.MINUTE));

		contentText.setText(String.format("%d-%02d-%02d %02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));

		// 为年、月wheel添加滚动事件
		OnWheelChangedListener yearMonthChangeListener;
		// Refreshes the title, then rebuilds the day wheel to fit the newly chosen year and month.
		yearMonthChangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				int hours_num = hours.getCurrentItem();
				int mins_num = mins.getCurrentItem();
				// The title is written before the day adapter is replaced, so it uses the day
				// index as it stood before the rebuild.
				contentText.setText(String.format("%d-%02d-%02d %02d:%02d", year_num, month_num, day_num, hours_num, mins_num));
				// The day is reset to 1 before the year and month change. With a lenient Calendar,
				// 31 January set to February becomes 3 March (2 March in a leap year), and
				// getActualMaximum would then report March's 31 instead of February's 28 or 29.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, year_num);
				// 判断大小月及是否闰年,用来确定"日"的数据
				cal.set(Calendar.MONTH, month_num - 1);
				// The new adapter holds 28 to 31 entries, so February 2024 gives 29; the wheel's
				// current index is not changed here.
				NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日");
				day.setViewAdapter(numericWheelAdapter);
			}
		};
		// 为日、时、分wheel添加滚动事件
		OnWheelChangedListener dayTimeChangeListener;
		dayTimeChangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				int hours_num = hours.getCurrentItem();
				int mins_num = mins.getCurrentItem();
				contentText.setText(String.format("%d-%02d-%02d %02d:%02d", year_num, month_num, day_num, hours_num, mins_num));
			}
		};

		// 添加change事件
		year.addChangingListener(yearMonthChangeListener);
		month.addChangingListener(yearMonthChangeListener);
		day.addChangingListener(dayTimeChangeListener);
		hours.addChangingListener(dayTimeChangeListener);
		mins.addChangingListener(dayTimeChangeListener);

		// 设置时间确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				int hours_num = hours.getCurrentItem();
				int mins_num = mins.getCurrentItem();
				// The parts are joined without zero padding, so 5 March 2024 at 09:07 becomes
				// "2024-3-5 9:7". That string goes to DateUtil.formatToDate with the "yyyy-MM-dd
				// HH:mm" pattern, and whatever it returns is passed to the callback.
				String dateString = year_num + "-" + month_num + "-" + day_num + " " + hours_num + ":" + mins_num;
				Date date = DateUtil.formatToDate("yyyy-MM-dd HH:mm", dateString);
				if (popupCallBack != null) popupCallBack.onPositiveButton(date);

				dismiss();
			}
		});
		// 设置时间取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupCallBack != null) popupCallBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			    if (!isShowing) return false; 
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				return true;
			}
		});
		
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// Unlike the other show methods, this one also makes blur_bg visible and fades it
				// in once the popup is shown.
				ImageView imageView = (ImageView) context.findViewById(R.id.blur_bg);
				imageView.setVisibility(View.VISIBLE);
				Animation in = AnimationUtils.loadAnimation(context, R.anim.window_alpha_in);
				imageView.startAnimation(in);
			}
		}, context.findViewById(R.id.blur_bg));
		
	}
	
	/**
	 * @param popupCallBack
	 * 		取消时 onNegativeButton 回调 null
	 * 		确定时 onPositiveButton 回调选中日期
	 */
	public void showDate(Date dateInit, final PopupCallBack<Date> popupCallBack) {
		if (isShowing) return;
		isShowing = true;
		Date date = dateInit==null?new Date():dateInit;
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		mMenuView = inflater.inflate(R.layout.popup_wheel_date, null);  
		final WheelView year = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView month = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final WheelView day = (WheelView) mMenuView.findViewById(R.id.wheelView03);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);
		
		// Uses the same mapping as the date-and-time picker: year index = year - 1900, month index
		// = Calendar.MONTH, day index = day - 1.
		NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1900,2200,"%d年");
		year.setViewAdapter(numericWheelAdapter);
		year.setCyclic(false);
		year.setCurrentItem(cal.get(Calendar.YEAR) - 1900);
		
		numericWheelAdapter = new NumericWheelAdapter(context, 1, 12,"%02d月");
		month.setViewAdapter(numericWheelAdapter);
		month.setCyclic(true);
		month.setCurrentItem(cal.get(Calendar.MONTH));
		
		numericWheelAdapter = new NumericWheelAdapter(context, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH),"%02d日");
		day.setViewAdapter(numericWheelAdapter);
		day.setCyclic(true);
		day.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);

		contentText.setText(String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));

		// 为年、月wheel添加滚动事件
		OnWheelChangedListener yearMonthChangeListener;
		yearMonthChangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				contentText.setText(String.format("%d-%02d-%02d", year_num, month_num, day_num));
				// The day is set to 1 before changing the year and month, for the same rollover
				// reason as in showDateTime, so that getActualMaximum measures the chosen month.
				cal.set(Calendar.DAY_OF_MONTH, 1);
				cal.set(Calendar.YEAR, year_num);
				// 判断大小月及是否闰年,用来确定"日"的数据
				cal.set(Calendar.MONTH, month_num - 1);
				NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, 1, cal.getActualMaximum(Calendar.DAY_OF_MONTH),"%02d日");
				day.setViewAdapter(numericWheelAdapter);
			}
		};
		// 为日wheel添加滚动事件
		OnWheelChangedListener dayTimeChangeListener;
		dayTimeChangeListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				contentText.setText(String.format("%d-%02d-%02d", year_num, month_num, day_num));
			}
		};

		// 添加change事件
		year.addChangingListener(yearMonthChangeListener);
		month.addChangingListener(yearMonthChangeListener);
		day.addChangingListener(dayTimeChangeListener);

		// 设置时间确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int year_num = year.getCurrentItem() + 1900;
				int month_num = month.getCurrentItem() + 1;
				int day_num = day.getCurrentItem() + 1;
				String dateString = year_num + "-" + month_num + "-" + day_num;
				// The unpadded "yyyy-M-d" string goes to DateUtil.formatToDate, and its result is
				// what onPositiveButton receives.
				Date date = DateUtil.formatToDate("yyyy-MM-dd", dateString);
				if (popupCallBack != null) popupCallBack.onPositiveButton(date);

				dismiss();
			}
		});
		// 设置时间取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupCallBack != null) popupCallBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setFocusable(true);

		setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) return false;
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				return true;
			}
		});
		
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}

	/**
	 * @param popupCallBack
	 * 		取消时 onNegativeButton 回调 null
	 * 		确定时 onPositiveButton 回调选中文字
	 */
	public void showOneData(String curInit, final String[] data, final PopupCallBack<String> popupCallBack) {
		if (isShowing) return;
		isShowing = true;
		// The start index defaults to the middle item: 5 items give index 2, and 4 items also give
		// 2. A non-empty curInit equal to an item overrides it, while no match keeps the middle.
		// data must hold at least one item, because data[currIndex] is read below.
		int currIndex = data.length / 2;
		if (curInit != null && !curInit.equals("")) {
			for (int i = 0; i < data.length; i++) {
				String text = data[i];
				if (text.equals(curInit)) {
					currIndex = i;
					break;
				}
			}
		}
		
		mMenuView = inflater.inflate(R.layout.popup_wheel_one, null);  
		final WheelView wheelView = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);

		wheelView.setViewAdapter(new ArrayWheelAdapter<String>(context, data));
		wheelView.setCyclic(false); // 不循环滚动
		wheelView.setCurrentItem(currIndex);

		contentText.setText(data[currIndex]);

		// 为wheel添加滚动事件
		wheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int select = wheelView.getCurrentItem();
				String hourText = data[select];
				contentText.setText(hourText);
			}
		});

		// 设置确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int select = wheelView.getCurrentItem();
				String hourText = data[select];
				// The result is the selected item's text, taken from data by the current index.
				if (popupCallBack != null) popupCallBack.onPositiveButton(hourText);

				dismiss();
			}
		});
		// 设置取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupCallBack != null) popupCallBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) return false;
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				return true;
			}
		});
		
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}
	
	/**
	 * 	@param curInit 初始选中的省、市、县区，可为 null
     *     
     *  @param callBack 确定时回调所选文字，取消时回调 null
	 */
	public void showArea(String[] curInit, String[] mProvinceDatas, Map<String, String[]> mCitisDatasMap, Map<String, String[]> mDistrictDatasMap, final PopupCallBack<String> callBack) {
		if (isShowing) return;
		isShowing = true;
		String province = null;
		String city = null;
		String district = null;
		// Elements 0, 1 and 2 become province, city and district. A shorter array leaves the rest
		// null, and any further elements are ignored.
		if (curInit != null) {
			for (int i = 0; i < curInit.length; i++) {
				switch (i) {
				case 0:
					province = curInit[0];
					break;
				case 1:
					city = curInit[1];
					break;
				case 2:
					district = curInit[2];
					break;
				}
			}
		}

		// Reuses the three-wheel date layout, so the wheel ids refer to province, city and
		// district here.
		mMenuView = inflater.inflate(R.layout.popup_wheel_date, null);  
		final WheelView provinceWheel = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView cityWheel = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final WheelView districtWheel = (WheelView) mMenuView.findViewById(R.id.wheelView03);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);

		// 添加省
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
		provinceWheel.setCyclic(false); // 不循环滚动
		// If the name is not found, setCurrentItem is never called and the wheel keeps the item it
		// started on, while the title still shows the given name.
		if (province != null) {
			contentText.setText(province);
			for (int i = 0; i < mProvinceDatas.length; i++) {
				String text = mProvinceDatas[i];
				if (province.equals(text)) {
					provinceWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			provinceWheel.setCurrentItem(0);
		}

		// 添加市
		int current = provinceWheel.getCurrentItem();
		// The city list is looked up by the selected province's name, so mCitisDatasMap needs a
		// key for that name; districts are looked up the same way by city name.
		String[] citys = mCitisDatasMap.get(mProvinceDatas[current]);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, citys));
		cityWheel.setCyclic(false); // 不循环滚动

		if (city != null) {
			contentText.setText(province + "-" + city);
			for (int i = 0; i < citys.length; i++) {
				String text = citys[i];
				if (city.equals(text)) {
					cityWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			cityWheel.setCurrentItem(0);
		}

		// 添加县
		current = cityWheel.getCurrentItem();
		String[] countys = mDistrictDatasMap.get(citys[current]);
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, countys));
		districtWheel.setCyclic(false); // 不循环滚动

		if (district != null) {
			contentText.setText(province + "-" + city + "-" + district);
			for (int i = 0; i < countys.length; i++) {
				String text = countys[i];
				if (district.equals(text)) {
					districtWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			districtWheel.setCurrentItem(0);
		}
		// 添加change事件
		OnWheelChangedListener provListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int select = provinceWheel.getCurrentItem();
				String province = mProvinceDatas[select];
				String[] cityDatas = mCitisDatasMap.get(province);
				ArrayWheelAdapter citywa = new ArrayWheelAdapter<String>(context, cityDatas);
				cityWheel.setViewAdapter(citywa);
				cityWheel.setCurrentItem(0);

				int currIndex = cityWheel.getCurrentItem();
				// Re-reads the map by province name; this is the same list just given to the city
				// adapter, indexed at the reset position 0.
				String cityDatasStr = mCitisDatasMap.get(province)[currIndex];
				String[] districtDatas = mDistrictDatasMap.get(cityDatasStr);
				ArrayWheelAdapter districtWa = new ArrayWheelAdapter<String>(context, districtDatas);
				districtWheel.setViewAdapter(districtWa);
				districtWheel.setCurrentItem(0);
				if ("---".equals(province)) {
					contentText.setText("");
				} else {
					contentText.setText(province);
				}
			}
		};
		// A city change reloads and resets the district wheel. The title shows province-city, or
		// the province alone when the city is "---".
		OnWheelChangedListener cityListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int provSelect = provinceWheel.getCurrentItem();
				int citySelect = cityWheel.getCurrentItem();
				String province = mProvinceDatas[provSelect];
				String city = mCitisDatasMap.get(province)[citySelect];

				String[] districtDatas = mDistrictDatasMap.get(city);
				ArrayWheelAdapter districtWa = new ArrayWheelAdapter<String>(context, districtDatas);
				districtWheel.setViewAdapter(districtWa);
				districtWheel.setCurrentItem(0);
				if ("---".equals(city)) {
					contentText.setText(province);
				} else {
					contentText.setText(province + "-" + city);
				}
			}
		};
		OnWheelChangedListener districtListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int provSelect = provinceWheel.getCurrentItem();
				int citySelect = cityWheel.getCurrentItem();
				String province = mProvinceDatas[provSelect];
				String city = mCitisDatasMap.get(province)[citySelect];
				// Indexes the district list by newValue, the index supplied with the change event,
				// rather than by reading the wheel.
				String district = mDistrictDatasMap.get(city)[newValue];
				if ("---".equals(district)) {
					contentText.setText(province + "-" + city);
				} else {
					contentText.setText(province + "-" + city + "-" + district);
				}
			}
		};
		// Listeners are attached only after all three wheels are positioned, so the initial
		// setCurrentItem calls cannot reach them.
		provinceWheel.addChangingListener(provListener);
		cityWheel.addChangingListener(cityListener);
		districtWheel.addChangingListener(districtListener);
		// No scroll has happened yet, so districtListener is called by hand. Passing the current
		// district index as newValue makes it read the list exactly as a scroll would.
		if (province == null) districtListener.onChanged(districtWheel, 0, districtWheel.getCurrentItem());

		// 设置确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is the title text, e.g. "P-C-D" or just "P", so placeholders never
				// appear in it, and before any scroll it holds the curInit names or, without them,
				// the names shown on the wheels.
				if (callBack != null) callBack.onPositiveButton(contentText.getText().toString());
				dismiss();
			}
		});
		// 设置取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callBack != null) callBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		// 设置popupwindow大小
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) return false;
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				return true;
			}
		});
		
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}
	
	/**
	 * 	@param curInit 初始选中的省、市，可为 null
     *     
     *  @param callBack 确定时回调所选文字，取消时回调 null
	 */
	public void showArea(String[] curInit, String[] mProvinceDatas, Map<String, String[]> mCitisDatasMap, final PopupCallBack<String> callBack) {
		if (isShowing) return;
		isShowing = true;
		String province = null;
		String city = null;
		// Only elements 0 and 1 are read, as province and city; any further elements are ignored.
		if (curInit != null) {
			for (int i = 0; i < curInit.length; i++) {
				switch (i) {
				case 0:
					province = curInit[0];
					break;
				case 1:
					city = curInit[1];
					break;
				}
			}
		}

		// Reuses the two-wheel time layout, so wheelView01 and wheelView02 act as the province and
		// city wheels.
		mMenuView = inflater.inflate(R.layout.popup_wheel_time, null);  
		final WheelView provinceWheel = (WheelView) mMenuView.findViewById(R.id.wheelView01);
		final WheelView cityWheel = (WheelView) mMenuView.findViewById(R.id.wheelView02);
		final TextView contentText = (TextView) mMenuView.findViewById(R.id.text_title);
		
		// 添加省
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
		provinceWheel.setCyclic(false); // 不循环滚动
		if (province != null) {
			contentText.setText(province);
			for (int i = 0; i < mProvinceDatas.length; i++) {
				String text = mProvinceDatas[i];
				if (province.equals(text)) {
					provinceWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			provinceWheel.setCurrentItem(0);
		}

		// 添加市
		int current = provinceWheel.getCurrentItem();
		// Cities are looked up by the selected province's name, so the map must contain a key for
		// that name.
		String[] citys = mCitisDatasMap.get(mProvinceDatas[current]);
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, citys));
		cityWheel.setCyclic(false); // 不循环滚动

		if (city != null) {
			contentText.setText(province + "-" + city);
			for (int i = 0; i < citys.length; i++) {
				String text = citys[i];
				if (city.equals(text)) {
					cityWheel.setCurrentItem(i);
					break;
				}
			}
		} else {
			cityWheel.setCurrentItem(0);
		}

		// 添加change事件
		OnWheelChangedListener provListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int select = provinceWheel.getCurrentItem();
				String province = mProvinceDatas[select];
				String[] cityDatas = mCitisDatasMap.get(province);
				ArrayWheelAdapter citywa = new ArrayWheelAdapter<String>(context, cityDatas);
				cityWheel.setViewAdapter(citywa);
				cityWheel.setCurrentItem(0);
				if ("---".equals(province)) {
					contentText.setText("");
				} else {
					contentText.setText(province);
				}
			}
		};
		OnWheelChangedListener cityListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				int provSelect = provinceWheel.getCurrentItem();
				int citySelect = cityWheel.getCurrentItem();
				String province = mProvinceDatas[provSelect];
				String city = mCitisDatasMap.get(province)[citySelect];

				if ("---".equals(city)) {
					contentText.setText(province);
				} else {
					contentText.setText(province + "-" + city);
				}
			}
		};
		provinceWheel.addChangingListener(provListener);
		cityWheel.addChangingListener(cityListener);
		// With no initial province, the title is filled here by calling cityListener by hand. It
		// reads the positioned wheels, for example "P-C" from the first entries.
		if (province == null) cityListener.onChanged(cityWheel, 0, cityWheel.getCurrentItem());

		// 设置确定按钮
		TextView btn_sure = ((TextView) mMenuView.findViewById(R.id.bt_ok));
		btn_sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title text is the result, so it is "P-C", just "P" or empty, depending on
				// the "---" placeholders.
				if (callBack != null) callBack.onPositiveButton(contentText.getText().toString());
				dismiss();
			}
		});
		// 设置取消按钮
		TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (callBack != null) callBack.onNegativeButton(null);
				dismiss();
			}
		});
		setContentView(mMenuView);

		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);

		this.setAnimationStyle(R.style.WheelAnimBottom);
		ColorDrawable dw = new ColorDrawable(0);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (!isShowing) return false;
				int height = mMenuView.findViewById(R.id.wheel_container).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) { dismiss(); }
				}
				return true;
			}
		});
		
		BlurBehind.getInstance().execute(context, new Runnable() {
			@Override
			public void run() {
				showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}, context.findViewById(R.id.blur_bg));
	}
	
    /**
     * Returns true for null, for "" and for strings made only of spaces, tabs, carriage returns
     * and line feeds. So " \t\n" is blank while " a " is not, and other whitespace such as a form
     * feed counts as content.
     */
    public static boolean isEmpty(String input) {
    	if (input == null || "".equals(input)) return true;
    	for (int i = 0; i < input.length(); i++) {
    		char c = input.charAt(i);
    		if (c != ' ' && c != '\t' && c != '\r' && c != '\n') { return false; }
    	}
    	return true;
    }    
    
	/**
	 * The methods have empty default bodies, so a caller overrides only the ones it needs. In this
	 * class onPositiveButton receives the selection and onNegativeButton always receives null.
	 */
	public static abstract class PopupCallBack<T> {
		public void onPositiveButton(T paramObject) {
		};

		public void onNegativeButton(Object paramObject) {
		};

		public void onButton(Object paramObject, int paramInt) {
		};
	}
	
}
