/*
 * Sends a password reset request for a mail address and reports the outcome in dialogs. onCreate
 * builds the JSON client and reads an optional username from the arguments under EXTRA_USERNAME,
 * and onCreateView fills the field, wires the back and submit buttons, prepares a non-cancelable
 * spinner and creates the response listener. Submit hides the keyboard and passes the field's text
 * through TextNormalizeUtil.toSmall to resetPassword, which shows the spinner and POSTs it under
 * "email". Either answer dismisses the spinner; success shows a dialog whose click pops the back
 * stack, while failure shows an error dialog and leaves the screen open. settingChildView walks
 * the layout and attaches focus handling to its fields and buttons.
 */
package com.seldezo.androidstudiotemplate;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.TextNormalizeUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;

import java.util.HashMap;

public class UserPasswordResetFragment extends EFBaseFragment {
    private static final String TAG = "UserPasswordResetFragment";

    /**
     * Argument key under which a caller can pass the initial mail address.
     */
    public static String EXTRA_USERNAME = "extra_username";

    private JsonCacheManager mClient;
    /**
     * Only ever false here, so the tab menu is hidden in onStart and shown again in onStop
     * whenever an activity is attached.
     */
    private boolean mEnableMenu = false;

    private InputMethodManager mInputMethodManager;

    private EditText mEditUsername;

    private String mUsername;

    private JsonCacheManager.OnLoadListener<BaseCacheModel> mResetListener;

    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context rather than the activity.
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Arguments are optional; without them mUsername stays null and the field starts empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUsername = bundle.getString(EXTRA_USERNAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_passwordreset, container, false);

        // Focus listeners are attached by view type, so this does not depend on mEditUsername
        // being looked up first.
        settingChildView(view);

        mEditUsername = (EditText)view.findViewById(R.id.fragment_user_passwordreset_edit_mailaddr);
        mEditUsername.setText(mUsername);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ソフトキーボードが出ている際はソフトキーボードを消す
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                getFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.fragment_user_passwordreset_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ソフトキーボードが出ている際はソフトキーボードを消す
                if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                    mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                // Text is read at click time and normalized even if the focus handler already did
                // so.
                resetPassword(TextNormalizeUtil.toSmall(mEditUsername.getText().toString()));
            }
        });

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.send_label));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only the listener's callbacks can dismiss the spinner while the
        // request is pending.
        mProgressDialog.setCancelable(false);

        setupListeners();

        return view;
    }

    /**
     * Requires onCreateView to have run, since the spinner and mResetListener are created there
     * and are null before it.
     */
    public void resetPassword(String mailAddr) {
        mProgressDialog.show();
        // パスワードリセット
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", mailAddr);
        String url = AppConfig.getURLPasswordResetForPOST();
        mClient.requestPost(url, BaseCacheModel.class, postData, mResetListener);
    }

    private void setupListeners() {
        mResetListener = new JsonCacheManager.OnLoadListener<BaseCacheModel>() {
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                // The spinner is dismissed before the isActive check, so it closes even when no
                // dialog is shown.
                mProgressDialog.dismiss();
                if (isActive()) {
                    CustomDialog customDialog = new CustomDialog();
                    customDialog.setResouce(R.layout.dialog_custom_ok_left);
                    customDialog.setTitle(R.string.warning_passwordreset_title);
                    customDialog.setMessage(R.string.warning_passwordreset);
                    customDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                        @Override
                        public void onClickCustomDialog(CustomDialog.CustomAction action) {
                            // Any action from the success dialog returns to the previous screen.
                            getFragmentManager().popBackStack();
                        }
                    });
                    customDialog.show(getFragmentManager(), getTag());
                }
            }

            @Override
            public void onFailAccess(String url, String err_text, int err_code, boolean is_loading) {
                mProgressDialog.dismiss();
                if (isActive()) {
                    CustomDialog customDialog = new CustomDialog();
                    // No click listener is set, so closing this dialog leaves the fragment in
                    // place for another try.
                    customDialog.setResouce(R.layout.dialog_custom_ok);
                    customDialog.setMessage(R.string.error_passwordreset);
                    customDialog.show(getFragmentManager(), getTag());
                }
            }
        };
    }

    @Override
    public void initUI() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!mEnableMenu && getActivity() != null) {
            // メニューの非表示
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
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
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keeps the typed address so a rebuilt view is refilled in onCreateView.
        saveDisplay();

        // ソフトキーボードが出ている際はソフトキーボードを消す
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveDisplay() {
        mUsername = mEditUsername.getText().toString();
    }


    /**
     * Recurses through nested ViewGroups; the root passed in must be a ViewGroup or the cast
     * throws. Only EditText, Button and ImageButton descendants get listeners, and other non-group
     * views are skipped.
     */
    private void settingChildView(View view) {
        for (int i=0; i<((ViewGroup)view).getChildCount(); i++) {
            View childView = ((ViewGroup) view).getChildAt(i);
            if (childView instanceof EditText) {
                childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, boolean hasFocus) {
                        if (hasFocus) {
                            Log.d("TEST", "focus");
                            // SHOW_FORCED opens the keyboard as soon as a field gains focus.
                            mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        } else {
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            switch (v.getId()) {
                                // Only the mail address field has its text rewritten through
                                // toSmall on losing focus; other fields just close the keyboard.
                                case R.id.fragment_user_passwordreset_edit_mailaddr:
                                    if (v instanceof EditText) {
                                        EditText editText = (EditText)v;
                                        editText.setText(TextNormalizeUtil.toSmall(editText.getText().toString()));
                                    }
                                default:
                                    // do nothing
                                    break;
                            }
                        }
                    }
                });
            } else if (childView instanceof Button || childView instanceof ImageButton) {
                childView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Once a button loses focus it is made non-focusable in both modes, so it
                        // cannot take focus again.
                        if (!hasFocus) {
                            v.setFocusable(false);
                            v.setFocusableInTouchMode(false);
                        }
                    }
                });
            } else {
                if (childView instanceof ViewGroup) {
                    settingChildView(childView);
                }
            }
        }
    }

    @Override
    public void reloadWithData(Bundle data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false so key events pass on unhandled.
        return false;
    }
}
