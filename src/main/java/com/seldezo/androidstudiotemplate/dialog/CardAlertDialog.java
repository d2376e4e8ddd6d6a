/*
 * Shows a full-screen, undimmed alert with two buttons, whose title and message are supplied from
 * outside, and reports the pressed button to the host activity. The host must implement
 * ModalDialogListener, which onAttach captures. The button handlers and onCancel clear its showing
 * flag, and each button passes a Bundle whose KEY entry says which one was pressed. setTitle and
 * setMessage only store text that onCreateDialog later copies into the views, so they must be
 * called before the dialog is created; text that was never set shows as "".
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;

public class CardAlertDialog extends DialogFragment {

    private static final String TAG = "CardAlertDialog";
    private static final int TYPE = ModalDialogListener.DIALOG_CARD_ALERT_DIALOG;
    private static final int AUTO_CLOSE_DELAY = 3000;
    public static final String KEY = "key";
    public static final String KEY_1 = "key_1";
    public static final String KEY_2 = "key_2";

    private Dialog mDialog;
    private ModalDialogListener mListener;

    private String mTitleText = "";
    private String mMessageText = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Any cast failure is rethrown as a ClassCastException naming the activity, so a host
            // without the interface fails at attach time instead of on the first click.
            mListener = (ModalDialogListener) activity;
        } catch (Exception e) {
            throw new ClassCastException(activity.toString() + " must implement ModalDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_ModalDialog);

        mDialog = new Dialog(getActivity());
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_alert_common);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT on both axes plus a transparent window background lets the layout draw its
        // own card over the whole screen.
        mDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 背景の暗転を解除
        mDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ((TextView) mDialog.findViewById(R.id.dialog_text_title)).setText(mTitleText);
        ((TextView) mDialog.findViewById(R.id.dialog_text_message)).setText(mMessageText);

        mDialog.findViewById(R.id.dialog_button_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing does not go through onCancel, so each handler clears the showing flag
                // itself before the callback, and the listener sees false while it handles the
                // result.
                mDialog.dismiss();
                Bundle result = new Bundle();
                result.putString(KEY, KEY_1);
                mListener.setShowingModalDialog(false);
                mListener.onModalDialogClick(TYPE, result);
            }
        });

        mDialog.findViewById(R.id.dialog_button_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                Bundle result = new Bundle();
                // Differs from the negative handler only in reporting KEY_2 instead of KEY_1.
                result.putString(KEY, KEY_2);
                mListener.setShowingModalDialog(false);
                mListener.onModalDialogClick(TYPE, result);
            }
        });

        return mDialog;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Guarded because the listener is only assigned in onAttach.
        if (mListener != null) mListener.setShowingModalDialog(false);
    }

    public void setTitle(String text) {
        mTitleText = text;
    }

    public void setMessage(String text) {
        mMessageText = text;
    }
}
