/*
 * Contract between modal dialogs and their host activity: the int constants tag which dialog
 * produced an onModalDialogClick result, and the setter and getter pair tracks whether a modal
 * dialog is currently showing.
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.os.Bundle;

public interface ModalDialogListener {
	
	// ダイアログ用定数
	public static final int DIALOG_CARD_ALERT_DIALOG = 0;
	public static final int DIALOG_SELECT_VIEW_TYPE = 1;
	public static final int DIALOG_SELECT_WEATHER_TYPE = 2;
	public static final int DIALOG_SETTING_HIGHLIGHT = 3;
	public static final int DIALOG_FOLLOW_SUGGESTION = 4;
	public static final int DIALOG_SIMPLE_MESSAGE = 6;
    public static final int DIALOG_SELECT_GENDER = 10;

	public void onModalDialogClick(int type, Bundle result);
	
	public void setShowingModalDialog(boolean isShowing);
	public boolean getShowingModalDialog();
	
}
