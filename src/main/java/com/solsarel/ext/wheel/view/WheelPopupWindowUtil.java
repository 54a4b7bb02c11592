/*
 * Shows bottom-anchored wheel pickers in one reusable PopupWindow. The pickers cover hour and
 * minute, full date and time, date alone, a single string list, and two- or three-level linked
 * region lists. Each show method inflates a fresh layout into mMenuView and wires change listeners
 * that keep a title TextView in step with the wheels. It then hooks cancel and OK buttons to a
 * PopupCallBack, and both buttons end by calling dismiss. The window appears only when BlurBehind
 * runs the Runnable it is given, and dismiss fades and hides the activity's blur_bg view. A show
 * call made while the popup is open does nothing until dismiss clears isShowing.
 */
package com.solsarel.ext.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsarel.aj.R;
import com.solsarel.ext.wheel.view.adapters.ArrayWheelAdapter;
import com.solsarel.ext.wheel.view.adapters.NumericWheelAdapter;
import com.solsarel.util.BlurBehind;
import com.solsarel.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * The same instance can open successive pickers, because every show method replaces the content
 * view and dismiss resets isShowing.
 */
public class WheelPopupWindowUtil extends PopupWindow {

	/**
	 * Fetched once in the constructor from the activity's system services and reused by every show
	 * method.
	 */
	private LayoutInflater inflater;
	/**
	 * Root of the picker layout inflated by the most recent show call. Each show call overwrites
	 * it, and dismiss and the touch listeners read it.
	 */
	private View mMenuView;

	/**
	 * Host activity. Its window decor view anchors the popup, and its blur_bg view is faded out in
	 * dismiss.
	 */
	private Activity context;

	/**
	 * Set to true at the start of each show method and back to false at the start of dismiss. Show
	 * calls return at once while it is true, and the touch listeners stop consuming events once it
	 * is false.
	 */
	private boolean isShowing = false;

	/**
	 * Every method has an empty body, so callers override only what they need. The class is
	 * abstract without abstract methods, so callers pass a subclass such as an anonymous one. The
	 * cancel buttons in this file always pass null to onNegativeButton.
	 */
	public abstract static class PopupCallBack<T> {

		public void onPositiveButton(T result) {
		}

		public void onNegativeButton(Object result) {
		}

		public void onButton(Object result, int pos) {
		}
	}

