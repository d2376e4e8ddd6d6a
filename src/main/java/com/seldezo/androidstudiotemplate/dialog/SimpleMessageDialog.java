/*
 * Shows a full-screen, untitled dialog with a transparent window background, and closes it by
 * itself 3000 ms after it is created. The host activity must implement ModalDialogListener, which
 * onAttach checks. The host is sent setShowingModalDialog(false) in two cases: when the timer
 * fires, or when the user cancels. onDestroyView and onCancel both remove the pending runnable, so
 * the timer cannot act on a dialog that is already gone.
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;

public class SimpleMessageDialog extends DialogFragment {

    @SuppressWarnings("unused")
    private static final String TAG = "SimpleMessageDialog";
    /**
     * Host activity cast in onAttach. Both the auto-close runnable and onCancel call it.
     */
    private ModalDialogListener mListener;
    private String mMessage;

    /**
     * Delay in milliseconds before the auto-close runnable runs: 3000 ms is 3 seconds.
     */
    private static final int AUTO_CLOSE_DELAY = 3000;
    private static final int TYPE = 6;
    private Dialog mDialog;
    private Handler mHandler;
    private Runnable mAutoCloseRunnable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any failure of the cast is turned into a ClassCastException whose message names the
        // activity.
        try {
            mListener = (ModalDialogListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement ModalDialogListener");
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_ModalDialog);
        mDialog = new Dialog(getActivity());
        //no header
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //set layout
        mDialog.setContentView(R.layout.dialog_alert_card_pw_req);
        // A transparent window background leaves only the layout's own drawing visible; the next
        // line stretches the window to fill the screen.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // 一定時間後に自動で閉じる
        mHandler = new Handler();
        // The Handler binds to the looper of the thread that calls onCreateDialog. The runnable is
        // kept in a field so that onDestroyView and onCancel can remove it.
        mHandler.postDelayed(mAutoCloseRunnable = new Runnable() {

            public void run() {
                // The host's flag is cleared before the dialog is dismissed.
                mListener.setShowingModalDialog(false);
                mDialog.dismiss();
            }
        }, AUTO_CLOSE_DELAY);

        return mDialog;
    }


    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoCloseRunnable);
        }
        super.onDestroyView();
    }


    public void setMessage(String message) {
        mMessage = message;
    }


    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        // The callback is removed here as well, so a cancelled dialog does not receive a second
        // dismiss and a second notification when the delay ends.
        if (mHandler != null) {
            mHandler.removeCallbacks(mAutoCloseRunnable);
        }
        if (mListener != null) {
            mListener.setShowingModalDialog(false);
        }
    }
}
