/*
 * Shows a member area that switches between a login form and a member status page, depending on
 * whether CustomLoginManager reports an extra login. On each resume, a logged-in user is signed in
 * again with stored credentials, and a new login starts from the login button after validation;
 * both paths send the same credentials to CustomLoginManager and UserLoginManager. Only the
 * CustomLoginManager listener drives the screen: it stores the returned ExtraServerTransportModel
 * and calls showDetail, which fills in the name, member number, points and point expiry. When the
 * member number has 10 characters, a Code 39 barcode is built off the main thread through a
 * Loader. mIsLogging and the progress dialog keep login requests from overlapping, and the other
 * buttons push fragments onto TopActivity through StackEntry.
 */
package com.seldezo.androidstudiotemplate;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.CustomLoginManager;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.ExtraServerTransportModel;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.TextNormalizeUtil;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code39Writer;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Must be hosted by a TopActivity, because onCreate casts getActivity() to it; the lifecycle
 * methods also cast the host to EFBaseActivity to control the tab menu.
 */
public class MembersFragment extends EFBaseFragment {


    private static final String TAG = "MembersFragment";

    //Intent extra
    public static final String EXTRA_URL = "url";
    /**
     * Argument keys read in onCreate, and both default to true when absent; this fragment itself
     * puts EXTRA_SHOW_MENU=false when it opens the coupon and shop fragments.
     */
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";
    public static final String EXTRA_SHOW_MENU  = "extra_show_menu";
    /**
     * Set from isExtraLogin in onResume before the re-login answer arrives, so
     * onCustomLoginSuccess can tell a fresh button login (false) from a resume re-login (true) and
     * count only the former as a LOGIN action.
     */
    private boolean isLoggedIn;

    private TopActivity mTopActivity;
    private InputMethodManager mInputMethodManager;

    // フラグメントio(intent.putExtra)のデータ受け取り用
    private boolean mEnableTitle = true;
    private boolean mEnableMenu  = true;


    // 会員情報登録ユーザーのログインする前にログイン画面を表示
    private ViewGroup mGroupLoginPage;
    private EditText  mEditUsername;
    private EditText  mEditPassword;
    private ImageButton mLoginBtn;
    private ImageView mAboutMemberRegistrationBtn;
    private ImageView mClubcardEnable;   // ログイン前画面の会員データ更新ボタン

    // 会員情報登録ユーザーのログイン後ステータスを表示
    private ViewGroup mGroupStatusPage;
    private TextView mAccountid;
    private TextView mName;
    private ImageView mCouponButton;
    private ImageView mShopButton;
    private ViewGroup mGroupStatus;       // 有効期限ステータス
    private ImageView mClubcardDisable;   // ログイン後画面の会員データ更新ボタン
    private TextView mCurrent_point;
    private TextView mLost_point_day;


    // 共通部品
    private ImageButton mIdReminderBtn;
    private ImageButton mPwReminderBtn;
    private ImageButton mMenuButton;
    private ViewGroup mGroupTitle;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ImageView mLogoutBtn;
    private ProgressDialog mProgressDialog;

    // ユーザー情報用
    private String mUsername;
    private String mPassword;
    private HttpImageCacheManager mHICM;
    private CustomLoginManager mCLM;
    private CustomLoginManager.OnExtraLoginListener mOnExtraLoginManager;
    private UserLoginManager.OnLoginListener mOnLoginManager;
    private UserLoginManager mULM;
    private ExtraServerTransportModel mUserData;
    private SimpleDateFormat mDateFormat;
    private TCommonSettingModel mTabSetting;
    /**
     * Re-entry guard for the login button: set true by isLoggingAndDialogShow before validation
     * and set false again on every validation failure and in both extra-login callbacks.
     */
    private boolean mIsLogging;

    private int mCardBtnImageSize = 0;
    private int mImageSetCount = 0;
    private Boolean mStateflag = false;
    private StateListDrawable mStates= new StateListDrawable();

