/*
 * Drives one member form that either registers a new account or edits the logged-in user's
 * profile, depending on the mode argument read in onCreate. onCreateView finds the views and wires
 * the click handlers, and onResume loads the region list. In update mode it also fetches the
 * current user, and the form is then filled through show(). The form has two phases, switched by
 * showVerify: editing, then a read-only confirmation where the submit button posts every field.
 * validate() must return an empty string before the confirmation phase opens. Field values live in
 * member fields that save() copies from the widgets and show() writes back, so they survive a
 * pause.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.model.RegionListModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.EverforthRegion;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.CheckResponseModel;
import com.quanovo.libv2.model.OAuthResponseModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.MailAdressValidator;
import com.quanovo.libv2.util.ValidateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base-class hooks initUI and reloadWithData are overridden with empty bodies. onKeyDown returns
 * true to consume the back key.
 */
public class UserRegistFragment extends EFBaseFragment {

    @Override
    public void initUI() {
    }

    /**
     * REGIST shows the password fields and posts to the register endpoint. UPDATE hides them,
     * preloads the current user and posts to the profile endpoint.
     */
    public enum Mode {
        REGIST,
        UPDATE,
    }
    // Extra
    public static final String EXTRA_MODE = "extra_mode";
    /**
     * Only the first two values are matched in onCreate. Any other value, or no arguments at all,
     * leaves mMode at its REGIST default.
     */
    public static final String MODE_USER_REGIST = "mode_user_regist";
    public static final String MODE_USER_UPDATE = "mode_user_update";
    public static final String MODE_USER_REGIST_CHECK = "mode_user_regist_check";
    public static final String MODE_USER_UPDATE_CHECK = "mode_user_update_check";
    private static final String EXTRA_SEI = "extra_sei";
    private static final String EXTRA_MEI = "extra_mei";
    private static final String EXTRA_KANA_SEI = "extra_kana_sei";
    private static final String EXTRA_KANA_MEI = "extra_kana_mei";
    private static final String EXTRA_GENDER = "extra_gender";
    private static final String EXTRA_GENDER_CODE = "extra_gender_code";
    private static final String EXTRA_BIRTHDAY_YEAR = "extra_birthday_year";
    private static final String EXTRA_BIRTHDAY_MONTH = "extra_birthday_month";
    private static final String EXTRA_BIRTHDAY_DAY = "extra_birthday_day";
    private static final String EXTRA_BIRTHDAT = "extra_birthday";
    private static final String EXTRA_REGION = "extra_region";
    private static final String EXTRA_REGION_CODE = "extra_region_code";
    private static final String EXTRA_TEL = "extra_tel";
    private static final String EXTRA_ZIPCODE = "extra_zipcode";
    private static final String EXTRA_ADRESS1 = "extra_address1";
    private static final String EXTRA_ADRESS2 = "extra_address2";
    private static final String EXTRA_ADRESS3 = "extra_address3";
    /**
     * The chosen index into this array is sent as the gender value, and the server's value is
     * mapped back through it in show(). Only 0, 1 and 2 survive show(); anything else becomes -1.
     */
    private static final String[] GENDER = {"不明", "男性", "女性"};

    private static final String TAG = "UserRegistBehavior";

    /**
     * Read by almost every method to choose the endpoint, uuid source, visible fields and
     * validation rules.
     */
    private Mode mMode = Mode.REGIST;
    /**
     * Set only by mUserListener in update mode. Non-null means the user was already fetched, so
     * requestListData skips the request. The text watcher compares its username with the typed one
     * to skip checking an unchanged address.
     */
    private UserModel.UserData mBeforeModifiedUser;
    private JsonCacheManager mClient;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;
    private InputMethodManager mInputMethodManager;
    private UserLoginManager.OnLoginListener mListener;

    private UserLoginManager mULM;
    private EverforthOAuth20StatusManager mOAuth;

    /**
     * mRegionList holds the names of mRegionListModel's entries in the same order. mSelectedRegion
     * indexes both, and submit sends the id at that index.
     */
    private RegionListModel mRegionListModel;
    private ArrayList<String> mRegionList;

    /**
     * True only while the confirmation phase is shown. onKeyDown uses it to decide whether back
     * returns to editing or asks to leave.
     */
    private boolean mShowVerify;

    // Data
    private String mSei;
    private String mMei;
    private String mKanaSei;
    private String mKanaMei;
    /**
     * -1 means nothing chosen, and validate rejects any negative value.
     */
    private int mSelectedGender;
    /**
     * Month is 1-based. A year of 0 (the field default) means no birthday picked; show() and
     * validate() both test the year alone.
     */
    private int mBirthdayYear;
    private int mBirthdayMonth;
    private int mBirthdayDay;
    private String mUsername;
    private String mPassword;
    private String mPasswordCheck;
    private String mTel;
    /**
     * -1 means no region chosen. Otherwise it is an index into mRegionList and
     * mRegionListModel.getData().
     */
    private int mSelectedRegion;
    private String mZipcode;
    private String mAddress1;
    private String mAddress2;
    private String mAddress3;

