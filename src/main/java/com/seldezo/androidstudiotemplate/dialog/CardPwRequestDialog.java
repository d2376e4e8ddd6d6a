/*
 * Shows a full-screen, undimmed notice whose title and message come from fixed string resources,
 * with no click handlers wired in this code. The host activity must implement ModalDialogListener.
 * The only call made to it is clearing the showing flag when the dialog is cancelled, and no
 * result is ever sent through onModalDialogClick.
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;

public class CardPwRequestDialog extends DialogFragment {
	
	private static final String TAG = "CardPwRequestDialog";
    private static final int TYPE = ModalDialogListener.DIALOG_SELECT_GENDER;
	private static final int AUTO_CLOSE_DELAY = 3000;
	
	private Dialog mDialog;
	private ModalDialogListener mListener;	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {  
			// A host that is not a ModalDialogListener fails here with a ClassCastException that
			// names it.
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
		mDialog.setContentView(R.layout.dialog_alert_card_pw_req);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Full-screen size with a transparent window background, so the layout itself supplies the
		// visible card.
		mDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		//背景けし (Flagを落とす)
		mDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		((TextView)mDialog.findViewById(R.id.alart_dialog_password_text_title)).setText(R.string.member_login_alert_message7a);

		((TextView)mDialog.findViewById(R.id.alart_dialog_password_text_message)).setText(R.string.member_login_alert_message7b);
		
		
		return mDialog;  
    }  
 
    
	@Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

		// Cancelling, for example with the back key, is the only path here that resets the flag; a
		// plain dismiss does not reach onCancel.
		if (mListener != null) mListener.setShowingModalDialog(false);
    }
    
}
