/*
 * Shows an AlertDialog whose title, message, up to three button labels and cancelable flag are
 * kept in the fragment's arguments Bundle and read back in onCreateDialog. Each setter creates
 * that Bundle on first use and then writes its key, so the setters must run before the dialog is
 * built. A button tap is reported to the listener set with setOnClickChoiceDialogListener as a
 * ChoiceAction of POSITIVE, NEUTORAL or NEGATIVE. Cancelling is reported as CANCELABLE to the
 * target fragment instead, which must implement the same interface.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ChoiceDialog extends DialogFragment {


    /**
     * These keys are shared by the setters and onCreateDialog, so a key changed on only one side
     * makes that value silently absent.
     */
    public static final String BUNDLE_TITLE = "bundle_title";
    public static final String BUNDLE_MESSAGE = "bundle_message";
    public static final String BUNDLE_POSITIVE = "bundle_positive";
    public static final String BUNDLE_NEUTRAL = "bundle_neutral";
    public static final String BUNDLE_NEGATIVE = "bundle_negative";
    public static final String BUNDLE_CANCELABLE = "bundle_cancelable";

    /**
     * Holds the code of the chosen outcome. As a non-static inner class it needs an enclosing
     * ChoiceDialog, so it is built only inside this class's callbacks.
     */
    public class ChoiceAction{
        /**
         * Cancelling is not a button, so it gets a value outside the 0 to 2 range used by the
         * buttons.
         */
        public static final int CANCELABLE = -1;
        public static final int POSITIVE = 0;
        public static final int NEUTORAL = 1;
        public static final int NEGATIVE = 2;
        public int action;

        public ChoiceAction(int action) {
            this.action = action;
        }
    }


    /**
     * Kept only as a field, not in the arguments Bundle; while it is null, button taps are
     * ignored.
     */
    private onClickChoiceDialogListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Stays true when no arguments were set, so a dialog without arguments can be cancelled.
        boolean cancelable = true;
        Bundle bundle = getArguments();
        if(bundle != null){
            String title = bundle.getString(BUNDLE_TITLE);
            String message = bundle.getString(BUNDLE_MESSAGE);

            String positive = bundle.getString(BUNDLE_POSITIVE);
            String neutral = bundle.getString(BUNDLE_NEUTRAL);
            String negative = bundle.getString(BUNDLE_NEGATIVE);
            // A missing key defaults to true, matching the default above.
            cancelable = bundle.getBoolean(BUNDLE_CANCELABLE,true);
            if(title != null){
                builder.setTitle(title);
            }
            if(message != null){
                builder.setMessage(message);
            }
            // A button is added only when its label was set, so a null label leaves that button
            // out.
            if(positive != null){
                builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.onClickChoiceDialog(new ChoiceAction(ChoiceAction.POSITIVE));
                        }
                    }
                });
            }
            if(neutral != null){
                builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.onClickChoiceDialog(new ChoiceAction(ChoiceAction.NEUTORAL));
                        }
                    }
                });
            }
            if(negative != null){
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mListener != null){
                            mListener.onClickChoiceDialog(new ChoiceAction(ChoiceAction.NEGATIVE));
                        }
                    }
                });
            }

            builder.setCancelable(cancelable);
        }

        // Cancel goes to the target fragment, not to mListener; a target that does not implement
        // onClickChoiceDialogListener makes the cast throw ClassCastException.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                onClickChoiceDialogListener listener = (onClickChoiceDialogListener) getTargetFragment();
                if(listener != null){
                    listener.onClickChoiceDialog(new ChoiceAction(ChoiceAction.CANCELABLE));
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The flag is applied to the built dialog as well as to the builder, so the value read
        // from the arguments decides whether the dialog can be cancelled.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Reports CANCELABLE in the same way as the builder's cancel listener, through the target
     * fragment cast to the listener interface.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        onClickChoiceDialogListener listener = (onClickChoiceDialogListener) getTargetFragment();
        if(listener != null){
            listener.onClickChoiceDialog(new ChoiceAction(ChoiceAction.CANCELABLE));
        }
    }

    /**
     * Like each setter below, this reuses the existing arguments Bundle or creates and attaches
     * one; storing null leaves the title out of the dialog.
     */
    public void setTitle(String title){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString(BUNDLE_TITLE,title);
            setArguments(bundle);
        }else{
            bundle.putString(BUNDLE_TITLE,title);
        }
    }

    public void setMessage(String message){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString(BUNDLE_MESSAGE,message);
            setArguments(bundle);
        }else{
            bundle.putString(BUNDLE_MESSAGE,message);
        }
    }

    public void setPositive(String positive){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString(BUNDLE_POSITIVE,positive);
            setArguments(bundle);
        }else{
            bundle.putString(BUNDLE_POSITIVE,positive);
        }
    }

    public void setNeutoral(String neutoral){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString(BUNDLE_NEUTRAL,neutoral);
            setArguments(bundle);
        }else{
            bundle.putString(BUNDLE_NEUTRAL,neutoral);
        }
    }

    public void setNegative(String negative){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putString(BUNDLE_NEGATIVE,negative);
            setArguments(bundle);
        }else{
            bundle.putString(BUNDLE_NEGATIVE,negative);
        }
    }

    /**
     * Overrides the DialogFragment method and also stores the flag in the arguments; it is applied
     * to the AlertDialog in onCreateDialog.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        // super records the flag on the fragment itself, while the Bundle copy is the value that
        // onCreateDialog reads.
        super.setCancelable(cancelable);
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
            bundle.putBoolean(BUNDLE_CANCELABLE,cancelable);
            setArguments(bundle);
        }else{
            bundle.putBoolean(BUNDLE_CANCELABLE,cancelable);
        }
    }

    public void setOnClickChoiceDialogListener(onClickChoiceDialogListener listener){
        mListener = listener;
    }

    /**
     * One callback serves all outcomes, and the caller tells them apart by ChoiceAction.action.
     */
    public interface onClickChoiceDialogListener{
        void onClickChoiceDialog(ChoiceAction choiceAction);
    }

}