    // View
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupChecking;
    private ViewGroup mGroupWaiting;
    private ViewGroup mGroupValid;
    private ViewGroup mGroupUsed;
    private ViewGroup mGroupError;
    private ViewGroup mGroupVerify;
    private ViewGroup mGroupSubmit;
    private ViewGroup mGroupPassword;
    private ViewGroup mGroupPasswordCheck;
    private ViewGroup mGroupEdit;

    private EditText mEditSei;
    private EditText mEditMei;
    private EditText mEditKanaSei;
    private EditText mEditKanaMei;

    private Button mGenderButton;
    private Button mBirthdayButton;
    private EditText mEditPassword;
    private EditText mEditPasswordCheck;

    private EditText mEditUsername;
    private EditText mEditZipcode;
    private Button mZipcodeButton;
    private Button mRegionButton;
    private EditText mEditAddress1;
    private EditText mEditAddress2;
    private EditText mEditAddress3;
    private EditText mEditTel;

    private Button mVerifyButton;
    private Button mSubmitButton;
    private Button mBackButton;

    private ScrollView mScrollView;
    /**
     * Takes focus in showVerify so that no edit field keeps focus, or the keyboard, after a phase
     * change.
     */
    private TextView mDummy;
    private TextView mTitleText;

    // Listener
    private FailOverOnLoadListener<OAuthResponseModel> mRegistListener;
    private FailOverOnLoadListener<RegionListModel> mRegionListListener;
    private FailOverOnLoadListener<UserModel> mUserListener;
    private JsonCacheManager.OnLoadListener<CheckResponseModel> mUsernameCheckListener;

    /**
     * Looks up an address from a postal code. Its callback is set in setupListeners.
     */
    private ZipcodeRequest mZipcodeRequest;

    private boolean mEnableTitle = true;
    /**
     * Stays false, so onStart hides the tab menu while this fragment is started and onStop brings
     * it back.
     */
    private boolean mEnableMenu = false;
    /**
     * Runs the debounced email check. Using one handler lets removeCallbacks cancel a pending
     * check.
     */
    private Handler mHandler = new Handler();

