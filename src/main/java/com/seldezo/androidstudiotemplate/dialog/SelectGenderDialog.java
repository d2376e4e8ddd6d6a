/*
 * Asks the user to pick men, women or all and sends the choice to the host activity, which must
 * implement ModalDialogListener. The showing flag is set to true when the dialog appears and
 * cleared before each result is delivered, so the host sees false while handling the choice. Each
 * of the three buttons dismisses the dialog and passes a Bundle whose GENDER entry holds
 * GENDER_MEN, GENDER_WOMEN or GENDER_ALL, tagged with DIALOG_SELECT_GENDER.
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
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;

public class SelectGenderDialog extends DialogFragment {

	private static final String TAG = "SelectGenderDialog";
    private static final int TYPE = ModalDialogListener.DIALOG_SELECT_GENDER;
	
	public static final String GENDER = "gender";
	public static final String GENDER_MEN = "men";
    public static final String GENDER_WOMEN = "women";
    public static final String GENDER_ALL = "all";
	
	private Dialog mDialog;
	private ModalDialogListener mListener;	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {  
			// A host without the interface fails here with a ClassCastException naming it. The
			// later handlers use mListener with no null check and rely on this having run.
			mListener = (ModalDialogListener) activity;  
        } catch (Exception e) {  
            throw new ClassCastException(activity.toString() + " must implement ModalDialogListener");  
        }  
	}
	
	@Override  
    public Dialog onCreateDialog(Bundle savedInstanceState) {        
		setStyle(STYLE_NORMAL, R.style.Theme_ModalDialog);
		
		mDialog = new Dialog(getActivity());
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_select_gender);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Set on show instead of at creation, so the flag only turns true once the window
				// is actually visible.
				mListener.setShowingModalDialog(true);
			}
		});
		
		mDialog.findViewById(R.id.dialog_select_gender_button_men).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing does not go through onCancel, so each handler clears the flag itself
				// before reporting.
				mDialog.dismiss();
				
				Bundle result = new Bundle();
				result.putString(GENDER, GENDER_MEN);
				mListener.setShowingModalDialog(false);
				mListener.onModalDialogClick(TYPE, result);
			}
		});
		
		mDialog.findViewById(R.id.dialog_select_gender_button_women).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				
				Bundle result = new Bundle();
				result.putString(GENDER, GENDER_WOMEN);
				mListener.setShowingModalDialog(false);
				mListener.onModalDialogClick(TYPE, result);
			}
		});

        mDialog.findViewById(R.id.dialog_select_gender_button_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                Bundle result = new Bundle();
                result.putString(GENDER, GENDER_ALL);
                mListener.setShowingModalDialog(false);
                mListener.onModalDialogClick(TYPE, result);
            }
        });
		
		return mDialog;  
    }  
 
    
	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
		// Clears the flag if a cancel still reaches the fragment, even though cancelling was
		// turned off on the dialog object.
		if (mListener != null) mListener.setShowingModalDialog(false);
    }
    
}
