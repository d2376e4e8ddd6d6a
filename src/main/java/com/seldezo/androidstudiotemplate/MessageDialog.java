package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**メッセージを表示するダイアログ
 */
public class MessageDialog extends DialogFragment{

	public static final String BUNDLE_MESSAGE = "message";
	/**
	 * Key spelling is kept as is; it must match on both write and read.
	 */
	public static final String BUNDLE_MESSAGE_GRAVITY = "message_gravite";

	private Dialog mDialog;
	private OnDismissListener mListener;

	@Override
	public Dialog onCreateDialog(Bundle inSavedInstanceState) {

		// requestFeature must run before setContentView, or the window throws.
		this.mDialog = new Dialog(getActivity());
		//タイトルなし
		this.mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The first call sets FULLSCREEN under the mask FLAG_LAYOUT_IN_SCREEN, so only flags
		// inside that mask change. The next call clears FLAG_DIM_BEHIND by setting 0 under that
		// mask.
		this.mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		//背景を暗くしない
		this.mDialog.getWindow().setFlags(0,WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		this.mDialog.setContentView(R.layout.dialog_message);
		//背景透明
		this.mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.mDialog.findViewById(R.id.dialog_body).setOnClickListener(new View.OnClickListener() {
			public void onClick(View inView) {
				dismiss();
			}
		});
		((ImageButton)this.mDialog.findViewById(R.id.dialog_button_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View inView) {
				dismiss();
			}
		});

		Bundle param = getArguments();
		if (param != null) {
			String message = param.getString(BUNDLE_MESSAGE);
			// A missing gravity reads as 0, which equals Gravity.NO_GRAVITY.
			int gravity = param.getInt(BUNDLE_MESSAGE_GRAVITY, 0);
			TextView tv = (TextView) this.mDialog.findViewById(R.id.dialog_text_message);
			tv.setText(message);
			tv.setGravity(gravity);
		}
		this.mDialog.setCanceledOnTouchOutside(true);
		return this.mDialog;
	}

	/**
	 * Writes into the existing arguments when present, so message and gravity can be set in either
	 * order without losing each other. Arguments must be set before the fragment is attached.
	 */
	public void setMessage(String inMessage) {
		Bundle bun = getArguments();
		if (bun == null) {
			bun = new Bundle();
			bun.putString(BUNDLE_MESSAGE, inMessage);
			setArguments(bun);
		} else {
			bun.putString(BUNDLE_MESSAGE, inMessage);
		}
	}

	public void setMessageGravity(int inGravity) {
		Bundle bun = getArguments();
		if (bun == null) {
			bun = new Bundle();
			bun.putInt(BUNDLE_MESSAGE_GRAVITY, inGravity);
			setArguments(bun);
		} else {
			bun.putInt(BUNDLE_MESSAGE_GRAVITY, inGravity);
		}
	}

	public void setOnDismissListener(OnDismissListener inListener) {
		this.mListener = inListener;
	}

	/**
	 * 簡単にダイアログを表示します。
	 * 
	 * @param inMager FragmentManager
	 * @param inMessage 表示したいメッセージ
	 */
	public static void showMessage(FragmentManager inMager, String inMessage) {
		// An empty tag is passed to show(), so all dialogs from these helpers share the same tag.
		showMessage(inMager, inMessage, Gravity.NO_GRAVITY, "", null);
	}
	/**
	 * 簡単にダイアログを表示します。
	 * 
	 * @param inMager FragmentManager
	 * @param inMessage 表示したいメッセージ
	 * @param inGravite 表示位置
	 */
	public static void showMessage(FragmentManager inMager, String inMessage, int inGravite) {
		showMessage(inMager, inMessage, inGravite, "", null);
	}
	/**
	 * 簡単にダイアログを表示します。
	 * 
	 * @param inMager FragmentManager
	 * @param inMessage 表示したいメッセージ
	 * @param inListener 閉じた後にさせたい処理
	 */
	public static void showMessage(FragmentManager inMager, String inMessage, OnDismissListener inListener) {
		showMessage(inMager, inMessage, Gravity.NO_GRAVITY, "", inListener);
	}
	/**
	 * 簡単にダイアログを表示します。
	 * 
	 * @param inMager FragmentManager
	 * @param inMessage 表示したいメッセージ
	 * @param inGravite 表示位置
	 * @param inListener 閉じた後にさせたい処理
	 */
	public static void showMessage(FragmentManager inMager, String inMessage, int inGravite, OnDismissListener inListener) {
		showMessage(inMager, inMessage, inGravite, "", inListener);
	}

	/**
	 * 簡単にダイアログを表示します。
	 * 
	 * @param inMager FragmentManager
	 * @param inMessage 表示したいメッセージ
	 * @param inGravite 表示位置
	 * @param inTag タグ
	 * @param inListener 閉じた後にさせたい処理
	 */
	public static void showMessage(FragmentManager inMager, String inMessage, int inGravite, String inTag, OnDismissListener inListener) {
		MessageDialog dialog = new MessageDialog();
		dialog.setMessage(inMessage);
		dialog.setMessageGravity(inGravite);
		dialog.setOnDismissListener(inListener);
		dialog.show(inMager, inTag);
	}

	/**
	 * The listener is called from onDestroyView rather than onDismiss. It fires when the view is
	 * torn down for good, not when the state is saved for the dialog to be recreated (a
	 * configuration change), and it may fire with mDialog still set after dismissal.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (this.mListener != null && !isStateSaved()) {
			// mListener is not kept in the arguments, so it is null after the fragment is
			// recreated and no callback is made then.
			this.mListener.onDismiss(mDialog);
		}
	}
}
