/*
 * A modal date dialog built around a DateDrumPicker. Before showing it, the caller sets the
 * starting date, optional year limits and the two listeners. Each drum move updates a pending
 * selection, while the confirmed date changes only when the positive button is accepted. An
 * optional check listener can reject the selection, which opens a fresh dialog at the last
 * confirmed date. Months are one-based throughout this class.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.quanovo.libv2.view.DateDrumPicker;

import java.util.Calendar;
import java.util.Date;

public class DateDrumPickerDialog extends DialogFragment {

    private Dialog mDialog = null;
    /**
     * The confirmed date, which goes to both callbacks; the month runs 1 to 12, and all three
     * fields stay 0 until a setter runs.
     */
    private int mYear, mMonth, mDay;
    /**
     * The date currently shown on the drums, which becomes the confirmed date only through the
     * positive button.
     */
    private int mSelectYear, mSelectMonth, mSelectDay;
    /**
     * A value of 0 or below means no limit, and the picker's own range is used.
     */
    private int mMinYear, mMaxYear;

    private OnClickListener onClickListener = null;
    private OnCheckFailedListener onCheckFailedListener = null;

    /**
     * The positive callback receives the newly confirmed date, and the negative callback receives
     * the date that was confirmed before the dialog opened.
     */
    public interface OnClickListener {
        void onPositiveButtonClick(int y, int m, int d, Date date);
        void onNegativeButtonClick(int y, int m, int d, Date date);
    }

    /**
     * Return true to reject the selected date.
     */
    public interface OnCheckFailedListener {
        boolean OnCheckFailed(int y, int m, int d, Date date);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(getActivity());

        ViewGroup viewGroup = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_date_drum_picker, null);
        aBuilder.setView(viewGroup);

        aBuilder.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                boolean ret = false;
                if (onCheckFailedListener != null) {
                    ret = onCheckFailedListener.OnCheckFailed(mSelectYear, mSelectMonth, mSelectDay, yyyymmddToDate(mSelectYear, mSelectMonth, mSelectDay));
                }

                // A true result rejects the selection: a new dialog opens at the unchanged
                // confirmed date with the same listeners, and no click callback fires.
                if(ret) {
                    DateDrumPickerDialog newFragment = new DateDrumPickerDialog();
                    newFragment.setDate(mYear, mMonth, mDay);
                    newFragment.setOnClickListener(onClickListener);
                    newFragment.setOnCheckFailedListener(onCheckFailedListener);
                    newFragment.show(getActivity().getSupportFragmentManager(), null);
                } else {
                    // This is the only place where the pending selection becomes the confirmed
                    // date.
                    mYear = mSelectYear;
                    mMonth = mSelectMonth;
                    mDay = mSelectDay;

                    if (onClickListener != null) {
                        onClickListener.onPositiveButtonClick(mYear, mMonth, mDay, yyyymmddToDate(mYear, mMonth, mDay));
                    }
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });
        // Cancel keeps the confirmed date, so a caller that never confirmed receives whatever
        // setDate stored.
        aBuilder.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (onClickListener != null) {
                    onClickListener.onNegativeButtonClick(mYear, mMonth, mDay, yyyymmddToDate(mYear, mMonth, mDay));
                }
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        DateDrumPicker picker = (DateDrumPicker)viewGroup.findViewById(R.id.dialog_date_drum_picker);

        // The limits are applied before init() and the date after it, matching the order the
        // picker is set up in here.
        if (mMinYear > 0) {
            picker.setMinYear(mMinYear);
        }
        if (mMaxYear > 0) {
            picker.setMaxYear(mMaxYear);
        }

        picker.setTextFontSize(32);
        picker.init();
        picker.setYear(mYear);
        picker.setMonth(mMonth);
        picker.setDay(mDay);

        picker.setOnDateChangedListener(new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Called with the shown date once the picker is shown, then on every move of a
                // drum, so confirming without a change passes the shown date.
                mSelectYear = year;
                mSelectMonth = monthOfYear;
                mSelectDay = dayOfMonth;
            }
        });

        mDialog = (Dialog)aBuilder.create();

        // A ColorDrawable with color 0 is fully transparent, so only the inflated layout shows
        // instead of the default dialog frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Both the dialog and the fragment are made non-cancelable, so the back key or a tap
        // outside does not close the dialog; only its buttons do.
        mDialog.setCancelable(false);
        setCancelable(false);

        mDialog.show();

        return mDialog;
    }


    /**
     * Calendar months are zero-based, so a Calendar MONTH of 2 is stored as mMonth 3; a null date
     * leaves the previous values unchanged.
     */
    public void setDate(Date date) {
        if(date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH) + 1;
            mDay = cal.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * m is expected to be one-based, because yyyymmddToDate subtracts 1 from it.
     */
    public void setDate(int y, int m, int d) {
        mYear = y;
        mMonth = m;
        mDay = d;
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public void setOnCheckFailedListener(OnCheckFailedListener onCheckFailedListener) {
        this.onCheckFailedListener = onCheckFailedListener;
    }


    // Date(int, int, int) takes the year as an offset from 1900 and a zero-based month
    private Date yyyymmddToDate(int y, int m, int d) {
        return new Date(y - 1900, (m - 1), d);
    }


    /**
     * Replaces the dialog the buttons dismiss; onCreateDialog overwrites it with the dialog it
     * builds.
     */
    public void setmDialog(Dialog mDialog) {
        this.mDialog = mDialog;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }

    /**
     * These setters seed the pending selection; drum moves overwrite it.
     */
    public void setmSelectYear(int mSelectYear) {
        this.mSelectYear = mSelectYear;
    }

    public void setmSelectMonth(int mSelectMonth) {
        this.mSelectMonth = mSelectMonth;
    }

    public void setmSelectDay(int mSelectDay) {
        this.mSelectDay = mSelectDay;
    }

    public void setMinYear(int minYear) {
        this.mMinYear = minYear;
    }

    public void setMaxYear(int maxYear) {
        this.mMaxYear = maxYear;
    }
}