    /**
     * An empty public constructor lets the system recreate the fragment; the mode comes from
     * arguments instead.
     */
    public UserRegistFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client, managers and input service are created once per fragment instance. They
        // outlive view recreation, unlike the views and listeners built in onCreateView.
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mULM = UserLoginManager.getInstance(this.getActivity());
        mOAuth = EverforthOAuth20StatusManager.getInstance(this.getActivity());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);

        // With no arguments the mode stays REGIST.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String mode = bundle.getString(EXTRA_MODE);
            if (MODE_USER_REGIST.equals(mode)) {
                mMode = Mode.REGIST;
            } else if (MODE_USER_UPDATE.equals(mode)) {
                mMode = Mode.UPDATE;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window for the keyboard so the scroll view can reach lower
        // fields. onDestroyView switches back to ADJUST_PAN.
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // Registering while logged in, or updating while logged out, pops this fragment.
        // popBackStack is asynchronous, so the view is still built and returned below.
        switch (mMode) {
            case REGIST:
                if (mULM.isLogin()) {
                    // Already Login.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case UPDATE:
                if (!mULM.isLogin()) {
                    // Not Yet Login.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
        }

        View result = inflater.inflate(R.layout.fragment_user_regist, container, false);
        mTitleText = (TextView) result.findViewById(R.id.header_text_title);
        mGroupLoading = (ViewGroup) result.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) result.findViewById(R.id.group_body);
        mScrollView = (ScrollView) result.findViewById(R.id.fragment_user_regist_scrollview);
        mDummy = (TextView) result.findViewById(R.id.fragment_user_regist_dummy);
        mGroupEdit = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_edit);
        mEditUsername = (EditText) result.findViewById(R.id.fragment_user_regist_edit_username);
        {
            // Every edit of the email field goes through mTextWatcher. That includes setText from
            // show(), so restoring text also starts a check.
            mEditUsername.addTextChangedListener(mTextWatcher);
        }
        mGroupPassword = (ViewGroup) result.findViewById(R.id.group_password);
        mEditPassword = (EditText) result.findViewById(R.id.fragment_user_regist_edit_password);
        mGroupPasswordCheck = (ViewGroup) result.findViewById(R.id.group_password_check);
        mEditPasswordCheck = (EditText) result.findViewById(R.id.fragment_user_regist_edit_password_check);
        mEditSei = (EditText) result.findViewById(R.id.fragment_user_regist_edit_sei);
        mEditMei = (EditText) result.findViewById(R.id.fragment_user_regist_edit_mei);
        mEditKanaSei = (EditText) result.findViewById(R.id.fragment_user_regist_edit_kanasei);
        mEditKanaMei = (EditText) result.findViewById(R.id.fragment_user_regist_edit_kanamei);
        mGenderButton = (Button) result.findViewById(R.id.fragment_user_regist_button_gender);
        mBirthdayButton = (Button) result.findViewById(R.id.fragment_user_regist_button_birthday);
        mRegionButton = (Button) result.findViewById(R.id.fragment_user_regist_button_region);
        mEditZipcode = (EditText) result.findViewById(R.id.fragment_user_regist_edit_zipcode);
        mZipcodeButton = (Button) result.findViewById(R.id.fragment_user_regist_button_zipcode);
        mEditAddress1 = (EditText) result.findViewById(R.id.fragment_user_regist_edit_address1);
        mEditAddress2 = (EditText) result.findViewById(R.id.fragment_user_regist_edit_address2);
        mEditAddress3 = (EditText) result.findViewById(R.id.fragment_user_regist_edit_address3);
        mEditTel = (EditText) result.findViewById(R.id.fragment_user_regist_edit_tel);
        mGroupChecking = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_checking);
        mGroupWaiting = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_waiting);
        mGroupValid = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_valid);
        mGroupUsed = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_used);
        mGroupError = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_error);
        mGroupVerify = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_verify);
        // The form always starts in the editing phase, with the confirm button visible and submit
        // hidden.
        mGroupVerify.setVisibility(View.VISIBLE);
        mVerifyButton = (Button) result.findViewById(R.id.fragment_user_regist_button_verify);
        mGroupSubmit = (ViewGroup) result.findViewById(R.id.fragment_user_regist_group_submit);
        mSubmitButton = (Button) result.findViewById(R.id.fragment_user_regist_button_submit);
        mBackButton = (Button) result.findViewById(R.id.fragment_user_regist_button_back);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVerify(false);
            }
        });

        // Walks the inflated tree once, adding focus listeners to every EditText and button. Click
        // handlers are set separately below.
        settingChildView(result);

        // Register mode shows the body at once and marks gender and region unset. Update mode
        // hides the password groups and shows the loading group until mUserListener fills the
        // form.
        switch (mMode) {
            case REGIST:
                mTitleText.setText("会員登録");
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                mSubmitButton.setText("この内容で保存する");
                mSelectedGender = -1;
                mSelectedRegion = -1;
                break;
            case UPDATE:
                mTitleText.setText("会員情報変更");
                mGroupPassword.setVisibility(View.GONE);
                mEditPassword.setVisibility(View.GONE);
                mGroupPasswordCheck.setVisibility(View.GONE);
                mEditPasswordCheck.setVisibility(View.GONE);
                mGroupLoading.setVisibility(View.VISIBLE);
                mGroupBody.setVisibility(View.GONE);
                mSubmitButton.setText("この内容で保存する");
                break;
        }

        result.findViewById(R.id.header_button_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCloseAlert();
            }
        });

        // Each button handler below first makes its button focusable and takes focus. This pulls
        // focus off any EditText, whose focus listener then hides the keyboard. The button's own
        // focus listener clears focusability again once focus leaves.
        if (mGenderButton != null) {
            mGenderButton.setText("性別を選択");
            mGenderButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    ChoicesDrumPickerDialog dialog = new ChoicesDrumPickerDialog();
                    // The current selection is passed in so the picker reopens at it; -1 means
                    // none.
                    dialog.setChoiceData("性別を選択", GENDER, mSelectedGender);
                    dialog.setOnClickListener(new ChoicesDrumPickerDialog.OnClickListener() {
                        @Override
                        public void onPositiveButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choices) {
                            // Only the first choice is used. A negative choice resets the label to
                            // the picker's title and marks gender unset.
                            ChoicesDrumPickerDialog.ChoiceData data = choices.get(0);
                            if (data.getChoice() >= 0) {
                                mGenderButton.setText(data.getData());
                                mSelectedGender = choices.get(0).getChoice();
                            } else {
                                mGenderButton.setText(data.getTitle());
                                mSelectedGender = -1;
                            }
                        }

                        @Override
                        public void onNegativeButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choices) {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            });
        }
        if (mBirthdayButton != null) {
            mBirthdayButton.setText("誕生日を選択");
            mBirthdayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    DateDrumPickerDialog dialog = new DateDrumPickerDialog();
                    // Birth years can range from 1900 to the current calendar year.
                    dialog.setMinYear(1900);
                    dialog.setMaxYear(Calendar.getInstance().get(Calendar.YEAR));
                    dialog.setDate(mBirthdayYear, mBirthdayMonth, mBirthdayDay);
                    dialog.setOnClickListener(new DateDrumPickerDialog.OnClickListener() {
                        @Override
                        public void onPositiveButtonClick(int year, int month, int day, Date select) {
                            mBirthdayYear = year;
                            mBirthdayMonth = month;
                            mBirthdayDay = day;
                            // Unpadded year-month-day, for example 1990-4-7. This is the same
                            // format the birthday parameter uses on submit.
                            mBirthdayButton.setText(mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);
                        }

                        @Override
                        public void onNegativeButtonClick(int year, int month, int day, Date select) {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            });
        }

        if (mZipcodeButton != null) {
            // The postal code and region buttons start disabled. requestListData or
            // mRegionListListener enable them once the region list exists, since both results
            // index into it.
            mZipcodeButton.setEnabled(false);
            mZipcodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    String zipcode = mEditZipcode.getText().toString();
                    // The result comes back through the ZipcodeRequest callback built in
                    // setupListeners.
                    mZipcodeRequest.requestAddress(zipcode);
                }
            });
        }

        if (mRegionButton != null) {
            mRegionButton.setEnabled(false);
            mRegionButton.setText("都道府県を選択");
            mRegionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    ChoicesDrumPickerDialog dialog = new ChoicesDrumPickerDialog();
                    // The picker shows the region names, and the index it returns becomes
                    // mSelectedRegion.
                    dialog.setChoiceData("都道府県を選択", mRegionList, mSelectedRegion);
                    dialog.setOnClickListener(new ChoicesDrumPickerDialog.OnClickListener() {
                        @Override
                        public void onPositiveButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choices) {
                            ChoicesDrumPickerDialog.ChoiceData data = choices.get(0);
                            if (data.getChoice() >= 0) {
                                mRegionButton.setText(data.getData());
                                mSelectedRegion = choices.get(0).getChoice();
                            } else {
                                mRegionButton.setText(data.getTitle());
                                mSelectedRegion = -1;
                            }
                        }

                        @Override
                        public void onNegativeButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choices) {

                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            });
        }
        if (mVerifyButton != null) {
            mVerifyButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    // validate() returns an empty string when every check passes. Otherwise it
                    // returns the joined error lines, which are shown in a dialog, and the form
                    // stays in editing.
                    String message = validate();
                    if ("".equals(message)) {
                        showVerify(true);
                    } else {
                        showErrorAlert(message);
                    }
                }
            });
        }
        if (mSubmitButton != null) {
            mSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setFocusable(true);
                    v.setFocusableInTouchMode(true);
                    v.requestFocus();

                    // The progress dialog is non-cancelable. Both the success and failure paths of
                    // mRegistListener dismiss it.
                    mProgressDialog.show();
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Refreshes the member fields from the widgets so the parameters match what is
                    // on screen.
                    save();

                    // Register mode takes the uuid from the login manager. Update mode takes it
                    // from the stored OAuth status.
                    String uuid = null;
                    switch (mMode) {
                        case REGIST:
                            uuid = mULM.getUuid();
                            break;
                        case UPDATE:
                            uuid = mOAuth.get().uuid;
                            break;
                    }
                    params.put("client_id", "clientid");
                    params.put("client_secret", "clientSecret");
                    params.put("uuid", uuid);
                    params.put("username", mUsername);
                    // Only registration sends a password; in update mode the password fields are
                    // hidden and ignored.
                    if (Mode.REGIST == mMode) {
                        params.put("password", mPassword);
                    }
                    params.put("ostype", "android");
                    // first_name takes mMei and last_name takes mSei, the same pairing
                    // mUserListener uses when reading the user back.
                    params.put("first_name", mMei);
                    params.put("last_name", mSei);
                    params.put("phonetic_first_name", mKanaMei);
                    params.put("phonetic_last_name", mKanaSei);
                    // The email address doubles as the username, so the same value goes to both
                    // keys.
                    params.put("email", mUsername);
                    params.put("birthday", mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);
                    params.put("gender", String.valueOf(mSelectedGender));
                    params.put("zipcode", mZipcode);
                    // Sends the region id at the chosen index. This relies on validate having
                    // rejected -1 before the confirmation phase could open.
                    params.put("region", mRegionListModel.getData().get(mSelectedRegion).getId());
                    // City and street are joined with one space, and mUserListener splits address1
                    // on spaces taking the first token as the city. save() strips spaces from the
                    // city so the split round-trips. For example, city "Minato-ku" and street "1-2
                    // Bldg" are sent as "Minato-ku 1-2 Bldg" and read back as "Minato-ku" and "1-2
                    // Bldg".
                    params.put("address1", mAddress1 + " " + mAddress2);
                    params.put("address2", mAddress3);
                    params.put("tel", mTel);

                    switch (mMode) {
                        case REGIST:
                            // Both endpoints report through mRegistListener, which branches on
                            // mMode again.
                            mClient.requestPost(AppConfig.getURLRegisterForPOST(), OAuthResponseModel.class, params, mRegistListener);
                            break;
                        case UPDATE:
                            mClient.requestPost(AppConfig.getURLUpdateProfileForPOST(), OAuthResponseModel.class, params, mRegistListener);
                            break;
                    }
                }
            });
        }

        // Created on every view creation, after the click handlers are attached; onDestroyView
        // dismisses it and clears the reference.
        mProgressDialog = new ProgressDialog(getActivity());
        switch (mMode) {
            case REGIST:
                mProgressDialog.setMessage("登録中...");
                break;
            case UPDATE:
                mProgressDialog.setMessage("更新中...");
                break;
        }
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        // Listeners are rebuilt for each new view because they capture the current activity and
        // views. The mode guard above does not stop this.
        setupListeners();

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = null;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Hides the tab menu while the fragment is started; onStop reverses it.
        if (!mEnableMenu) {
            if(getActivity() != null){
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mEnableMenu) {
            if (getActivity() != null) {
                ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Runs on every resume. In register mode it ends in show(), which restores the values
        // save() stored in onPause.
        requestListData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the typed text so the show() call in the next onResume can put it back.
        save();
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void setupListeners() {
        // In register mode, a successful register sends an action log and then logs in with the
        // email and password read from the widgets. mListener then pops the fragment on success.
        // In update mode it pops straight away.
        mRegistListener = new FailOverOnLoadListener<OAuthResponseModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String endpoint, OAuthResponseModel result) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                switch (mMode) {
                    case REGIST:
                        EverforthSendLog.getInstance(UserRegistFragment.this.getActivity()).sendAction(UserRegistFragment.this.getActivity(),
                                SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.REGISTER,
                                        SLConst.UAConst.MediaContext.ACCOUNT,SLConst.UAConst.Resouce.USER,""));
                        mULM.login(getActivity(), mEditUsername.getText().toString(), mEditPassword.getText().toString(), mListener);
                        break;
                    case UPDATE:
                        getActivity().getSupportFragmentManager().popBackStack();
                        break;
                }
            }

            @Override
            public void onFailAccess(String endpoint, String errorMsg, int errorCode,
                                     boolean isCritical) {
                // The base class's failure handling runs first, then the progress dialog is closed
                // so the form is usable again.
                super.onFailAccess(endpoint, errorMsg, errorCode, isCritical);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        };
        // Builds the name list from a loaded region model and enables the two region-dependent
        // buttons, the same steps requestListData takes.
        mRegionListListener = new FailOverOnLoadListener<RegionListModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String endpoint, RegionListModel model) {
                mRegionListModel = model;
                mRegionList = new ArrayList<String>();
                for (RegionListModel.RegionData data : mRegionListModel.getData()) {
                    mRegionList.add(data.getName());
                }
                mZipcodeButton.setEnabled(true);
                mRegionButton.setEnabled(true);
            }
        };
        // Checks the address format locally first, so a malformed address shows the error group
        // whatever the server says. Otherwise a found username shows the used group, and a free
        // one shows the valid group.
        mUsernameCheckListener = new JsonCacheManager.OnLoadListener<CheckResponseModel>() {
            @Override
            public void onLoad(String endpoint, CheckResponseModel result) {
                if (!MailAdressValidator.isMailAddress(mEditUsername.getText().toString())) {
                    mGroupWaiting.setVisibility(View.GONE);
                    mGroupChecking.setVisibility(View.GONE);
                    mGroupValid.setVisibility(View.GONE);
                    mGroupUsed.setVisibility(View.GONE);
                    mGroupError.setVisibility(View.VISIBLE);
                } else if (result.getData().isFound()) {
                    mGroupWaiting.setVisibility(View.GONE);
                    mGroupChecking.setVisibility(View.GONE);
                    mGroupValid.setVisibility(View.GONE);
                    mGroupUsed.setVisibility(View.VISIBLE);
                    mGroupError.setVisibility(View.GONE);
                } else {
                    mGroupWaiting.setVisibility(View.GONE);
                    mGroupChecking.setVisibility(View.GONE);
                    mGroupValid.setVisibility(View.VISIBLE);
                    mGroupUsed.setVisibility(View.GONE);
                    mGroupError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailAccess(String endpoint, String errorMsg, int errorCode,
                                     boolean isCritical) {
                // A failed request shows the used group, which validate treats as not yet
                // confirmed.
                mGroupWaiting.setVisibility(View.GONE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.VISIBLE);
                mGroupError.setVisibility(View.GONE);
            }
        };
        // The first-login variants delegate to the plain ones. Success pops the form; failure does
        // nothing, leaving the form on screen with the progress dialog already dismissed.
        mListener = new UserLoginManager.OnLoginListener() {
            @Override
            public void onFirstLoginSuccess(int updateOAuthConsent) {
                onLoginSuccess();
            }

            @Override
            public void onLoginSuccess() {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onFirstLoginFail(int updateOAuthConsent) {
                onLoginFail();
            }

            @Override
            public void onLoginFail() {

            }
        };
        // Copies the current user into the member fields, then calls show() once everything is
        // set. It needs mRegionListModel, which requestListData always sets before sending this
        // request.
        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String endpoint, UserModel result) {
                Log.d(TAG, "mUserListener.onLoad()");
                UserModel.UserData data = result.getData();
                mBeforeModifiedUser = data;
                mUsername = mBeforeModifiedUser.getUsername();
                mSei = data.getLast_name();
                mMei = data.getFirst_name();
                mKanaSei = data.getPhonetic_last_name();
                mKanaMei = data.getPhonetic_first_name();
                mSelectedGender = data.getGender();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(data.getBirthday());
                mBirthdayYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so April comes back as 3 and is stored as 4.
                mBirthdayMonth = calendar.get(Calendar.MONTH) + 1;
                mBirthdayDay = calendar.get(Calendar.DAY_OF_MONTH);
                String region = data.getRegion();
                // The region id is looked up in the list. An unknown or null-mismatched id leaves
                // -1, so the picker shows its placeholder.
                mSelectedRegion = -1;
                for (int i = 0; i < mRegionListModel.getData().size(); i++) {
                    if (mRegionListModel.getData().get(i).getId().equals(region)) {
                        mSelectedRegion = i;
                        break;
                    }
                }
                mZipcode = data.getZipcode();
                mAddress1 = "";
                mAddress2 = "";
                if (data.getAddress1() != null) {
                    // The first space-separated token is the city, the rest is the street address
                    String[] add = data.getAddress1().split(" ");
                    Log.d("TEST", "add:" + add.length);
                    if (add != null && add.length <= 1) {
                        mAddress1 = data.getAddress1();
                    } else if (add != null && add.length >= 2) {
                        // For "Minato-ku 1-2 Bldg" this gives mAddress1 "Minato-ku" and mAddress2
                        // "1-2 Bldg", with the remaining tokens rejoined by single spaces.
                        mAddress1 = add[0];
                        for (int i = 1; i < add.length; i++) {
                            mAddress2 = mAddress2 + (mAddress2.length() > 0 ? " " : "") + add[i];
                        }
                    }

                }
                // The server's address2 is the third form field, matching the address2 parameter
                // built on submit.
                mAddress3 = data.getAddress2();
                mTel = data.getTel();
                show();

            }
        };
        // pref - 1 turns the 1-based prefecture number into a list index, so it only lines up when
        // the region list is in that order. Both address parts from the lookup go into the city
        // field, and focus moves to the street field.
        mZipcodeRequest = new ZipcodeRequest(getActivity(), mClient, new ZipcodeRequest.OnLoadListener() {
            @Override
            public void onLoad(int pref, String zipcode, String prefName, String addresss1, String addresss2) {
                mRegionButton.setText(prefName);
                mSelectedRegion = pref - 1;
                String address = addresss1 + addresss2;
                mEditAddress1.setText(address);
                mEditAddress2.requestFocus();
                if(mEditAddress2.getText().toString() != null){
                    // Puts the cursor after any street text already typed.
                    mEditAddress2.setSelection(mEditAddress2.getText().toString().length());
                }
                Handler handler = new Handler();
                // The keyboard is forced open after 500 ms so the request runs after the focus
                // change has settled.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mInputMethodManager.showSoftInput(
                                mEditAddress2,
                                InputMethodManager.SHOW_FORCED);
                    }
                },500);
            }

            @Override
            public void onFailAccess(String errorMessage) {
                // On a failed lookup, focus and the keyboard go back to the postal code field
                // after the same delay.
                mEditZipcode.requestFocus();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        mInputMethodManager.showSoftInput(
                                mEditZipcode,
                                InputMethodManager.SHOW_FORCED);
                    }
                },500);
            }
        });
    }

    /**
     * Reads every widget into its member field; show() does the reverse. Only ASCII spaces are
     * removed from the city field, keeping it free of the separator used when address1 is joined
     * on submit.
     */
    private void save() {
        mSei = mEditSei.getText().toString();
        mMei = mEditMei.getText().toString();
        mKanaSei = mEditKanaSei.getText().toString();
        mKanaMei = mEditKanaMei.getText().toString();
        mZipcode = mEditZipcode.getText().toString();
        mAddress1 = mEditAddress1.getText().toString().replaceAll(" ", "");
        mAddress2 = mEditAddress2.getText().toString();
        mAddress3 = mEditAddress3.getText().toString();
        mTel = mEditTel.getText().toString();
        mUsername = mEditUsername.getText().toString();
        mPassword = mEditPassword.getText().toString();
        mPasswordCheck = mEditPasswordCheck.getText().toString();
    }

    /**
     * Writes the member fields back into the widgets and resets out-of-range gender or region to
     * -1 with a placeholder label. It then reveals the body and ends with showVerify(false), so
     * each fill returns to the editing phase.
     */
    private void show() {
        mEditSei.setText(mSei);
        mEditMei.setText(mMei);
        mEditKanaSei.setText(mKanaSei);
        mEditKanaMei.setText(mKanaMei);
        if (mSelectedGender >= 0 && mSelectedGender < GENDER.length) {
            mGenderButton.setText(GENDER[mSelectedGender]);
        } else {
            mSelectedGender = -1;
            mGenderButton.setText("性別を選択");
        }
        if (mBirthdayYear > 0) {
            mBirthdayButton.setText(mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);
        } else {
            mBirthdayButton.setText("生年月日を選択");
        }
        // A region index is kept only when the name list exists and the index lies inside it.
        if (mSelectedRegion >= 0 && mRegionList != null && mSelectedRegion < mRegionList.size()) {
            mRegionButton.setText(mRegionList.get(mSelectedRegion));
        } else {
            mSelectedRegion = -1;
            mRegionButton.setText("都道府県を選択");
        }
        mEditZipcode.setText(mZipcode);
        mEditAddress1.setText(mAddress1);
        mEditAddress2.setText(mAddress2);
        mEditAddress3.setText(mAddress3);
        mEditTel.setText(mTel);
        mEditUsername.setText(mUsername);
        mEditPassword.setText(mPassword);
        mEditPasswordCheck.setText(mPasswordCheck);

        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);

        showVerify(false);
    }

    /**
     * Recurses through child views and toggles only TextView instances. That covers EditText and
     * Button, which extend TextView, while layouts and image buttons are left as they are.
     */
    private void setEnableView(View v, boolean enable) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setEnableView(((ViewGroup) v).getChildAt(i), enable);
            }
        }
        if (v instanceof TextView) {
            v.setEnabled(enable);
        }
    }

    /**
     * Region data comes from a shared in-memory provider, synchronously, and is kept in the fields
     * after the first call. In update mode the current user is requested once; later resumes just
     * call show() with the saved fields.
     */
    private void requestListData() {
        if (Mode.REGIST == mMode || Mode.UPDATE == mMode) {
            if (mRegionListModel == null) {
                mRegionListModel = EverforthRegion.getInstance().getRegion();
                mRegionList = new ArrayList<String>();
                for (RegionListModel.RegionData data : mRegionListModel.getData()) {
                    mRegionList.add(data.getName());
                }
                mZipcodeButton.setEnabled(true);
                mRegionButton.setEnabled(true);
            } else {
                mZipcodeButton.setEnabled(true);
                mRegionButton.setEnabled(true);
            }
        }
        if (Mode.UPDATE == mMode) {
            if (mBeforeModifiedUser == null) {
                // clearEndpoint drops any cached response for this endpoint so the form gets the
                // server's current data rather than an earlier copy.
                String endpoint = AppConfig.getURLUserBaseForGET() + "_current";
                mClient.clearEndpoint(endpoint);
                mClient.requestGet(endpoint, UserModel.class, mUserListener);
            } else {
                show();
            }
        } else {
            show();
        }
    }

    /**
     * The dialog is kept in mAlertDialog so onDestroyView can dismiss it. The button closes it
     * through that field.
     */
    private void showErrorAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("登録情報確認");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Shared by the header back button and onKeyDown. OK pops the fragment without saving; cancel
     * only closes the dialog.
     */
    private void showCloseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("変更前確認");
        builder.setMessage("現在の内容を保存前に戻そうとしています。\nこのまま戻ってよろしいですか?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getFragmentManager().popBackStack();
                mAlertDialog.dismiss();
            }
        });
        builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.dismiss();
            }
        });
        builder.setCancelable(true);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Shows the checking group, then requests availability. The username is URI-encoded in the
     * query, and the result goes to mUsernameCheckListener.
     */
    private void checkUsername(String username) {
        mGroupWaiting.setVisibility(View.GONE);
        mGroupChecking.setVisibility(View.VISIBLE);
        mGroupValid.setVisibility(View.GONE);
        mGroupUsed.setVisibility(View.GONE);
        mGroupError.setVisibility(View.GONE);
        String endpoint = AppConfig.getURLCheckUsernameForGET() + "?username=" + Uri.encode(username) + "&uuid=" + mULM.getUuid();
        mClient.requestGet(endpoint, CheckResponseModel.class, mUsernameCheckListener);
    }

    /**
     * Calls save() first so the checks see the current text. Every failing rule adds its own line,
     * so several problems are reported together; an empty result means success.
     */
    private String validate() {
        StringBuilder error = new StringBuilder();
        save();
        if ("".equals(mSei) || ValidateUtil.isSpaceCharOnly(mSei)) {
            error.append("姓が入力されていません。\n");
        }
        if ("".equals(mMei) || ValidateUtil.isSpaceCharOnly(mMei)) {
            error.append("名が入力されていません。\n");
        }
        if ("".equals(mKanaSei) || ValidateUtil.isSpaceCharOnly(mKanaSei)) {
            error.append("姓（カタカナ）が入力されていません。\n");
        }
        if ("".equals(mKanaMei) || ValidateUtil.isSpaceCharOnly(mKanaMei)) {
            error.append("名（カタカナ）が入力されていません。\n");
        }
        if (mSelectedGender < 0) {
            error.append("性別が選択されていません。\n");
        }
        if (mBirthdayYear <= 0) {
            error.append("生年月日が選択されていません。\n");
        }
        if ("".equals(mZipcode) || ValidateUtil.isSpaceCharOnly(mZipcode)) {
            error.append("郵便番号が入力されていません。\n");
        }
        if (mSelectedRegion < 0) {
            error.append("都道府県が選択されていません。\n");
        }
        if ("".equals(mAddress1) || ValidateUtil.isSpaceCharOnly(mAddress1)) {
            error.append("市区町村が入力されていません。\n");
        }
        if ("".equals(mAddress2) || ValidateUtil.isSpaceCharOnly(mAddress2)) {
            error.append("番地が入力されていません。\n");
        }
        Log.d("TEST", "tel:" + mTel);
        if ("".equals(mTel) || ValidateUtil.isSpaceCharOnly(mTel)) {
            error.append("電話番号が入力されていません。\n");
        }
        if ("".equals(mUsername)) {
            error.append("メールアドレスが入力されていません。\n");
        }
        if (!MailAdressValidator.isMailAddress(mUsername)) {
            error.append("メールアドレスの形式が一致しません。入力内容を確認ください。\n");
        }
        // Only the waiting and valid states pass. Waiting is what an unchanged address shows in
        // update mode, so keeping the existing email does not need a new check.
        if(mGroupChecking.getVisibility() == View.VISIBLE
                || mGroupError.getVisibility() == View.VISIBLE
                || mGroupUsed.getVisibility() == View.VISIBLE){
            error.append("このメールアドレスは空き確認が取れていません\n");
        }
        if (Mode.REGIST == mMode) {
            if ("".equals(mPassword)) {
                error.append("パスワードが入力されていません。\n");
            }
            // An empty password adds three lines, for empty, length and pattern, because the
            // pattern needs at least one character. "ab1" fails only the length rule; "abcd!"
            // fails only the pattern.
            if (4 > mPassword.length()) {
                error.append("パスワードは4文字以上必要です。\n");
            }
            if (!mPassword.matches("^[0-9a-zA-Z]+$")) {
                error.append("パスワードは半角英数のみでお願いします。\n");
            }
            if (!mPasswordCheck.equals(mPassword)) {
                error.append("パスワードとパスワード確認の入力内容が一致しません。\n");
            }
        }

        return error.toString();
    }

    /**
     * An empty field shows waiting. In register mode, or when the address differs from the fetched
     * user's, it shows checking and schedules a check. An unchanged address in update mode cancels
     * any pending check and shows waiting.
     */
    protected TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = mEditUsername.getText().toString();
            if (username == null || "".equals(username)) {
                mGroupWaiting.setVisibility(View.VISIBLE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);
            } else if (Mode.REGIST == mMode || !mBeforeModifiedUser.getUsername().equals(username)) {
                // Debounce: check availability 2 seconds after the last edit
                mGroupWaiting.setVisibility(View.GONE);
                mGroupChecking.setVisibility(View.VISIBLE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);
                // Cancelling before posting means only the last edit inside two seconds triggers a
                // request. Edits at 0, 1 and 1.5 s give a single check at 3.5 s.
                mHandler.removeCallbacks(mCheckTask);
                mHandler.postDelayed(mCheckTask, 2000);
            } else {
                mHandler.removeCallbacks(mCheckTask);
                mGroupWaiting.setVisibility(View.VISIBLE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Reads the field when it fires, not when it was posted, so the check always uses the latest
     * text.
     */
    private Runnable mCheckTask = new Runnable() {
        public void run() {
            checkUsername(mEditUsername.getText().toString());
        }
    };

    /**
     * Back returns from confirmation to editing, or otherwise asks before leaving. It always
     * returns true so the back key is consumed; other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 戻るボタン入力を無効に
            if (mShowVerify) {
                showVerify(false);
            } else {
                showCloseAlert();
            }
            return true;
        }
        return false;
    }

    /**
     * The argument must be a ViewGroup because it is cast without a check; the inflated root is
     * one. EditTexts show the keyboard on focus and hide it on blur. Buttons lose focusability
     * when focus leaves, undoing what their click handlers set.
     */
    private void settingChildView(View view) {
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child instanceof EditText) {
                child.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        } else {
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                });
            } else if (child instanceof Button || child instanceof ImageButton) {
                child.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            v.setFocusable(false);
                            v.setFocusableInTouchMode(false);
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                settingChildView(child);
            }
        }
    }

    /**
     * Confirmation disables the fields in the edit group, swaps the confirm group for the submit
     * group and hides the keyboard. Both directions then move focus to the dummy view and scroll
     * to the top.
     */
    private void showVerify(boolean show) {
        mShowVerify = show;

        if (!show) {
            setEnableView(mGroupEdit, true);
            mGroupVerify.setVisibility(View.VISIBLE);
            mGroupSubmit.setVisibility(View.GONE);
        } else {
            setEnableView(mGroupEdit, false);
            mGroupVerify.setVisibility(View.GONE);
            mGroupSubmit.setVisibility(View.VISIBLE);
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }
        mDummy.requestFocus();
        mScrollView.scrollTo(0, 0);
    }

    /**
     * No-op; this form reloads through onResume and requestListData instead.
     */
    @Override
    public void reloadWithData(Bundle arg){

    }

}
