package com.quanovo.libv2.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A date drum picker: year, month and day columns side by side. Months are 1 to 12 (not
 * zero-based as in DatePicker), both in setMonth and in the listener, and the day column follows
 * the length of the chosen month.
 *
 * Usage: setMinYear, setMaxYear, setTextFontSize, init, then setYear, setMonth, setDay and
 * setOnDateChangedListener.
 */
public class DateDrumPicker extends LinearLayout {

	// The same default range as DatePicker.
	private int mMinYear = 1900;
	/**
	 * Both years are read only by init(), so setMinYear and setMaxYear take effect only when
	 * called before it.
	 */
	private int mMaxYear = 2100;
	private int mTextFontSize = 14;
	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private DatePicker.OnDateChangedListener mListener;

	public DateDrumPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public DateDrumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setMinYear(int minYear) {
		this.mMinYear = minYear;
	}

	public void setMaxYear(int maxYear) {
		this.mMaxYear = maxYear;
	}

	/**
	 * Text size of the columns in sp; used by init().
	 */
	public void setTextFontSize(int size) {
		this.mTextFontSize = size;
	}

	/**
	 * Builds the three columns, at the minimum year, January, the 1st. Once the picker is shown it
	 * reports the date to the listener, and after that every change.
	 */
	public void init() {
		removeAllViews();
		// Built in this order because updateDayRange reads the year and month columns, and the
		// columns show left to right in the same order.
		mYearPicker = createPicker(mMinYear, mMaxYear);
		mMonthPicker = createPicker(1, 12);
		// Starts with 31 days; updateDayRange then fits it to the month shown.
		mDayPicker = createPicker(1, 31);
		updateDayRange();
		// Runs once the picker is attached, so it reports the date set after init().
		post(new Runnable() {
			@Override
			public void run() {
				notifyChanged();
			}
		});
	}

	/**
	 * Values outside a column's range go to the nearest end (year 0 becomes the minimum year).
	 */
	public void setYear(int year) {
		mYearPicker.setValue(year);
		// The day range depends on the year too: with February chosen, going from 2024 to 2023
		// turns day 29 into 28.
		updateDayRange();
	}

	public void setMonth(int month) {
		// Call this before setDay. Setting day 31 first and then month 4 clamps the day to 30.
		mMonthPicker.setValue(month);
		updateDayRange();
	}

	public void setDay(int day) {
		// Clamped to the length of the current month, so set the year and month first.
		mDayPicker.setValue(day);
	}

	/**
	 * The listener gets null as its DatePicker, 1-based months, and the date after each change.
	 */
	public void setOnDateChangedListener(DatePicker.OnDateChangedListener listener) {
		this.mListener = listener;
	}

	private NumberPicker createPicker(int min, int max) {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setWrapSelectorWheel(false);
		// Values are chosen by turning the drum, not by typing.
		picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		if (Build.VERSION.SDK_INT >= 29) {
			picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextFontSize,
					getResources().getDisplayMetrics()));
		}
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A day change cannot change the length of the month, so only year and month turns
				// recount it.
				if (picker != mDayPicker) {
					updateDayRange();
				}
				notifyChanged();
			}
		});
		addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * Sets the day column to the length of the chosen month; a later day becomes the month's last.
	 */
	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		// Calendar months are zero-based, hence the - 1. Day 1 is valid in every month, and
		// getActualMaximum then gives 28 to 31, e.g. 29 for February 2024.
		calendar.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1);
		mDayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Set again after setMaxValue, which can turn wrapping back on.
		mDayPicker.setWrapSelectorWheel(false);
	}

	private void notifyChanged() {
		if (mListener != null) {
			// Months are passed 1-based, unlike the DatePicker's own calls of this listener, which
			// pass 0 to 11.
			mListener.onDateChanged(null, mYearPicker.getValue(), mMonthPicker.getValue(), mDayPicker.getValue());
		}
	}
}
