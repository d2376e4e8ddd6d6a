/*
 * A configurable dialog that reports at most one result each time it is created. Callers set a
 * layout, a title, a message, optional list rows, a positive-button background and a listener, all
 * of which must be set before creation. A positive or negative button press reports its
 * CustomAction, and if neither has reported, onDestroyView sends CANCELABLE. The mSendListener
 * flag is reset in onCreateDialog and checked under a lock on the listener, and it keeps a button
 * press from being followed by a second, cancel report when the view is torn down.
 */
package com.seldezo.androidstudiotemplate.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.util.Log;

import java.util.List;

public class CustomDialog extends DialogFragment {

	
	private static final String BUNDLE_TITLE = "title";
	/** ダイアログ */
	private Dialog mDialog;
	
	/** リスナ */
	private onClickCustomDialogListener mListener;

	/** ダイアログ用レイアウト ID */
	private int mResId = 0;

	/** ダイアログのタイトル */
	private String mTitle = null;

	/** ダイアログのタイトルリソースID */
	private int mTitleResId;

	/** 表示するメッセージ */
	private String mMessage = null;

	/** 表示するメッセージのリソースID */
	private int mMessageResId;

	/** リストアダプター */
	private ArrayAdapter<String> mAdapter = null;

	
	/** 送信した通知 */
	private boolean mSendListener;
	
	/**
	 * Left at 0, the layout's own button background is kept.
	 */
	private int mPosiBtnResId;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		mDialog = new Dialog(getActivity());
		mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// mResId stays 0 unless setResouce or setMessageList has changed it, in which case the
		// common alert layout is not used.
		if ( mResId == 0 ){
			//レイアウトをセット
			mDialog.setContentView(R.layout.dialog_alert_common);
		}
		else {
			//レイアウトをセット
			mDialog.setContentView(mResId);
		}
		
		// Reset on each creation so that a re-created dialog can report again.
		mSendListener = false;
		
		//タイトルラベルをセット
		TextView title = (TextView) mDialog.findViewById(R.id.dialog_text_title);
		// Each view is looked up by id and skipped when absent, so a custom layout may leave any
		// of them out.
		if(title != null){
			// && binds tighter than ||, so the title shows when the string is non-empty or a
			// resource id is set, and the resource wins when both are set. For example, mTitle ""
			// with mTitleResId 0 hides the title.
			if(mTitle != null && !"".equals(mTitle) || mTitleResId != 0) {
				title.setVisibility(View.VISIBLE);
				if (mTitleResId != 0){
					title.setText(mTitleResId);
				} else {
					title.setText(mTitle);
				}
			} else {
				title.setVisibility(View.GONE);
			}
		}
		
		//表示する文字をセット
		TextView message = (TextView) mDialog.findViewById(R.id.dialog_text_message);
		if (message != null) {
			// A message resource id takes precedence over the message string.
			if ( mMessageResId != 0 ) {
				message.setText(mMessageResId);
			} else {
				message.setText(mMessage);
			}
		}
		
		//リストビューがあれば表示
		ListView listView = (ListView) mDialog.findViewById(R.id.dialog_list);
		if (listView != null) {
			// An empty or unset adapter leaves the list view without one.
			if (mAdapter != null && mAdapter.getCount() > 0) {
			    listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			    listView.setScrollingCacheEnabled(false);
			}
		}
		
		//ボタンの見た目 OK
		View posView = mDialog.findViewById(R.id.dialog_button_positive);
		if(posView != null ){
			if (mPosiBtnResId != 0) posView.setBackgroundResource(mPosiBtnResId);
		}
		
		//ボタンタップ処理 OK
		if(posView != null ) {
			posView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabling the button blocks a second tap before the dismissal completes.
					v.setEnabled(false);
					if ( mListener != null ) {
						synchronized (mListener) {
							// Only the first of the positive button, the negative button or the
							// teardown sends a callback. The dismiss that follows later reaches
							// onDestroyView, which finds the flag already set and sends nothing.
							if( !mSendListener ) {
								Log.d("TEST", "positive");
								mListener.onClickCustomDialog(new CustomAction(CustomAction.POSITIVE));
								mSendListener = true;
							}
						}
					}
					mDialog.dismiss();
				}
			});
		}
		
		//ボタンタップ処理 NG
		View negView = mDialog.findViewById(R.id.dialog_button_negative);
		if(negView != null) {
			negView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					if ( mListener != null ) {
						synchronized (mListener) {
							if( !mSendListener ) {
								Log.d("TEST", "negative");
								mListener.onClickCustomDialog(new CustomAction(CustomAction.NEGATIVE));
								mSendListener = true;
							}
						}
					}
					mDialog.dismiss();
				}
			});
		}

		
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setCancelable(false);
		

		return mDialog;
	}

	/**
	 * Whichever runs last, this or the first setMessageList call, decides the layout.
	 */
	public void setResouce(int resId) { mResId = resId; }

	/** ダイアログのタイトルをセットします */
	public void setTitle(String message) {
		mTitle = message;
	}

	/** ダイアログのタイトルリソースIDをセットします */
	public void setTitle(int resId) {
		mTitleResId = resId;
	}
	
	/** ダイアログのメッセージ をセットします */
	public void setMessage(String message) {
		mMessage = message;
	}

	/** ダイアログのメッセージリソースID をセットします */
	public void setMessage(int resId) {
		mMessageResId = resId;
	}
	
	/** ポジティブボタンの背景リソースID をセットします */
	public void setPosiBtnImageRId(int resId) {
		mPosiBtnResId = resId;
	}
	
	public class CustomAction {

        /** アクション種別 */
        public static final int POSITIVE = 0;
        public static final int NEUTORAL = 1;
        public static final int NEGATIVE = 2;
        /**
         * Sent from onDestroyView when no button has reported first.
         */
        public static final int CANCELABLE = -1;

        public int action;

        public CustomAction(int action) {
            this.action = action;
        }
    }
	
	/**
	 *  表示するメッセージのリストをセットします。
	 *  @param context Context
	 *  @param list メッセージリスト
	 */
	public void setMessageList(Context context, List<String> list) {
		// A null list is ignored. The first non-null call creates the adapter and switches to the
		// list layout. Later calls append to the same adapter instead of replacing its rows, so
		// the context is only used on that first call.
		if (list != null) {
			if (mAdapter == null) {
				mResId = R.layout.dialog_custom_list;
				mAdapter = new ArrayAdapter<String>(
						context,
						R.layout.list_row_message,
						R.id.list_row_message_text);
			}
			
			for (String s : list) {
				mAdapter.add(s);
			}
		}
		
	}
	
	/**
	 * ダイアログのリスナーをセットします。
	 * @param listener リスナー
	 */
	public void setOnClickCustomDialog(onClickCustomDialogListener listener) {
		mListener = listener;
	}


	/**
	 * ダイアログのコールバックリスナーです。
	 */
	public interface onClickCustomDialogListener {
		/**
		 * ダイアログの処理後のコールバックイベントです。
		 * @param action 選択されたアクション
		 */
		void onClickCustomDialog(CustomAction action);
	}

	@Override
	public void onDestroyView() {
	    // Runs whenever the view is torn down, including after a button dismissal. The flag check
	    // makes it send the cancel report only when no button has already answered.
	    super.onDestroyView();
		if (mListener != null) {
			synchronized (mListener) {
				if( !mSendListener ) {
					Log.d("TEST", "dismiss");
					mListener.onClickCustomDialog(new CustomAction(CustomAction.CANCELABLE));
					mSendListener = true;
				}
			}
		}
	}

}
