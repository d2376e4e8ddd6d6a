package com.quanovo.libv2.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A drum (wheel) picker with one column per setDataList call, side by side. Each column is a
 * NumberPicker showing the list's strings; a position is an index into that column's list, and
 * the first entry is whatever the caller put first (some callers put a title there).
 *
 * Usage: setTextFontSize, setDataList for each column, creat, then setChoice and
 * setOnChoiceChangedListener.
 */
public class ChoicesDrumPicker extends LinearLayout {

	public interface onChoiceChangedListener {
		/**
		 * values and positions hold the shown string and its index for every column.
		 */
		void onSelectChanged(String[] values, int[] positions);
	}

	/**
	 * One list per column, in the order of the setDataList calls. creat keeps them, so calling
	 * creat again rebuilds the same columns plus any added since.
	 */
	private final List<List<String>> mDataLists = new ArrayList<List<String>>();
	private final List<NumberPicker> mPickers = new ArrayList<NumberPicker>();
	/**
	 * In sp. It applies only from API 29, where NumberPicker.setTextSize exists; older devices
	 * keep the default size.
	 */
	private int mTextFontSize = 14;
	private onChoiceChangedListener mListener;

	public ChoicesDrumPicker(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public ChoicesDrumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Text size of the columns in sp; used by creat().
	 */
	public void setTextFontSize(int size) {
		this.mTextFontSize = size;
	}

	/**
	 * Adds a column. The list is copied, so the caller may reuse it for the next column.
	 */
	public void setDataList(List<String> dataList) {
		mDataLists.add(new ArrayList<String>(dataList));
	}

	/**
	 * Builds the columns from the lists given so far, each at position 0. Once the picker is
	 * shown it reports where its columns stand to the listener, and after that every change.
	 */
	public void creat() {
		// Clearing first lets creat run again without doubling the columns.
		removeAllViews();
		mPickers.clear();
		for (List<String> dataList : mDataLists) {
			// An empty list gives a column with one blank row.
			String[] values = dataList.isEmpty() ? new String[] { "" } : dataList.toArray(new String[0]);
			NumberPicker picker = new NumberPicker(getContext());
			picker.setMinValue(0);
			// setDisplayedValues needs at least max - min + 1 strings, and values.length - 1 as
			// the maximum gives exactly that.
			picker.setMaxValue(values.length - 1);
			picker.setDisplayedValues(values);
			// setMaxValue turns wrapping back on for long lists, so this comes after it.
			picker.setWrapSelectorWheel(false);
			// Rows are chosen by turning the drum, not by typing.
			picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			if (Build.VERSION.SDK_INT >= 29) {
				// applyDimension turns sp into pixels, as setTextSize takes them: 14 sp at a
				// scaled density of 3.0 gives 42 px.
				picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextFontSize,
						getResources().getDisplayMetrics()));
			}
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					notifyChanged();
				}
			});
			// Width 0 with weight 1, so the columns share the width equally.
			addView(picker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			mPickers.add(picker);
		}
		// Runs once the picker is attached, so it reports the positions set after creat().
		post(new Runnable() {
			@Override
			public void run() {
				notifyChanged();
			}
		});
	}

	/**
	 * Turns the column to the position without telling the listener. A position outside the
	 * list goes to the nearest end.
	 */
	public void setChoice(int position, int column) {
		// column must be below the number of columns creat made, or get throws
		// IndexOutOfBoundsException. Called before creat, it always throws.
		mPickers.get(column).setValue(position);
	}

	public void setOnChoiceChangedListener(onChoiceChangedListener listener) {
		this.mListener = listener;
	}

	private void notifyChanged() {
		if (mListener == null) {
			return;
		}
		String[] values = new String[mPickers.size()];
		int[] positions = new int[mPickers.size()];
		for (int i = 0; i < mPickers.size(); i++) {
			NumberPicker picker = mPickers.get(i);
			positions[i] = picker.getValue();
			// Reads the shown string, so a column built from an empty list reports "" at position
			// 0.
			values[i] = picker.getDisplayedValues()[positions[i]];
		}
		mListener.onSelectChanged(values, positions);
	}
}