	/**
	 * The activity serves as the PopupWindow's context, as the inflater's source and as the anchor
	 * for later showAtLocation calls.
	 */
	public WheelPopupWindowUtil(Activity context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Opens an hour and minute picker preset from datetime. OK reports the chosen time through
	 * onPositiveButton, and cancel reports through onNegativeButton.
	 */
	public void showTime(Date datetime, final PopupCallBack<Date> callBack) {
		if (isShowing == false) {
			isShowing = true;
			// A null argument presets the wheels to the current time.
			if (datetime == null) {
				datetime = new Date();
			}
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(datetime);
			// The layout is inflated without a parent and becomes the popup's content view further
			// down.
			mMenuView = inflater.inflate(R.layout.popup_wheel_time, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final WheelView wheelView02 = (WheelView) mMenuView
					.findViewById(R.id.wheelView02);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			// The code treats the item index as the numeric value: setCurrentItem receives the
			// hour directly and getCurrentItem is read back as the hour. "%02d" pads single
			// digits, so 7 shows as 07.
			NumericWheelAdapter adapterHour = new NumericWheelAdapter(context,
					0, 23, "%02d");
			NumericWheelAdapter adapterMin = new NumericWheelAdapter(context, 0, 59, "%02d");
			wheelView01.setViewAdapter(adapterHour);
			// Cyclic, so scrolling past 23 wraps round to 00 rather than stopping.
			wheelView01.setCyclic(true);
			wheelView01.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			wheelView02.setViewAdapter(adapterMin);
			wheelView02.setCyclic(true);
			wheelView02.setCurrentItem(calendar.get(Calendar.MINUTE));
			// Set here because the listeners only fire on later changes, so without this line the
			// title would start empty.
			contentText.setText(String.format("%02d:%02d",
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE)));

			// Reads both wheels instead of using newValue, so one instance can serve both wheels
			// and always shows the full hour and minute pair.
			OnWheelChangedListener onOtherChanged = new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int hour = wheelView01.getCurrentItem();
					int minute = wheelView02.getCurrentItem();
					String selectime = String.format("%02d:%02d", hour, minute);
					contentText.setText(selectime);
				}
			};

			wheelView01.addChangingListener(onOtherChanged);
			wheelView02.addChangingListener(onOtherChanged);

			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The index is the value, as set up by the 0-based adapters above.
					int hour = wheelView01.getCurrentItem();
					int minute = wheelView02.getCurrentItem();
					// The result starts from the moment of the click, so its day, seconds and
					// milliseconds come from the clock. Only the hour and minute come from the
					// wheels, and datetime served only to preset them.
					Date selectime = new Date();
					selectime.setHours(hour);
					selectime.setMinutes(minute);
					if(callBack != null){
						callBack.onPositiveButton(selectime);
					}
					dismiss();
				}
			});

			// The same window setup repeats in every show method: full width, height wrapped to
			// the layout, and a bottom slide animation style.
			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// A focusable PopupWindow takes input focus, so key events such as back go to the
			// popup rather than to the activity.
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			// Transparent, so only the inflated layout is visible while the window still has a
			// background drawable.
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// Dismisses on a tap released above the wheel area of the layout.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					// After dismiss has cleared the flag, events are no longer consumed.
					if (isShowing == false) {
						return false;
					}
					// getTop is the container's offset within its parent and is compared with the
					// touch y in the touched view's coordinates. For example, with a top of 120
					// pixels, a release at y 80 dismisses and one at y 200 does not.
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					// Only the release is checked, so pressing and dragging do not close the popup
					// by themselves.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					// While showing, every event that reaches this listener is reported as
					// handled.
					return consume;
				}
			});
			// showAtLocation runs only when BlurBehind invokes this Runnable, which is handed the
			// blur_bg view as well. Bottom gravity with zero offsets pins the popup to the bottom
			// centre of the decor view.
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}, context.findViewById(R.id.blur_bg));
		}
	}

	/**
	 * Clears isShowing, fades the activity's blur_bg out, and closes the popup without waiting for
	 * the fade to finish.
	 */
	@Override
	public void dismiss() {
		isShowing = false;
		try {
			// Uses the context of the current mMenuView. Any exception while starting the fade,
			// including when nothing has been inflated yet, is handled by the catch block below.
			Animation animationA = AnimationUtils.loadAnimation(
					mMenuView.getContext(), R.anim.window_alpha_out);
			animationA.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs after the fade ends, so blur_bg stops covering the activity once it is
					// invisible.
					context.findViewById(R.id.blur_bg).setVisibility(View.GONE);
				}
			});
			context.findViewById(R.id.blur_bg).startAnimation(animationA);
		} catch (Exception ex) {
			super.dismiss();
		}
		// Closes the window right away, so the popup disappears while blur_bg is still fading.
		super.dismiss();
	}

	/**
	 * Opens a five-wheel picker for year, month, day, hour and minute, preset from datetime or
	 * from the current time when it is null. OK parses the chosen fields into a Date for
	 * onPositiveButton.
	 */
	public void showDateTime(Date datetime, final PopupCallBack<Date> callBack) {
		if (isShowing == false) {
			isShowing = true;
			if (datetime == null) {
				datetime = new Date();
			}
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(datetime);
			mMenuView = inflater.inflate(R.layout.popup_wheel_datetime, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final WheelView wheelView02 = (WheelView) mMenuView
					.findViewById(R.id.wheelView02);
			final WheelView wheelView03 = (WheelView) mMenuView
					.findViewById(R.id.wheelView03);
			final WheelView wheelView04 = (WheelView) mMenuView
					.findViewById(R.id.wheelView04);
			final WheelView wheelView05 = (WheelView) mMenuView
					.findViewById(R.id.wheelView05);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			// Covers years 1900 to 2200, so index equals year minus 1900; for example, 1950 sits
			// at index 50. Not cyclic, so 2200 does not wrap back to 1900.
			NumericWheelAdapter adapterYear = new NumericWheelAdapter(context,
					1900, 2200, "%d年");
			wheelView01.setViewAdapter(adapterYear);
			wheelView01.setCyclic(false);
			wheelView01.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);

			// The shown months run 1 to 12, while Calendar.MONTH is 0-based, so MONTH serves
			// directly as the index and index plus 1 is the shown month.
			NumericWheelAdapter adapterMonth = new NumericWheelAdapter(context,
					1, 12, "%02d月");
			wheelView02.setViewAdapter(adapterMonth);
			wheelView02.setCyclic(true);
			wheelView02.setCurrentItem(calendar.get(Calendar.MONTH));

			// Sized to the preset month's real length, for example 30 items for a 30-day month.
			// Day d sits at index d minus 1.
			final NumericWheelAdapter adapterDay = new NumericWheelAdapter(
					context, 1, calendar.getActualMaximum(Calendar.DATE), "%02d日");
			wheelView03.setViewAdapter(adapterDay);
			wheelView03.setCyclic(true);
			wheelView03.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

			NumericWheelAdapter adapterHour = new NumericWheelAdapter(context,
					0, 23, "%02d");
			wheelView04.setViewAdapter(adapterHour);
			wheelView04.setCyclic(true);
			wheelView04.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			NumericWheelAdapter adapterMinute = new NumericWheelAdapter(
					context, 0, 59, "%02d");
			wheelView05.setViewAdapter(adapterMinute);
			wheelView05.setCyclic(true);
			wheelView05.setCurrentItem(calendar.get(Calendar.MINUTE));
			// MONTH is shifted by 1 so the title shows the month as the wheel does; month index 2
			// appears as 03.
			contentText.setText(String.format("%d-%02d-%02d %02d:%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE)));

			// Attached to the year and month wheels only, because only those can change how many
			// days the month has.
			OnWheelChangedListener onYearMonthChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// Each value is rebuilt from its wheel with the same offsets used when
					// presetting: plus 1900 for the year and plus 1 for the month and day.
					int year = wheelView01.getCurrentItem() + 1900;
					int month = wheelView02.getCurrentItem() + 1;
					int day = wheelView03.getCurrentItem() + 1;
					int hour = wheelView04.getCurrentItem();
					int minute = wheelView05.getCurrentItem();
					String selectime = String.format("%d-%02d-%02d %02d:%02d",
							year, month, day, hour, minute);
					contentText.setText(selectime);
					// The day is reset to 1 before the year and month are set. Calendar is lenient
					// by default, so if the day were still 31, setting a 30-day month would roll
					// into the following month, and getActualMaximum would then report that
					// month's length.
					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month - 1);
					// A fresh adapter replaces the day wheel's, sized to the newly chosen month,
					// such as 28 or 29 items for February depending on the year.
					wheelView03.setViewAdapter(new NumericWheelAdapter(context,
							1, calendar.getActualMaximum(Calendar.DATE), "%02d日"));
				}
			};
			// Day, hour and minute changes only refresh the title, because they do not alter the
			// month length.
			OnWheelChangedListener onOtherChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int year = wheelView01.getCurrentItem() + 1900;
					int month = wheelView02.getCurrentItem() + 1;
					int day = wheelView03.getCurrentItem() + 1;
					int hour = wheelView04.getCurrentItem();
					int minute = wheelView05.getCurrentItem();
					String selectime = String.format("%d-%02d-%02d %02d:%02d",
							year, month, day, hour, minute);
					contentText.setText(selectime);
				}
			};
			
			wheelView01.addChangingListener(onYearMonthChanged);
			wheelView02.addChangingListener(onYearMonthChanged);
			wheelView03.addChangingListener(onOtherChanged);
			wheelView04.addChangingListener(onOtherChanged);
			wheelView05.addChangingListener(onOtherChanged);
			
			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int year = wheelView01.getCurrentItem() + 1900 ;
					int month = wheelView02.getCurrentItem() + 1;
					int day = wheelView03.getCurrentItem() + 1;
					int hour = wheelView04.getCurrentItem();
					int minute = wheelView05.getCurrentItem();
					// The string is built without zero padding; month 3, day 5, hour 7 and minute
					// 9 give "-3-5 7:9". It is handed to DateUtil.formatToDate with the yyyy-MM-dd
					// HH:mm pattern, and whatever that returns goes to the callback.
					Date date = DateUtil.formatToDate("yyyy-MM-dd HH:mm",
							year + "-" + month + "-" + day + " " + hour + ":" + minute);
					if(callBack != null){
						callBack.onPositiveButton(date);
					}
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					if (isShowing == false) {
						return false;
					}
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return consume;
				}
			});
			// Unlike the other show methods, this Runnable also makes blur_bg visible and starts
			// the window_alpha_in fade right after showing the popup.
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					ImageView imageView = (ImageView) context
							.findViewById(R.id.blur_bg);
					imageView.setVisibility(View.VISIBLE);
					Animation animationA = AnimationUtils.loadAnimation(context,
							R.anim.window_alpha_in);
					imageView.startAnimation(animationA);
				}
			}, context.findViewById(R.id.blur_bg));
		}

	}

	/**
	 * Opens a three-wheel year, month and day picker, using the same offsets and month-length
	 * refresh as showDateTime but without time fields.
	 */
	public void showDate(Date datetime, final PopupCallBack<Date> callBack) {
		if (isShowing == false) {
			isShowing = true;
			if (datetime == null) {
				datetime = new Date();
			}
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(datetime);
			mMenuView = inflater.inflate(R.layout.popup_wheel_date, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final WheelView wheelView02 = (WheelView) mMenuView
					.findViewById(R.id.wheelView02);
			final WheelView wheelView03 = (WheelView) mMenuView
					.findViewById(R.id.wheelView03);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			NumericWheelAdapter adapterYear = new NumericWheelAdapter(context,
					1900, 2200, "%d年");
			wheelView01.setViewAdapter(adapterYear);
			wheelView01.setCyclic(false);
			wheelView01.setCurrentItem(calendar.get(Calendar.YEAR) - 1900);

			NumericWheelAdapter adapterMonth = new NumericWheelAdapter(context,
					1, 12, "%02d月");
			wheelView02.setViewAdapter(adapterMonth);
			wheelView02.setCyclic(true);
			wheelView02.setCurrentItem(calendar.get(Calendar.MONTH));

			final NumericWheelAdapter adapterDay = new NumericWheelAdapter(
					context, 1, calendar.getActualMaximum(Calendar.DATE), "%02d日");
			wheelView03.setViewAdapter(adapterDay);
			wheelView03.setCyclic(true);
			wheelView03.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

			// The initial title uses the same shifts as the wheels: MONTH plus 1, with the day of
			// the month taken as is.
			contentText.setText(String.format("%d-%02d-%02d",
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DATE)));

			// Year or month changes resize the day wheel, with the same reset of the day to 1
			// first, for the reason given in showDateTime.
			OnWheelChangedListener onYearMonthChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int year = wheelView01.getCurrentItem() + 1900;
					int month = wheelView02.getCurrentItem() + 1;
					int day = wheelView03.getCurrentItem() + 1;
					String selectime = String.format("%d-%02d-%02d", year,
							month, day);
					contentText.setText(selectime);

					calendar.set(Calendar.DAY_OF_MONTH, 1);
					calendar.set(Calendar.YEAR, year);
					calendar.set(Calendar.MONTH, month - 1);
					wheelView03.setViewAdapter(new NumericWheelAdapter(context,
							1, calendar.getActualMaximum(Calendar.DATE), "%02d日"));
				}
			};
			// Day changes only rewrite the title.
			OnWheelChangedListener onOtherChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int year = wheelView01.getCurrentItem() + 1900;					
					int month = wheelView02.getCurrentItem() + 1;					
					int day = wheelView03.getCurrentItem() + 1;
					String selectime = String.format("%d-%02d-%02d", year,
							month, day);
					contentText.setText(selectime);
				}
			};
			wheelView01.addChangingListener(onYearMonthChanged);
			wheelView02.addChangingListener(onYearMonthChanged);
			wheelView03.addChangingListener(onOtherChanged);
			
			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int year = wheelView01.getCurrentItem() + 1900;
					int month = wheelView02.getCurrentItem() + 1;
					int day = wheelView03.getCurrentItem() + 1;
					// Built without padding, for example "-3-5" for month 3, day 5. The pattern
					// and string go to DateUtil.formatToDate, and its result is passed on.
					Date date = DateUtil.formatToDate("yyyy-MM-dd", year + "-" + month + "-" + day);
					if(callBack != null){
						callBack.onPositiveButton(date);
					}
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// Same tap-above-container dismissal as the other pickers.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					if (isShowing == false) {
						return false;
					}
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return consume;
				}
			});
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}, context.findViewById(R.id.blur_bg));
		}

	}

	/**
	 * Opens a single wheel over array and preselects the entry equal to data. OK reports the
	 * chosen string.
	 */
	public void showOneData(String data, final String[] array,
			final PopupCallBack<String> callBack) {
		if (isShowing == false) {
			isShowing = true;
			// Defaults to the middle entry: 5 items give index 2, and 4 items also give 2. The
			// array must be non-empty, because array[selectIndex] is read below.
			int selectIndex = array.length / 2;
			// The first entry equal to data wins. Null, empty or unmatched data keeps the middle
			// default. The entries are compared with array[i].equals, so they must be non-null
			// when data is given.
			if(data != null && !data.equals("")){
				for(int i = 0; i < array.length;i++){
					if(array[i].equals(data)){
						selectIndex = i;
						break;
					}
				}
			}
			mMenuView = inflater.inflate(R.layout.popup_wheel_one, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			ArrayWheelAdapter adapterData = new ArrayWheelAdapter<String>(
					context, array);
			wheelView01.setViewAdapter(adapterData);
			// Not cyclic, so the list stops at its first and last entries.
			wheelView01.setCyclic(false);
			wheelView01.setCurrentItem(selectIndex);
			contentText.setText(array[selectIndex]);

			// The wheel index maps straight into array, which the adapter was built from.
			OnWheelChangedListener onDataChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int index = wheelView01.getCurrentItem();
					String selectData = array[index];
					contentText.setText(selectData);					
				}
			};
			wheelView01.addChangingListener(onDataChanged);

			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = wheelView01.getCurrentItem();
					// The reported result is the array entry itself, not its index.
					String area = array[index];
					if(callBack != null){
						callBack.onPositiveButton(area);
					}
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// Same tap-above-container dismissal as the other pickers.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					if (isShowing == false) {
						return false;
					}
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return consume;
				}
			});
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}, context.findViewById(R.id.blur_bg));
		}
	}

	/**
	 * Opens three linked wheels for province, city and district, preset from currentArea. OK
	 * reports the title text, which joins the chosen names with hyphens.
	 */
	public void showArea(
			String[] currentArea,
			final String[] mProvinceDatas , 
			final Map<String, String[]> mCitisDatasMap, 
			final Map<String, String[]> mDistrictDatasMap, 
			final PopupCallBack<String> callBack) {
		if (isShowing == false) {
			isShowing = true;
			String mCurrentProviceName = null;
			String mCurrentCityName = null;
			String mCurrentDistrictName = null;
			// Read by position: element 0 is the province, 1 the city and 2 the district. Elements
			// past the third are ignored, and a shorter array leaves the remaining names null.
			if(currentArea != null){
				for(int i = 0 ;i< currentArea.length ; i++){
					switch(i){
						case 0:
							mCurrentProviceName = currentArea[0];
							break;
						case 1:
							mCurrentCityName = currentArea[1];
							break;
						case 2:
							mCurrentDistrictName = currentArea[2];
							break;
					}
				}
			}
			
			// Reuses the date layout, which supplies the three wheel ids and the title used below.
			mMenuView = inflater.inflate(R.layout.popup_wheel_date, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final WheelView wheelView02 = (WheelView) mMenuView
					.findViewById(R.id.wheelView02);
			final WheelView wheelView03 = (WheelView) mMenuView
					.findViewById(R.id.wheelView03);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			ArrayWheelAdapter adapterProvince = new ArrayWheelAdapter<String>(
					context, mProvinceDatas);
			wheelView01.setViewAdapter(adapterProvince);
			wheelView01.setCyclic(false);
			// The title shows the given name even if the list does not contain it. When there is
			// no match, no setCurrentItem call is made.
			if(mCurrentProviceName != null){
				contentText.setText(mCurrentProviceName);					
				for(int i = 0; i < mProvinceDatas.length; i++){
					if(mCurrentProviceName.equals(mProvinceDatas[i])){
						wheelView01.setCurrentItem(i);
						break;
					}
				}
			}else{
				wheelView01.setCurrentItem(0);
			}
			
			int pCurrent = wheelView01.getCurrentItem();
			// Cities are looked up by province name, so mCitisDatasMap needs an entry for each
			// province. When a city name is given, cities.length is read below.
			String[] cities = mCitisDatasMap.get(mProvinceDatas[pCurrent]);
			ArrayWheelAdapter adapterCity = new ArrayWheelAdapter<String>(
					context, cities);
			wheelView02.setViewAdapter(adapterCity);
			wheelView02.setCyclic(false);
			if(mCurrentCityName != null){
				// The title text is the raw concatenation, so a null province name would appear as
				// the text "null".
				contentText.setText(mCurrentProviceName + "-" + mCurrentCityName);
				for(int i = 0; i< cities.length; i++){
					if(mCurrentCityName.equals(cities[i])){
						wheelView02.setCurrentItem(i);
						break;
					}
				}
			}else{
				wheelView02.setCurrentItem(0);
			}
			
			int cCurrent = wheelView02.getCurrentItem();
			// Districts are looked up by city name, using the city array of the selected province
			// at the selected city index.
			String[] areas = mDistrictDatasMap.get(mCitisDatasMap.get(mProvinceDatas[pCurrent])[cCurrent]);
			ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter<String>(context, areas);
			wheelView03.setViewAdapter(adapterDistrict);
			wheelView03.setCyclic(false);
			if(mCurrentDistrictName != null){
				contentText.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);
				for(int i = 0; i< areas.length; i++){
					if(mCurrentDistrictName.equals(areas[i])){
						wheelView03.setCurrentItem(i);
						break;
					}
				}
			}else{
				wheelView03.setCurrentItem(0);
			}

			// When the province changes, the city list is rebuilt with its first entry selected.
			// The district list is then rebuilt for that city, again starting at the first entry.
			OnWheelChangedListener onProvinceChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int pCurrent = wheelView01.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String[] cities = mCitisDatasMap.get(mCurrentProviceName);
					ArrayWheelAdapter adapterCity = new ArrayWheelAdapter<String>(
							context, cities);
					wheelView02.setViewAdapter(adapterCity);
					wheelView02.setCurrentItem(0);
					
					int cCurrent = wheelView02.getCurrentItem();
					String mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
					String[] areas = mDistrictDatasMap.get(mCurrentCityName);
					ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter<String>(context, areas);
					wheelView03.setViewAdapter(adapterDistrict);
					wheelView03.setCurrentItem(0);
					
					// "---" is matched literally. For a province it clears the title, so OK would
					// then report an empty string.
					if("---".equals(mCurrentProviceName)){
						contentText.setText("");
					}else{
						contentText.setText(mCurrentProviceName);
					}
				}
			};
			
			// When the city changes, only the district wheel is rebuilt and reset to its first
			// entry. The title shows just the province when the city is "---".
			OnWheelChangedListener onCityChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {					
					int pCurrent = wheelView01.getCurrentItem();
					int cCurrent = wheelView02.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
					
					String[] areas = mDistrictDatasMap.get(mCurrentCityName);
					ArrayWheelAdapter adapterDistrict = new ArrayWheelAdapter<String>(context, areas);
					wheelView03.setViewAdapter(adapterDistrict);
					wheelView03.setCurrentItem(0);
					
					if("---".equals(mCurrentCityName)){
						contentText.setText(mCurrentProviceName);
					}else{
						contentText.setText(mCurrentProviceName + "-" + mCurrentCityName);					
					}
				}
			};
			
			// newValue is the district wheel's new index and is used directly into the current
			// city's district array.
			OnWheelChangedListener onAreaChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int pCurrent = wheelView01.getCurrentItem();
					int cCurrent = wheelView02.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
					String mCurrentDistrictName = mDistrictDatasMap.get(mCurrentCityName)[newValue];		
					
					// A "---" district is left out, so the title stops at province and city.
					if("---".equals(mCurrentDistrictName)){
						contentText.setText(mCurrentProviceName + "-" + mCurrentCityName);
					}else{
						contentText.setText(mCurrentProviceName + "-" + mCurrentCityName + "-" + mCurrentDistrictName);					
					}
				}
			};			
			
			wheelView01.addChangingListener(onProvinceChanged);
			wheelView02.addChangingListener(onCityChanged);
			wheelView03.addChangingListener(onAreaChanged);

			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						// The caller receives the display string shown in the title, not indices.
						// Before any wheel moves, that string is the currentArea names as given.
						callBack.onPositiveButton(contentText.getText().toString());
					}
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// Same tap-above-container dismissal as the other pickers.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					if (isShowing == false) {
						return false;
					}
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return consume;
				}
			});
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}, context.findViewById(R.id.blur_bg));
		}
	}

	/**
	 * A two-level variant for province and city without districts. OK again reports the title
	 * text.
	 */
	public void showArea(
			String[] currentArea,
			final String[] mProvinceDatas , 
			final Map<String, String[]> mCitisDatasMap, 
			final PopupCallBack<String> callBack) {
		if (isShowing == false) {
			isShowing = true;
			String mCurrentProviceName = null;
			String mCurrentCityName = null;
			// Read by position: element 0 is the province and 1 the city. Any further elements are
			// ignored.
			if(currentArea != null){
				for(int i = 0 ;i< currentArea.length ; i++){
					switch(i){
						case 0:
							mCurrentProviceName = currentArea[0];
							break;
						case 1:
							mCurrentCityName = currentArea[1];
							break;
					}
				}
			}
			
			// Reuses the time layout, which supplies the two wheel ids and the title used here.
			mMenuView = inflater.inflate(R.layout.popup_wheel_time, null);
			final WheelView wheelView01 = (WheelView) mMenuView
					.findViewById(R.id.wheelView01);
			final WheelView wheelView02 = (WheelView) mMenuView
					.findViewById(R.id.wheelView02);
			final TextView contentText = (TextView) mMenuView
					.findViewById(R.id.text_title);

			ArrayWheelAdapter adapterProvince = new ArrayWheelAdapter<String>(
					context, mProvinceDatas);
			wheelView01.setViewAdapter(adapterProvince);
			wheelView01.setCyclic(false);
			if(mCurrentProviceName != null){
				contentText.setText(mCurrentProviceName);					
				for(int i = 0; i < mProvinceDatas.length; i++){
					if(mCurrentProviceName.equals(mProvinceDatas[i])){
						wheelView01.setCurrentItem(i);
						break;
					}
				}
			}else{
				wheelView01.setCurrentItem(0);
			}
			
			int pCurrent = wheelView01.getCurrentItem();
			// mCitisDatasMap needs an entry for the selected province, because cities feeds the
			// adapter and, when a city name is given, the search loop.
			String[] cities = mCitisDatasMap.get(mProvinceDatas[pCurrent]);
			ArrayWheelAdapter adapterCity = new ArrayWheelAdapter<String>(
					context, cities);
			wheelView02.setViewAdapter(adapterCity);
			wheelView02.setCyclic(false);
			if(mCurrentCityName != null){
				contentText.setText(mCurrentProviceName + "-" + mCurrentCityName);
				for(int i = 0; i< cities.length; i++){
					if(mCurrentCityName.equals(cities[i])){
						wheelView02.setCurrentItem(i);
						break;
					}
				}
			}else{
				wheelView02.setCurrentItem(0);
			}

			// Rebuilds the city list for the new province and selects its first entry. The title
			// is cleared for a "---" province.
			OnWheelChangedListener onProvinceChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					int pCurrent = wheelView01.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String[] cities = mCitisDatasMap.get(mCurrentProviceName);
					ArrayWheelAdapter adapterCity = new ArrayWheelAdapter<String>(
							context, cities);
					wheelView02.setViewAdapter(adapterCity);
					wheelView02.setCurrentItem(0);
					
					if("---".equals(mCurrentProviceName)){
						contentText.setText("");
					}else{
						contentText.setText(mCurrentProviceName);
					}
				}
			};
			
			// Omits a "---" city from the title, leaving just the province.
			OnWheelChangedListener onCityChanged = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {					
					int pCurrent = wheelView01.getCurrentItem();
					int cCurrent = wheelView02.getCurrentItem();
					String mCurrentProviceName = mProvinceDatas[pCurrent];
					String mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cCurrent];
					
					if("---".equals(mCurrentCityName)){
						contentText.setText(mCurrentProviceName);
					}else{
						contentText.setText(mCurrentProviceName + "-" + mCurrentCityName);					
					}
				}
			};

			wheelView01.addChangingListener(onProvinceChanged);
			wheelView02.addChangingListener(onCityChanged);
			
			TextView btn_cancel = (TextView) mMenuView.findViewById(R.id.bt_cancel);
			btn_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onNegativeButton(null);
					}
					dismiss();
				}
			});
			TextView btn_ok = (TextView) mMenuView.findViewById(R.id.bt_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(callBack != null){
						callBack.onPositiveButton(contentText.getText().toString());
					}
					dismiss();
				}
			});

			this.setContentView(mMenuView);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setAnimationStyle(R.style.WheelAnimBottom);
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			this.setBackgroundDrawable(dw);
			// Same tap-above-container dismissal as the other pickers.
			mMenuView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean consume = true;
					if (isShowing == false) {
						return false;
					}
					int height = mMenuView.findViewById(R.id.wheel_container)
							.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < height) {
							dismiss();
						}
					}
					return consume;
				}
			});
			BlurBehind blurBehind = BlurBehind.getInstance();
			blurBehind.execute(context, new Runnable() {
				@Override
				public void run() {
					showAtLocation(
							context.getWindow().getDecorView(),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
							0);
				}
			}, context.findViewById(R.id.blur_bg));
		}
	}
	
	/**
	 * Returns true for null, for the empty string, and for strings made only of space, tab,
	 * carriage return or line feed; "\t \n" gives true and " a" gives false.
	 */
	public static boolean isEmpty(String input) {
		if (input == null || "".equals(input))
			return true;

		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Only these four characters count as blank. Any other character, including other
			// whitespace such as a form feed, makes the input non-empty.
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}
}
