/*
 * Collects a member's details (name, kana name, gender, birthday, prefecture, postcode, address,
 * phone, e-mail username and, when registering, a password) and passes them on to
 * UserRegistCheckFragment. The mode string in the arguments picks registration, update or renewal;
 * update and renewal fetch the current user in onResume and pour it into the form through show().
 * Values move from the widgets into the m-prefixed strings through saveDisplay(), then required()
 * and varidate() each build error text, and only an all-empty result opens the next screen. A
 * username change starts a two-second delayed availability check whose outcome is stored as which
 * of five status groups is visible, and varidate() later reads that visibility. onCreateView must
 * run setupListeners() before onResume, because requestListData() hands mUserListener to the
 * request.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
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

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.RegionListModel;
import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.EverforthRegion;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.TextNormalizeUtil;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.CheckResponseModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.MailAdressValidator;
import com.quanovo.libv2.util.ValidateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Lifecycle: onCreate reads the mode and sets the picker defaults, onCreateView binds widgets and
 * listeners, onResume loads the region list and user data and calls show(), and onPause saves the
 * widgets back into fields, so values survive a pause and resume round trip.
 */
public class UserRegistInputFragment extends EFBaseFragment {

    private static final String TAG = "UserRegistInputFragment";

    /**
     * 登録画面のモード引数キー
     */
    public static final String EXTRA_MODE = "extra_mode";
    /**
     * 登録
     */
    public static final String MODE_USER_REGIST = "mode_user_regist";
    /**
     * アップデート
     */
    public static final String MODE_USER_UPDATE = "mode_user_update";
    /**
     * 空きアドレス更新
     */
    public static final String MODE_USER_RENEWAL = "mode_user_renewal";

    /**
     * 登録・更新・空きアドレス更新で利用するモード
     */
    public enum Mode {
        /**
         * mMode starts as REGIST, so a missing arguments Bundle or a mode string matching none of
         * the three constants leaves the fragment in registration mode.
         */
        REGIST, UPDATE, RENEWAL
    }

    // ローカルデータキー
    private static final String EXTRA_BACK = "extra_back";
    /**
     * The check button writes every value under these keys into the fragment's own arguments
     * Bundle and hands that Bundle to UserRegistCheckFragment; EXTRA_BACK is only read, in
     * onCreateView.
     */
    private static final String EXTRA_SEI = "extra_sei";
    private static final String EXTRA_MEI = "extra_mei";
    private static final String EXTRA_KANA_SEI = "extra_kana_sei";
    private static final String EXTRA_KANA_MEI = "extra_kana_mei";
    private static final String EXTRA_ZIPCODE = "extra_zipcode";
    private static final String EXTRA_REGION_ID = "extra_region_id";
    private static final String EXTRA_REGION = "extra_region";
    private static final String EXTRA_REGION_CODE = "extra_region_code";
    private static final String EXTRA_ADRESS1 = "extra_address1";
    private static final String EXTRA_ADRESS2 = "extra_address2";
    private static final String EXTRA_ADRESS3 = "extra_address3";
    private static final String EXTRA_TEL = "extra_tel";
    private static final String EXTRA_GENDER = "extra_gender";
    private static final String EXTRA_GENDER_CODE = "extra_gender_code";
    private static final String EXTRA_BIRTHDAY_YEAR = "extra_birthday_year";
    private static final String EXTRA_BIRTHDAY_MONTH = "extra_birthday_month";
    private static final String EXTRA_BIRTHDAY_DAY = "extra_birthday_day";
    private static final String EXTRA_USERNAME = "extra_username";
    private static final String EXTRA_PASSWORD = "extra_password";
    /**
     * Indexed directly by mSelectedGender; index 0 is not offered by the picker, so only data
     * loaded from the server can select it.
     */
    private static final String[] GENDER = new String[]{"不明", "男性", "女性"};
    /**
     * The picker list omits GENDER's first entry, so picker index i matches GENDER index i + 1;
     * picker 0 and GENDER[1] hold the same text.
     */
    private static final String[] GENDER_DRAM = new String[]{"男性", "女性"};

    /**
     * Set once in onCreate from the arguments and then read by onCreateView, requestListData,
     * required, varidate and the username watcher.
     */
    private Mode mMode = Mode.REGIST;
    /**
     * Shared HTTP client used for the current-user fetch, the username check and the postcode
     * lookup.
     */
    private JsonCacheManager mClient;
    private UserLoginManager mULM;

    private EverforthOAuth20StatusManager mOAuth;

    // インプットメソッド操作
    private InputMethodManager mInputMethodManager;

    // 会員情報
    private String mSei;
    /**
     * Form snapshot: saveDisplay() overwrites these from the widgets, mUserListener overwrites
     * them from the server, and show() writes them back into the widgets.
     */
    private String mMei;
    private String mKanaSei;
    private String mKanaMei;
    private String mZipcode;
    private String mAddress1;
    private String mAddress2;
    private String mAddress3;
    private String mTel;
    private String mUsername;
    private String mPassword;
    /**
     * Compared with mPassword only in varidate(), after both have been normalized by
     * saveDisplay().
     */
    private String mPasswordCheck;