    // BC画像コード処理のパラメータ
    private ImageView mBarcodeImage;
    public boolean mDialogOpenFlag100 = false;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers come from getInstance; UserLoginManager is given the application context
        // rather than the activity.
        mCLM = CustomLoginManager.getInstance(getActivity());
        mULM = UserLoginManager.getInstance(getActivity().getApplicationContext());
        //タブ・メニュー設定を取得
        if (mTabSetting == null) {
            mTabSetting = AppConfig.getConfig().membersSettings;
        }

        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        mDateFormat = new SimpleDateFormat(getString(R.string.format_date_2));

        // A host that is not a TopActivity fails here with ClassCastException.
        mTopActivity = (TopActivity) getActivity();

        // 引数からデータ受け取り
        Bundle data = getArguments();
        // Without arguments the fragment keeps both the title bar and the side menu button
        // visible.
        if (data != null)
        {
            mEnableTitle = data.getBoolean(EXTRA_SHOW_TITLE, true);
            mEnableMenu  = data.getBoolean(EXTRA_SHOW_MENU, true);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members, container, false);
        // Runs before any other lookup so every EditText and button in the inflated tree already
        // has its focus listener when the click handlers below start moving focus.
        settingChildView(view);



        mMenuButton = (ImageButton)view.findViewById(R.id.header_button_menu);

        FrameLayout groupTitle = (FrameLayout)view.findViewById(R.id.group_title);
        ImageView infoView = (ImageView) view.findViewById(R.id.header_image_info);
        TextView titleView = (TextView)view.findViewById(R.id.header_text_title);

        // A configured background image takes precedence; the color is used only when
        // backgroundImage is null.
        if (mTabSetting.header.backgroundImage != null) {
            groupTitle.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            groupTitle.setBackgroundColor(mTabSetting.header.backgroundColor);
        }

