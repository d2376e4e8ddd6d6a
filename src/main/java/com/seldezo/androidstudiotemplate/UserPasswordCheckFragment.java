/*
 * Asks the user to re-enter their password and checks it with the server, reporting the answer to
 * an OnCheckListener. onCreate builds the JSON client and the input method manager, and
 * onCreateView wires the back and check buttons, builds the failure dialog, and then creates the
 * response listener in setupListeners. A check click sends a GET request with the encoded password
 * and the uuid from the status manager. A found answer calls onCheckSuccess, a not-found answer
 * calls onCheckFail, and an access failure calls onCheckFail and shows the dialog. The typed text
 * is kept in mPassword across pauses, and the tab menu is hidden from onStart to onStop.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.CheckResponseModel;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;

public class UserPasswordCheckFragment extends EFBaseFragment {
    private static final String TAG = "UserPasswordCheckFragment";

    private JsonCacheManager mClient;
    private AlertDialog mAlertDialog;

    private InputMethodManager mInputMethodManager;

    private EditText mEditPassword;

    private String mPassword;

    /**
     * Created in setupListeners at the end of onCreateView, so it exists before any check click
     * can reach the request.
     */
    private JsonCacheManager.OnLoadListener<CheckResponseModel> mPassowrdCheckListener;

    /**
     * May stay null, in which case the check result is dropped without any callback.
     */
    private OnCheckListener mListener;

    /**
     * Only ever false in this class, so onStart and onStop toggle the tab menu whenever an
     * activity is attached.
     */
    private boolean mEnableMenu = false;

    /**
     * onCheckSuccess receives the field's text when the answer arrives, not at the click, so edits
     * made while the request is pending are what the listener gets.
     */
    public interface OnCheckListener {
        public void onCheckSuccess(String password);
        public void onCheckFail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = JsonCacheManagerBuilder.build(getActivity());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_passwordcheck, container, false);

        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        mEditPassword = (EditText) view.findViewById(R.id.fragment_user_passwordcheck_edit_password);
        // Restores the text kept by saveDisplay when the view is rebuilt; on first creation
        // mPassword is null, which leaves the field empty.
        mEditPassword.setText(mPassword);

        view.findViewById(R.id.activity_user_passwordcheck_button_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ログインチェック状況についてのManager
                EverforthOAuth20StatusManager manager = EverforthOAuth20StatusManager.getInstance(getActivity());

                // Uri.encode keeps characters in the password from splitting the query, e.g. "a&b"
                // is sent as "a%26b"; the uuid is appended unencoded.
                String url = AppConfig.getURLCheckPasswordForGET() + "?password=" + Uri.encode(mEditPassword.getText().toString()) + "&uuid=" + manager.get().uuid;
                // The answer goes to mPassowrdCheckListener, never to the click handler.
                mClient.requestGet(url, CheckResponseModel.class, mPassowrdCheckListener);
            }
        });

        // アラートダイアログ生成
        AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(this.getActivity());
        alert_dialog_builder.setTitle("パスワード確認失敗");
        alert_dialog_builder.setMessage("パスワードが正しくありません");
        alert_dialog_builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only closes the dialog; the fragment stays so the user can retry.
                        mAlertDialog.dismiss();
                    }
                });
        alert_dialog_builder.setCancelable(true);
        mAlertDialog = alert_dialog_builder.create();

        setupListeners();
        return view;
    }

    private void setupListeners() {
        mPassowrdCheckListener = new JsonCacheManager.OnLoadListener<CheckResponseModel>() {
            @Override
            public void onLoad(String url, CheckResponseModel model) {
                // The data's isFound flag alone decides between success and failure.
                if (model.getData().isFound()) {
                    if (mListener != null) {
                        mListener.onCheckSuccess(mEditPassword.getText().toString());
                    }
                } else {
                    if (mListener != null) {
                        mListener.onCheckFail();
                    }
                }
            }

            @Override
            public void onFailAccess(String url, String err_text, int err_code, boolean is_loading) {
                if (mListener != null) {
                    mListener.onCheckFail();
                }
                // Shown only on an access failure; a not-found answer reports onCheckFail without
                // this dialog.
                mAlertDialog.show();
            }
        };
    }

    @Override
    public void initUI() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast requires the host activity to be an EFBaseActivity.
        if (!mEnableMenu && getActivity() != null) {
            // メニューの非表示
            ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mEnableMenu && getActivity() != null) {
            // メニューの表示
            ((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();

        // The text is kept before the view can be destroyed, so returning from the back stack
        // refills the field.
        saveDisplay();

        // ソフトキーボードが出ている際はソフトキーボードを消す
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            // Uses the window token of whichever view holds focus, so the keyboard closes
            // whichever field opened it.
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveDisplay() {
        mPassword = mEditPassword.getText().toString();
    }

    public void setOnCheckListener(OnCheckListener listener) {
        mListener = listener;
    }

    @Override
    public void reloadWithData(Bundle data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so key events are never consumed here.
        return false;
    }
}