    // UI関連
    private boolean mEnableMenu = false;
    private boolean mEnableTitle = true;
    /**
     * mGroupLoading and mGroupBody are shown alternately: loading while the update or renewal user
     * is being fetched, and the body once show() runs.
     */
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private EditText mEditSei;
    private EditText mEditMei;
    private EditText mEditKanaSei;
    private EditText mEditKanaMei;
    private Button mGenderButton;
    private Button mBirthdayButton;
    private Button mRegionButton;
    private EditText mEditZipcode;
    private ImageButton mZipcodeButton;
    private EditText mEditAddress1;
    private EditText mEditAddress2;
    private EditText mEditAddress3;
    private EditText mEditTel;
    private ScrollView mScrollView;
    private ViewGroup mGroupPassword;
    private EditText mEditPassword;
    private ViewGroup mGroupPasswordCheck;
    private EditText mEditPasswordCheck;
    /**
     * -1 means nothing chosen; any other value is an index into GENDER, so a picker choice c is
     * stored as c + 1.
     */
    private int mSelectedGender;    // 選択された性別
    /**
     * -1 means no prefecture; otherwise it is a 0-based index shared by mRegionList and
     * mRegionListModel.getData().
     */
    private int mSelectedRegion;    // 選択された地域
    /**
     * Starts at 1990-1-1 from onCreate; the month is 1-based, and required() only rejects a year
     * of zero or less, so the default date already counts as filled in.
     */
    private int mBirthdayYear;      // 選択された誕生日
    private int mBirthdayMonth;     // 選択された誕生月
    private int mBirthdayDay;       // 選択された誕生日にち

    private ImageButton mCheckButton;
    /**
     * Stays null until mUserListener delivers the user; requestListData() uses it to fetch only
     * once, and the username watcher compares the typed username against it.
     */
    private UserModel.UserData mBeforeModifiedUser; // 更新前ユーザーデータ
    /**
     * mRegionList holds the names from mRegionListModel in the same order, so one index selects
     * both a label and its id.
     */
    private RegionListModel mRegionListModel;
    private ArrayList<String> mRegionList;
    private TextView mTitleText;

    // OVERRIDE>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mULM = UserLoginManager.getInstance(getActivity());
        mOAuth = EverforthOAuth20StatusManager.getInstance(getActivity());

        // システムサービスの生成
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Any key other than the three mode strings leaves mMode at REGIST.
        Bundle arguments = getArguments();
        if (null != arguments) {
            String mode = arguments.getString(EXTRA_MODE);
            if (MODE_USER_REGIST.equals(mode)) {
                mMode = Mode.REGIST;
            } else if (MODE_USER_UPDATE.equals(mode)) {
                mMode = Mode.UPDATE;
            } else if (MODE_USER_RENEWAL.equals(mode)) {
                mMode = Mode.RENEWAL;
            }
        }

        // The -1 sentinels make required() report gender and prefecture as missing until a picker
        // or loaded data sets them.
        mSelectedGender = -1;
        mSelectedRegion = -1;
        mBirthdayYear = 1990;
        mBirthdayMonth = 1;
        mBirthdayDay = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // When EXTRA_BACK is true the back stack is popped, but the view below is still built and
        // returned.
        if (null != arguments && arguments.getBoolean(EXTRA_BACK, false)) {
            getFragmentManager().popBackStack();
        }

        // ソフトウェアキーボードとレイアウトの被りをナントカする
        if (null != getActivity()) {
            // ADJUST_RESIZE shrinks the layout above the soft keyboard so the lower fields stay
            // reachable; onDestroyView switches the window back to ADJUST_PAN.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // UI生成
        View view = inflater.inflate(R.layout.fragment_user_regist_input, container, false);

        mTitleText = (TextView) view.findViewById(R.id.header_text_title);

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);

        mScrollView = (ScrollView) view.findViewById(R.id.fragment_user_regist_scrollview);
        mEditUsername = (EditText) view.findViewById(R.id.fragment_user_regist_edit_username);
        // The watcher also fires on programmatic setText, including the ones in show() and the
        // focus-loss normalization, not only on typing.
        mEditUsername.addTextChangedListener(mTextWatcher);
        mGroupPassword = (ViewGroup) view.findViewById(R.id.group_password);
        mEditPassword = (EditText) view.findViewById(R.id.fragment_user_regist_edit_password);
        mGroupPasswordCheck = (ViewGroup) view.findViewById(R.id.group_password_check);
        mEditPasswordCheck = (EditText) view.findViewById(R.id.fragment_user_regist_edit_password_check);
        mEditSei = (EditText) view.findViewById(R.id.fragment_user_regist_edit_sei);
        mEditMei = (EditText) view.findViewById(R.id.fragment_user_regist_edit_mei);
        mEditKanaSei = (EditText) view.findViewById(R.id.fragment_user_regist_edit_kanasei);
        mEditKanaMei = (EditText) view.findViewById(R.id.fragment_user_regist_edit_kanamei);
        mGenderButton = (Button) view.findViewById(R.id.fragment_user_regist_button_gender);
        mBirthdayButton = (Button) view.findViewById(R.id.fragment_user_regist_button_birthday);
        mRegionButton = (Button) view.findViewById(R.id.fragment_user_regist_button_region);
        mEditZipcode = (EditText) view.findViewById(R.id.fragment_user_regist_edit_zipcode);
        mZipcodeButton = (ImageButton) view.findViewById(R.id.fragment_user_regist_button_zipcode);
        mEditAddress1 = (EditText) view.findViewById(R.id.fragment_user_regist_edit_address1);
        mEditAddress2 = (EditText) view.findViewById(R.id.fragment_user_regist_edit_address2);
        mEditAddress3 = (EditText) view.findViewById(R.id.fragment_user_regist_edit_address3);
        mEditTel = (EditText) view.findViewById(R.id.fragment_user_regist_edit_tel);