        // INVISIBLE rather than GONE keeps the title area's space in the layout when the title is
        // turned off.
        groupTitle.setVisibility(mEnableTitle ? View.VISIBLE : View.INVISIBLE);
        // Either the image or the styled text is made visible, never both; the text branch applies
        // size and color from the same header settings.
        if (mTabSetting.header.titleImage != null) {
            infoView.setVisibility(View.VISIBLE);
            infoView.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        }
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(mTabSetting.header.titleText);
            titleView.setTextSize(mTabSetting.header.titleFontSize);
            titleView.setTextColor(mTabSetting.header.titleFontColor);
        }


        // The loading group stays on screen and the body stays hidden until showDetail or one of
        // the extra-login callbacks swaps them.
        mGroupLoading = (ViewGroup)view.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup)view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);



        // メニューからの表示の場合
        if (mEnableMenu)
        {
            // メニューを表示
            view.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
        }
        else
        {
            // 戻るを表示
            view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            // 戻るの処理
            view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        // Opened from the menu, the menu button opens the side menu; opened as a sub-screen, the
        // menu button is removed and the back button set up above takes its place.
        if (mEnableMenu)
        {
            mMenuButton.setVisibility(View.VISIBLE);
            mMenuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EFBaseActivity activity = (EFBaseActivity)getActivity();
                    activity.sideMenuOpen(v);
                }
            });
        }
        else
        {
            mMenuButton.setVisibility(View.GONE);
        }

        // ログイン画面のルート
        mGroupLoginPage = (ViewGroup) view.findViewById(R.id.member_group_login);
        mEditUsername = (EditText) view.findViewById(R.id.fragment_member_login_edit_membername);
        mEditPassword = (EditText) view.findViewById(R.id.fragment_member_login_edit_password);
        mLoginBtn = (ImageButton) view.findViewById(R.id.fragment_member_login_button_login);
        mClubcardEnable = (ImageView)view.findViewById(R.id.fragment_member_status_button_club_card_enable);
        mAboutMemberRegistrationBtn = (ImageView)view.findViewById(R.id.about_member_registration_button);
        mIdReminderBtn = (ImageButton) view.findViewById(R.id.member_id_reminder);
        mPwReminderBtn = (ImageButton) view.findViewById(R.id.member_password_reminder);

        // ステータス画面のルート
        mClubcardDisable = (ImageView)view.findViewById(R.id.fragment_member_status_change_button);
        mShopButton = (ImageView)view.findViewById(R.id.fragment_member_shop_button);
        mCouponButton = (ImageView)view.findViewById(R.id.fragment_member_coupon_button);
        mGroupStatusPage = (ViewGroup)view.findViewById(R.id.member_group_status);
        mAccountid = (TextView)view.findViewById(R.id.fragment_member_status_text_accountid);
        mName = (TextView)view.findViewById(R.id.fragment_member_status_text_name);
        mBarcodeImage = (ImageView)view.findViewById(R.id.barcode_image_view);

        mGroupStatus = (ViewGroup) view.findViewById(R.id.fragment_member_status_area);
        mCurrent_point = (TextView) view.findViewById(R.id.fragment_member_status_text_current_point);
        mLost_point_day = (TextView)view.findViewById(R.id.fragment_member_status_text_next_lost_day);
        mLogoutBtn = (ImageView)view.findViewById(R.id.fragment_member_logout_button);

        // ログイン処理中に出すダイアログの設定
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(com.seldezo.androidstudiotemplate.R.string.register_label));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // ログインボタン押下時にキーボードを消す
                mInputMethodManager.hideSoftInputFromWindow(mGroupBody.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                // Taking focus away from the text fields fires their focus listeners from
                // settingChildView, which normalize the ID and password text before it is read a
                // few lines below.
                v.requestFocus();

                //処理途中の場合は何もしない
                if(mIsLogging) return;
                //処理途中にログインダイアログを立ちあげ
                isLoggingAndDialogShow("ログイン中...",true);

                mUsername = mEditUsername.getText().toString(); //テキストボックスからIDを取得
                mPassword = mEditPassword.getText().toString(); //テキストボックスからパスワードを取得

                checkValidationAndLogin();
            }
        });

        // 会員登録ボタン押下時
        mClubcardEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Buttons on the login page log the link under ACCOUNT_LOGIN, while the my-page
                // button below logs under ACCOUNT_TOP.
                showInAppBrowzer(v, AppCustomizedConfig.SIGN_UP_URL,SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
            }
        });
        mAboutMemberRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showInAppBrowzer(v, AppCustomizedConfig.REGISTRATION_URL,SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
            }
        });

        // パスワード忘れボタン
        mPwReminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showInAppBrowzer(v, AppCustomizedConfig.REMINDER_PASSWORD_URL,SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
            }
        });

        // ログインID忘れ
        mIdReminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showInAppBrowzer(v, AppCustomizedConfig.REMINDER_ID_URL,SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
            }
        });

        // 会員情報修正ページへ遷移
        mClubcardDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showInAppBrowzer(v, AppCustomizedConfig.MYPAGE_URL, SLConst.UAConst.MediaContext.ACCOUNT_TOP);
            }
        });

        // クーポン一覧を呼び出す
        mCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle shopData = new Bundle();
                // Passing EXTRA_SHOW_MENU=false makes the pushed fragment receive the same flag
                // this fragment reads in onCreate.
                shopData.putBoolean(EXTRA_SHOW_MENU, false);

                StackEntry entry = new StackEntry("CouponListFragment", shopData);
                mTopActivity.addSubFragment(entry);
            }
        });

        // ショップボタン押下時に店舗一覧フラグメントを呼び出す
        mShopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Bundle shopData = new Bundle();
                // The button in the body and the one in the header both open ShopMenuFragment with
                // extras_follow; only the header version also sets extras_not_show_map.
                shopData.putBoolean("extras_follow", true);
                shopData.putBoolean(EXTRA_SHOW_MENU, false);
                StackEntry entry = new StackEntry("ShopMenuFragment", shopData);
                mTopActivity.addSubFragment(entry);
            }
        });


        //Header 上のショップ button タップ
        view.findViewById(R.id.header_button_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle shopData = new Bundle();
                shopData.putBoolean(EXTRA_SHOW_MENU, false);
                shopData.putBoolean("extras_follow", true);
                shopData.putBoolean("extras_not_show_map", true);
                StackEntry entry = new StackEntry("ShopMenuFragment", shopData);
                TopActivity topActivity = (TopActivity) getActivity();
                topActivity.addSubFragment(entry);
            }
        });

        //ログアウト
        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                logout();
            }
        });

        // The listener objects must exist before any login call; onResume, the first caller, runs
        // after onCreateView, so they are ready by then.
        setupListeners();
        return view;
    }

    /**
     * 各種ボタンが押下された際にin app browserを起動する。（その際に押下した画面を計測）
     */
    private void showInAppBrowzer(View v, String url, String pageView){

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // リンク計測の呼び出し UserAction計測 cntector計測
        EverforthSendLog.getInstance(getActivity()).sendLinkAction(getActivity(), SendLogModelBuilder.getActionLogWithMediatorModel(SLConst.UAConst.Kind.REFER, pageView, SLConst.UAConst.Resouce.URL, "", url, SLConst.UAConst.Mediator.ACCOUNT, ""));

        // InAppBrowzerを表示をする
        new InAppBrowzerFragment();
        Bundle nextData = new Bundle();
        nextData.putString("title", "");
        nextData.putString("url", url);
        nextData.putString("extra_mode", "mode_pop_all");

        StackEntry entry = new StackEntry("InAppBrowzerFragment", nextData);
        mTopActivity.addSubFragment(entry);
    }

    /**
     * ユーザ名とパスワードのバリデーシャンチェック後、ログイン
     */
    private void checkValidationAndLogin(){
        // The username is checked before the password, and each failure shows its own alert and
        // clears the login flag and dialog without any network call; for example, an empty ID
        // field gives error_missing_userid even when the password is empty too.
        if (mUsername == null || mUsername.length() == 0) {
            showErrorAlert(getString(R.string.error_missing_userid), R.layout.dialog_custom_ok);
            isLoggingAndDialogShow(false);
            return;
        }

        if (mPassword == null || mPassword.length() == 0) {
            showErrorAlert(getString(R.string.error_missing_password), R.layout.dialog_custom_ok);
            isLoggingAndDialogShow(false);
            return;
        }
        // 会員情報のログイン処理
        mCLM.extraLogin(getActivity(), mUsername, mPassword, mOnExtraLoginManager);
        mULM.login(getContext(), mUsername, mPassword, false,  mOnLoginManager);
    }

    /*   エラーダイアログ表示 */
    private void showErrorAlert(String message, int resource) {
        // A null or empty message shows nothing, and the dialog is shown only while isActive()
        // returns true.
        if (null != message && !"".equals(message)) {
            if (isActive()) {
                CustomDialog dialog = new CustomDialog();
                dialog.setResouce(resource);
                dialog.setMessage(message);
                dialog.show(getFragmentManager(), getTag());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // メニューを表示
        EFBaseActivity activity = (EFBaseActivity) getActivity();
        // The tab menu is requested visible on every start, whatever mode the fragment was opened
        // in.
        activity.setVisibleTabMenuWithAnim(true);

    }

    @Override
    public void onStop() {
        super.onStop();
        // A fragment opened without the menu asks for the tab menu again when it stops, provided
        // it is still attached.
        if (!mEnableMenu && getActivity() != null) {
            EFBaseActivity activity = (EFBaseActivity) getActivity();
            activity.setVisibleTabMenuWithAnim(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // フラグメントが非表示になる時にキーボードを開いている場合は非表示にする。
        save();

        // getCurrentFocus can be null when nothing is focused, so the keyboard is hidden only when
        // there is a focused view to take a window token from.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d("MembersFragment", "onResume()");

        // メニューを表示
        EFBaseActivity activity = (EFBaseActivity) getActivity();
        activity.setVisibleTabMenuWithAnim(true);

        // ログイン状態に応じて表示を更新
        if(!mCLM.isExtraLogin()){
            isLoggedIn = false;
            showDetail();
        }else{
            isLoggedIn = true;
            loginReqest();
        }

    }

    private void setupListeners() {
        // 会員情報のログインリスナー
        mOnExtraLoginManager = new CustomLoginManager.OnExtraLoginListener() {
            @Override
            public void onCustomLoginFail(int statusCode)
            {
                Log.d("MembersFragment", "ログイン失敗");
                if (isAdded()) {
                    CustomDialogDisplay("-1");
                }
                isLoggingAndDialogShow(false);
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                return;
            }

            @Override
            public void onCustomLoginSuccess(int statusCode, ExtraServerTransportModel object)
            {
                Log.d("MembersFragment", "通信成功");
                isLoggingAndDialogShow(false);
                // A transport success still counts as a login only when the result is "00000"; any
                // other code logs out and shows the message chosen by CustomDialogDisplay, for
                // example "80001" gives member_login_alert_diana_b.
                final String resultCode = object.getResult();
                if (!resultCode.equals("00000")) {
                    Log.d("MembersFragment", "ログイン失敗");
                    mCLM.extraLogout();
                    if (isAdded()) {
                        CustomDialogDisplay(resultCode);
                    }
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    return;
                }
                Log.d("MembersFragment", "ログイン成功");

                //ログインされた時の処理
                if(!isLoggedIn){
                    EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.LOGIN, SLConst.UAConst.MediaContext.ACCOUNT, SLConst.UAConst.Resouce.USER, ""));
                }

                // showDetail reads this field, so it has to be stored before the call below.
                mUserData = object;
                showDetail();
            }
        };
        // UserLoginManager results are only logged and never change what is shown.
        mOnLoginManager = new UserLoginManager.OnLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.d("user login", "onLoginSuccess");
            }

            @Override
            public void onFirstLoginSuccess(final int statusCode) {
                Log.d("user login", "onFirstLoginSuccess");
            }

            @Override
            public void onLoginFail() {
                Log.d("user login", "onLoginFail");

            }

            @Override
            public void onFirstLoginFail(final int statusCode) {
                Log.d("user login", "onLoginFail");
            }
        };
    }



    private void save() {
        mUsername = mEditUsername.getText().toString();
    }

    /**
     * ログインした結果を取得し、会員詳細情報を表示する。
     */
    private void showDetail()
    {
        // Called from asynchronous login callbacks, so it returns early once the fragment is
        // detached and its views should not be touched.
        if (!isAdded())
        {
            return;
        }

        // 未ログイン
        if (!mCLM.isExtraLogin())
        {
            // The login page is reset to empty fields and a page view is logged under
            // ACCOUNT_LOGIN.
            isLoggedIn = false;
            executeSendlog(SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
            if(mDialogOpenFlag100 == false) {
                mDialogOpenFlag100 = true;
            }
            mGroupLoginPage.setVisibility(View.VISIBLE);
            mGroupStatusPage.setVisibility(View.GONE);
            mEditUsername.setText("");
            mEditPassword.setText("");
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);

            return;
        }
        // ログイン済み
        else
        {
            isLoggedIn = true;

            // Logged in but without member data: the session is dropped and code "99999" falls
            // through to the default member_login_alert_diana_d message.
            if (mUserData == null)
            {
                mCLM.extraLogout();
                CustomDialogDisplay("99999");
                executeSendlog(SLConst.UAConst.MediaContext.ACCOUNT_LOGIN);
                mGroupLoading.setVisibility(View.GONE);
                mGroupBody.setVisibility(View.VISIBLE);
                return;
            }

            //UA計測
            executeSendlog(SLConst.UAConst.MediaContext.ACCOUNT_TOP);

            String name = mUserData.getName();
            mName.setText(name);

            String tpid = mUserData.getTpid();
            // 会員番号が10桁の場合はバーコードを作成
            if (tpid.length() == 10) {
                Bundle args = new Bundle();
                args.putString("contents", tpid);
                // Loader id 0 is destroyed in onLoadFinished, so a later initLoader with id 0
                // creates a new loader for the current number instead of reusing a finished one.
                getActivity().getSupportLoaderManager().initLoader(0, args, callbacks);
            }

            mAccountid.setText(tpid);
            mGroupStatus.setVisibility(View.VISIBLE);


            NumberFormat nf = NumberFormat.getNumberInstance();

            // An empty point string shows "---" followed by the card_pt suffix instead of a
            // number.
            if (mUserData.getPoint().length() > 0)
            {
                mCurrent_point.setText(mUserData.getPoint() + getResources().getString(R.string.card_pt));
            }
            else
            {
                mCurrent_point.setText("---" + getResources().getString(R.string.card_pt));
            }


            String rawDate = mUserData.getPointExpireDt();
            // The placeholder stays when the expiry is null, empty or cannot be parsed with the
            // yyyy/MM/dd pattern, because both catch blocks only print the stack trace.
            String showDateStr = "----年--月--日まで";
            if (rawDate != null && !rawDate.equals(""))
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                try
                {
                    Date postDate = simpleDateFormat.parse(rawDate);
                    showDateStr = (String) DateFormat.format("yyyy年MM月dd日まで", postDate);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            mLost_point_day.setText(showDateStr);

            mGroupLoginPage.setVisibility(View.GONE);
            mGroupStatusPage.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupLoading.setVisibility(View.GONE);
        }
    }

    /*UA計測のメソッド*/
    private void executeSendlog(String screenId) {
        // Sends a NAVIGATE page-view log for the given screen context, with the remaining fields
        // empty.
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.NAVIGATE,
                        screenId, "", "", ""));

    }
    /**
     * Asks for confirmation first; only action 0 logs out, records a LOGOUT action, switches back
     * to the login page and then shows the completion dialog.
     */
    private void logout(){

        CustomDialog dialog = new CustomDialog();
        dialog.setResouce(R.layout.dialog_alert_common3);
        dialog.setMessage(R.string.setting_comment_2);
        dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction action) {
                if(action.action == 0) {
                    mCLM.extraLogout();

                    EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.LOGOUT, SLConst.UAConst.MediaContext.ACCOUNT, SLConst.UAConst.Resouce.USER, ""));

                    mGroupLoginPage.setVisibility(View.VISIBLE);
                    mGroupStatusPage.setVisibility(View.GONE);
                    isLoggedIn = false;

                    showLogoutDialog();
                }
            }
        });
        dialog.show(getFragmentManager(), getTag());


    }

    private void showLogoutDialog() {
        CustomDialog dialog = new CustomDialog();
        dialog.setResouce(R.layout.dialog_alert_common2);
        dialog.setMessage(R.string.setting_comment_3);
        // The listener has no body, so any button simply closes the completion dialog.
        dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction action) {

            }
        });
        dialog.show(getFragmentManager(), getTag());
    }

    // 画面全体にキーボード非表示アクションを設定
    private void settingChildView(View view) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText) {
                child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // SHOW_FORCED keeps the keyboard up even without an explicit user
                            // request, such as when focus is moved from code.
                            mInputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                        } else {
                            mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            if (v instanceof EditText) {
                                switch (v.getId()) {
                                    case R.id.fragment_member_login_edit_membername:
                                    // Only the two login fields are normalized with
                                    // TextNormalizeUtil.toSmall, and this happens when they lose
                                    // focus.
                                    case R.id.fragment_member_login_edit_password:
                                        //半角に正規化
                                        EditText editText = (EditText) v;
                                        String text = editText.getText().toString();
                                        text = TextNormalizeUtil.toSmall(text);
                                        editText.setText(text);
                                        break;
                                }
                            }
                        }
                    }
                });
            } else if (child instanceof Button || child instanceof ImageButton) {
                child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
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
     * Maps a result code to a layout and message. "00000" uses a two-button layout with a login
     * message, "80001" and "80002" share one message, "10001" and "-1" each have their own, and
     * any other code, such as "99999", gets member_login_alert_diana_d.
     */
    private void CustomDialogDisplay(String resultCode) {

        CustomDialog dialog = new CustomDialog();
        switch (resultCode) {
            case "00000":

                dialog.setResouce(R.layout.dialog_alert_common2);
                dialog.setMessage(getString(R.string.message_login));
                dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                    @Override
                    public void onClickCustomDialog(CustomDialog.CustomAction action) {
                        switch (action.action) {
                        }
                    }
                });
                break;
            case "80001":
            case "80002":
                dialog.setResouce(R.layout.dialog_alert_common);
                dialog.setMessage(getString(R.string.member_login_alert_diana_b));
                break;
            case "10001":
                dialog.setResouce(R.layout.dialog_alert_common);
                dialog.setMessage(getString(R.string.member_login_alert_diana_c));
                break;
            case "-1":
                dialog.setResouce(R.layout.dialog_alert_common);
                dialog.setMessage(getString(R.string.member_login_alert_diana_a));
                break;
            default:
                dialog.setResouce(R.layout.dialog_alert_common);
                dialog.setMessage(getString(R.string.member_login_alert_diana_d));
                break;
        }

        // Shown through the host activity's support fragment manager, tagged with the dialog's
        // class name.
        dialog.show(mTopActivity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    //     ログイン成功時の処理
    public void loginSuccessProcessing() {
        EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.LOGIN, SLConst.UAConst.MediaContext.ACCOUNT, SLConst.UAConst.Resouce.USER, ""));

        mSetting.setString("pref_name_userpassword", mPassword);
        mSetting.setString("pref_name_username", mUsername);

        // 会員サイトのキャッシュが悪さをし、エラー画面にならないようにキャッシュをリセットする。
        mClient.clearAllCache();

        mGroupBody.setVisibility(View.GONE);
        mGroupLoading.setVisibility(View.VISIBLE);
    }

    // ログイン/ロードダイアログの切替用
    private void isLoggingAndDialogShow(boolean isLog) {
        // The empty message leaves whatever text the progress dialog already has.
        isLoggingAndDialogShow("",isLog);
    }

    private void isLoggingAndDialogShow(String message , boolean isLog) {
        // The flag is updated before the dialog call, so the guard holds even when the dialog
        // cannot be shown because the fragment is inactive.
        mIsLogging = isLog;
        visibleloadingDialog(message,isLog);
        Log.d(TAG,"ロード中? : "+String.valueOf(isLog));
    }


    /**
     * ロード中ダイアログ
     */
    public void visibleloadingDialog(String message,Boolean visible) {
        //ログイン中の場合はダイアログでロード画面を出す。
        if(mProgressDialog == null){
            createDialog();
        }
        if(message.length() > 0) mProgressDialog.setMessage(message);
        if(mProgressDialog != null && isActive())
        {
            if (visible) {
                mProgressDialog.show();
            } else {
                mProgressDialog.dismiss();
            }
        }


    }

    /*  ダイアログ作成 */
    private void createDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);

    }


    @Override
    public void initUI() {

    }

    /**
     * Drives barcode creation: the number travels in the "contents" argument, the bitmap is made
     * on a background thread, and the result is shown here on the main thread.
     */
    private LoaderManager.LoaderCallbacks<Bitmap> callbacks = new LoaderManager.LoaderCallbacks<Bitmap>() {
        @Override
        public Loader<Bitmap> onCreateLoader(int id, Bundle idx) {
            // バーコード作成はAsyncTaskLoaderで行う
            EncodeTaskLoader loader = new EncodeTaskLoader(getActivity().getApplicationContext(), idx.getString("contents"));
            // EncodeTaskLoader does not override onStartLoading, so forceLoad is what actually
            // starts the background work.
            loader.forceLoad();
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
            // Loaderは1度処理が終わったら役割が終わるので破棄する
            getActivity().getSupportLoaderManager().destroyLoader(0);
            // A null bitmap means encode threw inside loadInBackground, and the user gets a short
            // toast instead of an image.
            if (null == bitmap)
            {
                Toast.makeText(getActivity().getApplicationContext(), "バーコードの作成に失敗しました", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // The white background fills any space around the bitmap the ImageView does not
                // cover.
                mBarcodeImage.setBackgroundColor(Color.WHITE);
                mBarcodeImage.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onLoaderReset(Loader<Bitmap> loader) {

        }
    };


    /**
     * 登録済みユーザー再ログイン
     */
    private void loginReqest() {
        // Reads the stored credentials from the pref_customasynchttpclient_members_* keys and
        // sends them to both managers, logging out first so the extra login starts from a
        // logged-out state.
        final String userId = mSetting.getString("pref_customasynchttpclient_members_account_id");
        final String pw = mSetting.getString("pref_customasynchttpclient_members_password");
        mCLM.extraLogout();
        mCLM.extraLogin(getActivity(), userId, pw, mOnExtraLoginManager);
        mULM.login(getContext(), userId, pw, false,  mOnLoginManager);
    }
    // ヘッダー用Drawableの取得
    private Drawable getDrawableExtra(Resources resources, int id) {
        // Loads the header drawable with a null theme, so theme attributes inside it are not
        // resolved.
        return ResourcesCompat.getDrawable(resources, id, null);
    }



    /**
     * バーコード作成Loader
     */
    public static class EncodeTaskLoader extends AsyncTaskLoader<Bitmap> {

        private String mContents;

        public EncodeTaskLoader(Context context, String contents) {
            super(context);
            mContents = contents;
        }

        @Override
        public Bitmap loadInBackground() {
            try {
                // Any exception while encoding becomes a null result, which onLoadFinished reports
                // with a toast.
                return encode(mContents);
            }
            catch (Exception e) {
                return null;
            }
        }

        /**
         * Asks the Code 39 writer for a 200 by 50 matrix, then takes the real size from the matrix
         * before filling pixels, because the writer may return other dimensions. Set bits become
         * opaque black (0xFF000000) and clear bits opaque white (0xFFFFFFFF).
         */
        private Bitmap encode(String contents) throws Exception {

            // 幅200 高さ50でバーコードをエンコード
            Code39Writer c39w = new Code39Writer();
            int width = 200;
            int height = 50;
            BitMatrix bm = c39w.encode(mContents, BarcodeFormat.CODE_39, width, height);

            // エンコードした文字列をビットマップに書き込む処理
            width = bm.getWidth();
            height = bm.getHeight();
            int[] bmpWhiteBlack = new int[width * height];
            for (int y = 0; y < height; y++) {
                // Pixels are stored row by row, so with width 200 the pixel at x=3, y=2 goes to
                // index 2*200+3=403.
                int offSet = y * width;
                for (int x = 0; x < width; x++) {
                    // Output column x reads matrix column width-x, so columns are taken starting
                    // from the matrix's right edge.
                    bmpWhiteBlack[x + offSet] = bm.get(width-x, y) ? 0xFF000000 : 0xFFFFFFFF;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, matching the row-major layout of the array filled
            // above.
            bitmap.setPixels(bmpWhiteBlack, 0, width, 0, 0, width, height);
            return bitmap;
        }
    }


    @Override
    public void reloadWithData(Bundle data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Returning false leaves every key event, including Back, to the host.
        return false;
    }
}