        // These five groups report the username check; each code path that updates them shows
        // exactly one and hides the other four.
        mGroupChecking = (ViewGroup) view.findViewById(R.id.fragment_user_regist_group_checking);
        mGroupWaiting = (ViewGroup) view.findViewById(R.id.fragment_user_regist_group_waiting);
        mGroupValid = (ViewGroup) view.findViewById(R.id.fragment_user_regist_group_valid);
        mGroupUsed = (ViewGroup) view.findViewById(R.id.fragment_user_regist_group_used);
        mGroupError = (ViewGroup) view.findViewById(R.id.fragment_user_regist_group_error);
        mCheckButton = (ImageButton) view.findViewById(R.id.fragment_user_regist_button_check);

        // 全てのエディットテキスト、ボタンにイベントリスナーを設定して、フォーカスが外れたときのキーボードを閉じる
        settingChildView(view);

        // モードに応じて表示を切り替える
        switch (mMode) {
            // Registration has no data to load, so the password rows and the form body are shown
            // at once.
            case REGIST:
                mTitleText.setText(R.string.title_register);
                mGroupPassword.setVisibility(View.VISIBLE);
                mEditPassword.setVisibility(View.VISIBLE);
                mGroupPasswordCheck.setVisibility(View.VISIBLE);
                mEditPasswordCheck.setVisibility(View.VISIBLE);

                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                break;
            case UPDATE:
            case RENEWAL:
                // Renewal shares the update layout but keeps the registration title.
                if (Mode.UPDATE == mMode) {
                    mTitleText.setText(R.string.title_update);
                } else {
                    mTitleText.setText(R.string.title_register);
                }
                mGroupPassword.setVisibility(View.GONE);
                mEditPassword.setVisibility(View.GONE);
                mGroupPasswordCheck.setVisibility(View.GONE);
                mEditPasswordCheck.setVisibility(View.GONE);

                // Only the loading indicator shows until show() runs, either from
                // mUserListener.onLoad or from requestListData when the user is already cached.
                mGroupLoading.setVisibility(View.VISIBLE);
                mGroupBody.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // ヘッダ生成
        view.findViewById(R.id.header_button_back).setOnClickListener(
                new OnClickListener() {
                    // Hiding the keyboard first keeps it from covering the confirmation dialog.
                    @Override
                    public void onClick(View v) {
                        // インプットメソッドがアクティブになっている場合は消す
                        if (null != getActivity() && null != getActivity().getCurrentFocus()) {
                            mInputMethodManager
                                    .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        showCloseAlert();
                    }
                });
        /* ***性別を選択***************************************** */
        mGenderButton.setText("性別を選択");
        mGenderButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Giving the button focus pulls focus off any EditText, which fires that field's
                // focus-loss listener (hide keyboard, normalize text); the button listener from
                // settingChildView removes focusability again once focus leaves, so each click
                // repeats these three calls.
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();

                ChoicesDrumPickerDialog dialog = new ChoicesDrumPickerDialog();

                // Converts to the picker's index by subtracting one, e.g. a stored 2 opens at
                // picker index 1; a stored 0 also gives -1, so nothing is preselected.
                dialog.setChoiceData("性別を選択", GENDER_DRAM, (mSelectedGender >= 0) ? mSelectedGender - 1 : -1);

                dialog.setOnClickListener(new ChoicesDrumPickerDialog.OnClickListener() {

                    @Override
                    public void onPositiveButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> list) {
                        // The dialog is given one column, so only the first ChoiceData is read.
                        ChoicesDrumPickerDialog.ChoiceData data = list.get(0);
                        if (data.getChoice() >= 0) {
                            mGenderButton.setText(data.getData());

                            // Shifts back to GENDER's numbering: picker choice 0 is stored as 1.
                            mSelectedGender = list.get(0).getChoice() + 1;
                        } else {
                            // A negative choice means the user confirmed without a selection, so
                            // the button shows the dialog title again and the field returns to -1.
                            mGenderButton.setText(data.getTitle());
                            mSelectedGender = -1;
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> list) {
                        // noop
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });

        /* ***生年月日を選択******************************************/
        mBirthdayButton.setText("生年月日を選択");
        mBirthdayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();

                // Years run from 1900 to the current calendar year, and the wheel opens on the
                // stored date (1990-1-1 unless changed).
                DateDrumPickerDialog dialog = new DateDrumPickerDialog();
                dialog.setMinYear(1900);
                dialog.setMaxYear(Calendar.getInstance().get(Calendar.YEAR));
                dialog.setDate(mBirthdayYear, mBirthdayMonth, mBirthdayDay);

                dialog.setOnClickListener(new DateDrumPickerDialog.OnClickListener() {
                    @Override
                    public void onPositiveButtonClick(int year, int month, int day, Date date) {
                        mBirthdayYear = year;
                        mBirthdayMonth = month;
                        mBirthdayDay = day;
                        // Same unpadded year-month-day format as show(), e.g. 1990-1-1.
                        mBirthdayButton.setText(mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);

                    }

                    @Override
                    public void onNegativeButtonClick(int year, int month, int day, Date date) {
                        // noop
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });

        /* ******************************************* */
        mZipcodeButton.setEnabled(false);
        // Disabled until requestListData has the region list, because the lookup result is stored
        // as an index into that list.
        mZipcodeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();

                String zip = mEditZipcode.getText().toString();
                // Sends the raw field text, not the toSmall form that saveDisplay() keeps;
                // mZipcodeRequest is created by setupListeners() later in onCreateView, before any
                // click can arrive.
                mZipcodeRequest.requestAddress(zip);
            }
        });

        /* ***都道府県を選択***************************************** */
        mRegionButton.setEnabled(false);
        mRegionButton.setText("都道府県を選択");
        // Enabled only by requestListData or mRegionListListener after they fill mRegionList, so
        // the picker is handed the name list.
        mRegionButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();

                ChoicesDrumPickerDialog dialog = new ChoicesDrumPickerDialog();

                // Unlike gender, the stored index is passed straight through because mRegionList
                // has no extra leading entry.
                dialog.setChoiceData("都道府県を選択", mRegionList, mSelectedRegion);

                dialog.setOnClickListener(new ChoicesDrumPickerDialog.OnClickListener() {

                    @Override
                    public void onPositiveButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> list) {
                        ChoicesDrumPickerDialog.ChoiceData data = list.get(0);
                        if (data.getChoice() >= 0) {
                            mRegionButton.setText(data.getData());

                            // Stored unshifted, so it indexes mRegionList and
                            // mRegionListModel.getData() alike.
                            mSelectedRegion = list.get(0).getChoice();
                        } else {
                            mRegionButton.setText(data.getTitle());
                            mSelectedRegion = -1;
                        }
                    }

                    @Override
                    public void onNegativeButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> list) {
                        // noop
                    }
                });
                dialog.show(getFragmentManager(), null);
            }
        });

        /* ***次へ進む***************************************** */
        mCheckButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();

                // required() runs first and varidate() runs only when nothing is missing; each
                // shows its own dialog layout, and only an empty result from both passes the check
                // below.
                String error = required();
                if (!"".equals(error)) { // 必須項目不足
                    // ERROR表示
                    showErrorAlert(error, R.layout.dialog_custom_required);

                } else {
                    // 項目の値チェック
                    error = varidate();
                    if (!"".equals(error)) {
                        // 必須項目は入力されているが、正規表現の必要がある項目でエラーがあります。
                        showErrorAlert(error, R.layout.dialog_custom_ok);
                    }
                }
                if ("".equals(error)) {
                    // Collects the widgets again so the Bundle gets the same normalized values
                    // that were just validated.
                    saveDisplay();
                    // 次の画面へ遷移
                    Fragment nextFragment = new UserRegistCheckFragment();
                    // Reuses and extends this fragment's own arguments Bundle; when arguments is
                    // null the click passes validation but nothing opens.
                    Bundle arguments = getArguments();
                    if (null != arguments) {
                        arguments.putString(UserRegistInputFragment.EXTRA_SEI, mSei);
                        arguments.putString(UserRegistInputFragment.EXTRA_MEI, mMei);
                        arguments.putString(UserRegistInputFragment.EXTRA_KANA_SEI, mKanaSei);
                        arguments.putString(UserRegistInputFragment.EXTRA_KANA_MEI, mKanaMei);
                        arguments.putString(UserRegistInputFragment.EXTRA_ZIPCODE, mZipcode);
                        arguments.putInt(UserRegistInputFragment.EXTRA_REGION_CODE, mSelectedRegion);
                        // required() has already rejected mSelectedRegion < 0, so this looks up a
                        // real entry, e.g. index 12 gives the id of the 13th region.
                        arguments.putString(UserRegistInputFragment.EXTRA_REGION_ID, mRegionListModel.getData().get(mSelectedRegion).getId());
                        // The prefecture and gender labels are taken from the button text, which
                        // the pickers, show() or the postcode lookup last set.
                        arguments.putString(UserRegistInputFragment.EXTRA_REGION, mRegionButton.getText().toString());
                        arguments.putString(UserRegistInputFragment.EXTRA_ADRESS1, mAddress1);
                        arguments.putString(UserRegistInputFragment.EXTRA_ADRESS2, mAddress2);
                        arguments.putString(UserRegistInputFragment.EXTRA_ADRESS3, mAddress3);
                        arguments.putString(UserRegistInputFragment.EXTRA_TEL, mTel);
                        arguments.putInt(UserRegistInputFragment.EXTRA_GENDER_CODE, mSelectedGender);
                        arguments.putString(UserRegistInputFragment.EXTRA_GENDER, mGenderButton.getText().toString());
                        arguments.putInt(UserRegistInputFragment.EXTRA_BIRTHDAY_YEAR, mBirthdayYear);
                        arguments.putInt(UserRegistInputFragment.EXTRA_BIRTHDAY_MONTH, mBirthdayMonth);
                        arguments.putInt(UserRegistInputFragment.EXTRA_BIRTHDAY_DAY, mBirthdayDay);
                        arguments.putString(UserRegistInputFragment.EXTRA_USERNAME, mUsername);
                        arguments.putString(UserRegistInputFragment.EXTRA_PASSWORD, mPassword);

                        nextFragment.setArguments(arguments);

                        ((EFBaseActivity) (getActivity())).showFragment(nextFragment);
                    }


                }
            }
        });

        // Must follow the view lookups, since the listeners touch these widgets, and must precede
        // onResume, whose requestListData() passes mUserListener to the request.
        setupListeners();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != getActivity()) {
            // Restores the pan mode that onCreateView replaced with resize.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * While mEnableMenu is false the tab menu is hidden for as long as the fragment is started;
     * onStop brings it back.
     */
    @Override
    public void onStart() {
        super.onStart();

        // フッタメニュー非表示
        if (!mEnableMenu && null != getActivity()) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // フッタメニューを再表示
        if (!mEnableMenu && null != getActivity()) {
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
        }
    }

    /**
     * Runs on every resume; requestListData() avoids refetching once the list and the user are
     * held in fields.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        requestListData();
    }

    /**
     * Saving here lets the next onResume, through requestListData() and show(), put the same
     * values back into the widgets.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveDisplay();

        // インプットメソッドがアクティブになっている場合は消す
        if (null != getActivity() && null != getActivity().getCurrentFocus()) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<

    // リスナー
    private FailOverOnLoadListener<RegionListModel> mRegionListListener;
    /**
     * Decides the status group when the check response arrives, using the field text at that
     * moment rather than the text that was sent.
     */
    private JsonCacheManager.OnLoadListener<CheckResponseModel> mUsernameCheckListener;
    /**
     * Created in setupListeners(); the postcode button's click handler calls it.
     */
    private ZipcodeRequest mZipcodeRequest;

    private void setupListeners() {
        // Builds the same name list and enables the same buttons as requestListData's first
        // branch.
        mRegionListListener = new FailOverOnLoadListener<RegionListModel>(getActivity(), mClient) {

            @Override
            public void onLoad(String url, RegionListModel data) {
                mRegionListModel = data;

                mRegionList = new ArrayList<>();
                for (RegionListModel.RegionData region : mRegionListModel.getData()) {
                    mRegionList.add(region.getName());
                }
                mZipcodeButton.setEnabled(true);
                mRegionButton.setEnabled(true);
            }
        };

        mUsernameCheckListener = new JsonCacheManager.OnLoadListener<CheckResponseModel>() {
            @Override
            public void onLoad(String serializeKey, CheckResponseModel model) {
                // An address that fails the format check shows the error group whatever the server
                // answered.
                if (!MailAdressValidator.isMailAddress(mEditUsername.getText().toString())) {
                    mGroupWaiting.setVisibility(View.GONE);
                    mGroupChecking.setVisibility(View.GONE);
                    mGroupValid.setVisibility(View.GONE);
                    mGroupUsed.setVisibility(View.GONE);
                    mGroupError.setVisibility(View.VISIBLE);

                } else if (model.getData().isFound()) {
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

            // A failed check also shows the used group, so varidate() reports the address as
            // unconfirmed and the user must edit it to retry.
            @Override
            public void onFailAccess(String serializeKey, String message, int statusCode, boolean fromFileSystem) {
                mGroupWaiting.setVisibility(View.GONE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.VISIBLE);
                mGroupError.setVisibility(View.GONE);
            }
        };

        mUserListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) {

            @Override
            public void onLoad(String url, UserModel data) {
                Log.d(TAG, "mUserListener.onLoad()");
                UserModel.UserData user = data.getData();
                // Assigned before show() so that show()'s setText on the username, which fires
                // mTextWatcher, has a user to compare against.
                mBeforeModifiedUser = user;
                mUsername = user.getUsername();
                mSei = user.getLast_name();
                mMei = user.getFirst_name();
                mKanaSei = user.getPhonetic_last_name();
                mKanaMei = user.getPhonetic_first_name();
                // Taken as sent by the server; show() resets any value outside 0 to GENDER.length
                // - 1 to -1.
                mSelectedGender = user.getGender();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(user.getBirthday());
                mBirthdayYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so one is added to match the 1-based month used by
                // the picker and the display.
                mBirthdayMonth = calendar.get(Calendar.MONTH) + 1;
                mBirthdayDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Maps the region id to a list index with a linear search; it stays -1 when the
                // list is not loaded or no id matches, and show() then shows the placeholder.
                String region = user.getRegion();
                mSelectedRegion = -1;
                if (null != mRegionListModel && null != mRegionListModel.getData()) {
                    for (int i = 0; i < mRegionListModel.getData().size(); i++) {
                        if (mRegionListModel.getData().get(i).getId().equals(region)) {
                            mSelectedRegion = i;
                            break;
                        }
                    }
                }

                mZipcode = user.getZipcode();
                mAddress1 = user.getAddress1();
                // Street number and building name are stored together in address2 separated by
                // spaces, and this splits them for the two fields.
                mAddress2 = mAddress3 = "";
                if (null != user.getAddress2()) {
                    // 番地と建物名を空白で分割する
                    String[] addresses = user.getAddress2().split(" ");
                    // A value without a space stays whole, e.g. "1-2-3" gives mAddress2 "1-2-3"
                    // and an empty mAddress3.
                    if (null != addresses && addresses.length <= 1) {
                        mAddress2 = user.getAddress2();

                    } else if (null != addresses && addresses.length >= 2) {
                        // The first token becomes the street number and the rest are joined with
                        // single spaces, e.g. "1-2-3 Sun Bldg" gives "1-2-3" and "Sun Bldg".
                        mAddress2 = addresses[0];
                        for (int i = 1; i < addresses.length; i++) {
                            mAddress3 += (mAddress3.length() > 0 ? " " : "") + addresses[i];
                        }
                    }
                }
                mTel = user.getTel();
                // Fills the widgets and swaps the loading indicator for the form body.
                show();
            }
        };

        mZipcodeRequest = new ZipcodeRequest(getActivity(), mClient, new ZipcodeRequest.OnLoadListener() {

            @Override
            public void onLoad(int mRegionId, String zipcode, String addressForRegion, String city, String town) {
                mRegionButton.setText(addressForRegion);
                mSelectedRegion = mRegionId - 1;

                // 自動入力
                String address = city + town;
                mEditAddress1.setText(address);

                // エディットテキストにフォーカスを設定しキーボードを表示
                mEditAddress2.requestFocus();
                if (null != mEditAddress2.getText().toString()) {
                    // Moves the caret to the end of any existing text in the street field.
                    mEditAddress2.setSelection(mEditAddress2.getText().toString().length());
                }
                Handler handler = new Handler();
                // The keyboard request is posted to run 500 ms later on this Handler instead of at
                // once, after the focus change above.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mInputMethodManager.showSoftInput(mEditAddress2, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);

            }

            @Override
            public void onFailAccess(String serializeKey) {
                // エディットテキストにフォーカスを設定しキーボードを表示
                mEditZipcode.requestFocus();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mInputMethodManager.showSoftInput(mEditZipcode, InputMethodManager.SHOW_FORCED);
                    }
                }, 500);
            }
        });
    }

    /**
     * Copies every widget into its field; the postcode, phone, username, password and confirmation
     * go through the same TextNormalizeUtil.toSmall call that the focus listener applies.
     */
    private void saveDisplay() {
        mSei = mEditSei.getText().toString();
        mMei = mEditMei.getText().toString();
        mKanaSei = mEditKanaSei.getText().toString();
        mKanaMei = mEditKanaMei.getText().toString();
        mZipcode = TextNormalizeUtil.toSmall(mEditZipcode.getText().toString());
        mAddress1 = mEditAddress1.getText().toString();
        // Removes every ASCII space from the street number, e.g. "1 2-3" becomes "12-3";
        // full-width spaces are kept.
        mAddress2 = mEditAddress2.getText().toString().replaceAll(" ", "");
        mAddress3 = mEditAddress3.getText().toString();
        mTel = TextNormalizeUtil.toSmall(mEditTel.getText().toString());
        mUsername = TextNormalizeUtil.toSmall(mEditUsername.getText().toString());
        mPassword = TextNormalizeUtil.toSmall(mEditPassword.getText().toString());
        mPasswordCheck = TextNormalizeUtil.toSmall(mEditPasswordCheck.getText().toString());
    }

    /**
     * Reverse of saveDisplay(): writes the fields into the widgets and clears any picker index
     * that has no label.
     */
    private void show() {
        // テキストボックスへデータを表示させる
        mEditSei.setText(mSei);
        mEditMei.setText(mMei);
        mEditKanaSei.setText(mKanaSei);
        mEditKanaMei.setText(mKanaMei);
        // A gender outside the GENDER range, e.g. 3 or -1, is reset to -1 and the placeholder
        // label is shown.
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

        // The prefecture label needs the name list, so an index set before the list is loaded is
        // reset to -1 here.
        if (mSelectedRegion >= 0 && null != mRegionList && mSelectedRegion < mRegionList.size()) {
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
        // Fires mTextWatcher, so in registration an empty username shows the waiting group, and in
        // update mode an unchanged username does too.
        mEditUsername.setText(mUsername);
        mEditPassword.setText(mPassword);
        mEditPasswordCheck.setText(mPasswordCheck);

        mGroupLoading.setVisibility(View.GONE);
        mGroupBody.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the region list and enables its buttons, then fetches the current user for update or
     * renewal, or else just shows the form.
     */
    private void requestListData() {

        // 地域リストを取得
        if (null == mRegionListModel) {
            // The first call builds the list from the EverforthRegion singleton; later calls keep
            // the same model and only re-enable the buttons.
            mRegionListModel = EverforthRegion.getInstance().getRegion();

            mRegionList = new ArrayList<>();
            for (RegionListModel.RegionData region : mRegionListModel.getData()) {
                mRegionList.add(region.getName());
            }
            mZipcodeButton.setEnabled(true);
            mRegionButton.setEnabled(true);
        } else {
            mZipcodeButton.setEnabled(true);
            mRegionButton.setEnabled(true);
        }

        // ユーザー情報を取得
        if (Mode.UPDATE == mMode || Mode.RENEWAL == mMode) {
            // Fetched only while no user is held; later resumes call show() with the values
            // onPause saved, so edits are kept.
            if (null == mBeforeModifiedUser) {
                // The current user is fetched from the user GET base URL with "_current" appended.
                String requestUrl = AppConfig.getURLUserBaseForGET() + "_current";
                mClient.clearEndpoint(requestUrl);

                mClient.requestGet(requestUrl, UserModel.class, mUserListener);

            } else {
                show();
            }

        } else {
            show();
        }

    }

    // 各エラーダイアログの設定
    private void showErrorAlert(String message, final int resouce) {
        // Does nothing for a null or empty message or while isActive() is false; resouce picks the
        // dialog layout, so missing items and invalid values look different.
        if (null != message && !"".equals(message) && isActive()) {
            CustomDialog dialog = new CustomDialog();
            dialog.setResouce(resouce);
            dialog.setMessage(message);
            dialog.show(getFragmentManager(), getTag());
        }
    }

    // 戻るアラートの設定
    private void showCloseAlert() {
        if (isActive()) {
            CustomDialog dialog = new CustomDialog();
            dialog.setResouce(R.layout.dialog_alert_common);
            dialog.setMessage(R.string.warning_register_back);
            dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {

                @Override
                public void onClickCustomDialog(CustomDialog.CustomAction action) {
                    // Action 0 leaves the form by popping the back stack; action 1 only closes the
                    // dialog.
                    switch (action.action) {
                        case 0: // OK
                            getFragmentManager().popBackStack();
                            break;
                        case 1: // CANCEL
                            break;
                    }
                }
            });
            dialog.show(getFragmentManager(), getTag());
        }
    }

    @Override
    public void initUI() {
        // noop
    }

    @Override
    public void reloadWithData(Bundle bundle) {
        // noop
    }

    // インプットナントカ>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private ViewGroup mGroupChecking;
    private ViewGroup mGroupWaiting;
    private ViewGroup mGroupValid;
    private ViewGroup mGroupUsed;
    private ViewGroup mGroupError;

    private FailOverOnLoadListener<UserModel> mUserListener;
    private EditText mEditUsername;
    /**
     * Delays the username availability check: an empty field or, outside registration, the
     * unchanged current username shows the waiting group, and anything else schedules a check.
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
            if (null == username || "".equals(username)) {
                mGroupWaiting.setVisibility(View.VISIBLE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);

            } else if (Mode.REGIST != mMode && mBeforeModifiedUser.getUsername().equals(username)) {
                mGroupWaiting.setVisibility(View.VISIBLE);
                mGroupChecking.setVisibility(View.GONE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);
            } else {

                // テキスト入力変更があったら現在行っている重複チェックをキャンセル
                mGroupWaiting.setVisibility(View.GONE);
                mGroupChecking.setVisibility(View.VISIBLE);
                mGroupValid.setVisibility(View.GONE);
                mGroupUsed.setVisibility(View.GONE);
                mGroupError.setVisibility(View.GONE);
                // Each change cancels the pending check and schedules a new one, so typing "a",
                // "ab", "abc" within two seconds sends one request, for "abc".
                mHandler.removeCallbacks(mCheckTask);
                mHandler.postDelayed(mCheckTask, /* 2 秒 */2 * 1000); // 2秒後にチェック
            }
        }
    };

    /**
     * Constructed with the fragment, so it posts to the looper of the thread that created the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable mCheckTask = new Runnable() {

        @Override
        public void run() {
            // Checks the normalized form of the text, the form that saveDisplay() submits.
            checkUsername(TextNormalizeUtil.toSmall(mEditUsername.getText().toString()));
        }
    };

    /**
     * Shows the checking state and sends the GET request whose outcome mUsernameCheckListener
     * turns into another status group.
     */
    private void checkUsername(String username) {
        mGroupWaiting.setVisibility(View.GONE);
        mGroupChecking.setVisibility(View.VISIBLE);
        mGroupValid.setVisibility(View.GONE);
        mGroupUsed.setVisibility(View.GONE);
        mGroupError.setVisibility(View.GONE);

        // クエリ文字列に埋め込むためエンコードする
        String encodedUsername = username;
        if (null != username) {
            try {
                encodedUsername = URLEncoder.encode(username, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedUsername = username;
            }
        }

        // The device uuid from UserLoginManager is appended as a second query parameter.
        String url = AppConfig.getURLCheckUsernameForGET() + "?username=" + encodedUsername + "&uuid=" + mULM.getUuid();

        mClient.requestGet(url, CheckResponseModel.class, mUsernameCheckListener);
    }

    /**
     * 必須項目を表す項目名称リストの取得
     *
     * @return String
     */
    private String required() {
        StringBuilder sb = new StringBuilder();

        // Reads the widgets again so the checks see what is on screen now.
        saveDisplay();

        // お名前
        if ("".equals(mSei) || ValidateUtil.isSpaceCharOnly(mSei)) {
            // 空文字
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・お名前　");

        } else if ("".equals(mMei) || ValidateUtil.isSpaceCharOnly(mMei)) {
            // 空文字
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・お名前　");
        }
        // フリガナ
        if ("".equals(mKanaSei) || ValidateUtil.isSpaceCharOnly(mKanaSei)) {
            // 空文字
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・フリガナ　");

        } else if ("".equals(mKanaMei) || ValidateUtil.isSpaceCharOnly(mKanaMei)) {
            // 空文字
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・フリガナ　");
        }
        // 性別
        if (mSelectedGender < 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・性別　");
        }
        // 生年月日
        if (mBirthdayYear <= 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・生年月日　");
        }
        // 郵便番号
        if ("".equals(mZipcode) || ValidateUtil.isSpaceCharOnly(mZipcode)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・郵便番号　");
        }
        // 都道府県
        if (mSelectedRegion < 0) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・都道府県　");
        }
        // 住所１
        if ("".equals(mAddress1) || ValidateUtil.isSpaceCharOnly(mAddress1)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・市区町村　");
        }
        // 住所２
        if ("".equals(mAddress2) || ValidateUtil.isSpaceCharOnly(mAddress2)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・番地　");
        }
        // 電話番号
        if ("".equals(mTel) || ValidateUtil.isSpaceCharOnly(mTel)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・電話番号　");
        }
        // ユーザー名
        if ("".equals(mUsername)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・メールアドレス　");
        }

        // パスワード
        if (Mode.REGIST == mMode && "".equals(mPassword)) {
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append("・パスワード　");
        }

        return sb.toString();
    }

    /**
     * 項目の値チェック
     *
     * @return String
     */
    public String varidate() {
        // Unlike required(), each message here ends in its own newline.
        StringBuilder sb = new StringBuilder();

        saveDisplay();

        // ユーザ名
        if (!"".equals(mUsername)) {

            // メールアドレス形式のチェック
            if (!MailAdressValidator.isMailAddress(mUsername)) {
                sb.append("・メールアドレスの形式が一致しません。入力内容を確認ください。\n");
            }

            // ユーザ名の空き状況チェック
            if (mGroupChecking.getVisibility() == View.VISIBLE || mGroupError.getVisibility() == View.VISIBLE || mGroupUsed.getVisibility() == View.VISIBLE) {
                sb.append("・このメールアドレスは空き確認が取れていません\n");
            }
        }

        // パスワード
        if (Mode.REGIST == mMode && !"".equals(mPassword)) {
            // パスワード桁数チェック
            if (4 > mPassword.length()) {
                sb.append("・パスワードは4文字以上必要です。\n");
            }

            // パスワードが英数記号か
            if (!mPassword.matches("^[0-9a-zA-Z@!#\\$%’\\*\\+\\-/=\\?\\^_`\\{|\\}~\\.\"\\(\\)<>\\[\\]:;,\\\\]+$")) {
                sb.append("・パスワードは半角英数記号のみでお願いします。\n");
            }

            // パスワードと確認の入力一致
            if (!mPasswordCheck.equals(mPassword)) {
                sb.append("・パスワードとパスワード確認の入力内容が一致しません。\n");
            }
        }

        return sb.toString();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key asks for confirmation instead of leaving at once, and returning true marks
        // the event as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // 戻るアラートの表示
            showCloseAlert();
            return true;
        }
        return false;
    }


    /**
     * 引数までの ViewGroup の全ての子 view にフォーカスリスナを設定
     * EditTextの場合は文字を reValue する
     * ButtonやImageButton の場合はフォーカスされないようにする
     * フォーカスを失った時にインプットメソッドを非表示にする
     *
     * @param parentView ViewGroup
     */
    private void settingChildView(View parentView) {
        // Walks the view tree depth-first, recursing into any ViewGroup that is neither an
        // EditText nor a button, so nested fields get listeners too.
        for (int i = 0; i < ((ViewGroup) parentView).getChildCount(); i++) {
            View tempView = ((ViewGroup) parentView).getChildAt(i);

            if (tempView instanceof EditText) { // インプットの項目
                final View editText = tempView;
                editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    // フォーカスが当たったか外れたか
                    public void onFocusChange(View v, boolean hasFocus) {

                        // Gaining focus forces the keyboard open; losing it hides the keyboard and
                        // normalizes the listed fields.
                        if (hasFocus) {
                            // キーボードを出す
                            mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);


                        } else {
                            // キーボードを隠す
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                            // 対象のEditTextは入力内容を半角化する
                            if (v instanceof EditText) {
                                switch (v.getId()) {
                                    case R.id.fragment_user_regist_edit_username:
                                    case R.id.fragment_user_regist_edit_password:
                                    case R.id.fragment_user_regist_edit_password_check:
                                    case R.id.fragment_user_regist_edit_zipcode:
                                    case R.id.fragment_user_regist_edit_tel:
                                        // Rewriting the username here fires mTextWatcher, which
                                        // restarts the two-second availability check.
                                        EditText edit = (EditText) v;

                                        // 半角化
                                        edit.setText(TextNormalizeUtil.toSmall(edit.getText().toString()));

                                        break;
                                }
                            }


                        }
                    }
                });
            } else if (tempView instanceof Button || tempView instanceof ImageButton) { // ボタンも含め
                final View button = tempView;
                button.setOnFocusChangeListener(new OnFocusChangeListener() {
                    // フォーカスが当たったか外れたか
                    public void onFocusChange(View v, boolean hasFocus) {

                    // Buttons are made focusable only inside their click handlers, and this takes
                    // focusability away again when focus moves on, so taps behave as plain clicks.
                    if (!hasFocus) {
                        // ボタンは完全にフォーカスを外す
                        v.setFocusable(false);
                        v.setFocusableInTouchMode(false);

                    }
                    }

                });
            } else if (tempView instanceof ViewGroup) {
                settingChildView(tempView);
            }
        }
    }
}
