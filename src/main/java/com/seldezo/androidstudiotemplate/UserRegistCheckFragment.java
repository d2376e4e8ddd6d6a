/*
 * Shows a read-only confirmation of profile values handed in through the fragment arguments, then
 * posts them either as a new registration or as a profile update. onCreate reads the mode and
 * every field from the arguments, and onCreateView binds the views and adjusts them to the mode.
 * It also wires the buttons, builds the progress dialog and calls setupListeners to create the two
 * callbacks. onResume then fills the text views through show. Submitting posts the values with
 * mRegistListener: a registration is followed by a login with the same credentials, whose
 * mListener shows the completion dialog, while an update or renewal shows that dialog directly;
 * closing it marks the arguments with a back flag and pops the back stack.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.OAuthResponseModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UserRegistCheckFragment extends EFBaseFragment {

	private static final String TAG = "UserRegistCheckFragment";

	/**
	 * Argument key whose value picks the mode; a missing or unrecognised value leaves the REGIST
	 * default from mMode.
	 */
	public static final String EXTRA_MODE = "extra_mode";
	public static final String MODE_USER_REGIST = "mode_user_regist";
	public static final String MODE_USER_UPDATE = "mode_user_update";
	public static final String MODE_USER_RENEWAL = "mode_user_renewal";

	/**
	 * Private keys read in onCreate; any Bundle passed to this fragment has to use these exact
	 * strings for the fields to show up.
	 */
	private static final String EXTRA_SEI = "extra_sei";
	private static final String EXTRA_MEI = "extra_mei";
	private static final String EXTRA_KANA_SEI = "extra_kana_sei";
	private static final String EXTRA_KANA_MEI = "extra_kana_mei";
	private static final String EXTRA_ZIPCODE = "extra_zipcode";
	private static final String EXTRA_REGION = "extra_region";
	private static final String EXTRA_REGION_ID = "extra_region_id";
	private static final String EXTRA_ADRESS1 = "extra_address1";
	private static final String EXTRA_ADRESS2 = "extra_address2";
	private static final String EXTRA_ADRESS3 = "extra_address3";
	private static final String EXTRA_TEL = "extra_tel";
	private static final String EXTRA_GENDER_CODE = "extra_gender_code";
	private static final String EXTRA_GENDER = "extra_gender";
	private static final String EXTRA_BIRTHDAY_YEAR = "extra_birthday_year";
	private static final String EXTRA_BIRTHDAY_MONTH = "extra_birthday_month";
	private static final String EXTRA_BIRTHDAY_DAY = "extra_birthday_day";
	private static final String EXTRA_USERNAME = "extra_username";
	private static final String EXTRA_PASSWORD = "extra_password";

	/**
	 * Set to true on this fragment's own arguments just before the completion dialog pops the back
	 * stack.
	 */
	private static final String EXTRA_BACK = "extra_back";

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;

	private ScrollView mScrollView;
	private TextView mTitleText;
	private TextView mTextSei;
	private TextView mTextMei;
	private TextView mTextKanaSei;
	private TextView mTextKanaMei;
	private TextView mTextZipcode;
	private TextView mTextRegion;
	private TextView mTextAddress1;
	private TextView mTextAddress2;
	private TextView mTextAddress3;
	private TextView mTextTel;
	private TextView mTextGender;
	private TextView mTextBirthday;
	private TextView mTextUsername;
	private TextView mTextPassword;

	private ViewGroup mGroupPassword;

	private ImageButton mSubmitButton;
	private ImageButton mBackButton;

	private JsonCacheManager mClient;

	private UserLoginManager mULM;
	private EverforthOAuth20StatusManager mOAuth;

	private Mode mMode = Mode.REGIST;

	/**
	 * Only mEnableMenu is read: while it is false, onStart hides the host's tab menu and onStop
	 * shows it again.
	 */
	private boolean mEnableTitle = true;
	private boolean mEnableMenu = false;

	/**
	 * Created in onCreateView and set to null after a success, after a failed login, and in
	 * onDestroyView, so every use checks for null first.
	 */
	private ProgressDialog mProgressDialog;

	private Handler mHandler = new Handler();

	private AlertDialog mAlertDialog;

	// for regist
	private String mSei;
	private String mMei;
	private String mKanaSei;
	private String mKanaMei;
	private String mZipcode;
	private String mRegionId;
	private String mRegion;
	private String mAddress1;
	private String mAddress2;
	private String mAddress3;
	private String mTel;
	/**
	 * The numeric gender code that is sent to the server, while mGender holds the text that is
	 * shown.
	 */
	private int mSelectedGender;
	private String mGender;
	/**
	 * Bundle.getInt returns 0 for a missing key, so absent birthday parts show and post as
	 * "0-0-0".
	 */
	private int mBirthdayYear;
	private int mBirthdayMonth;
	private int mBirthdayDay;
	private String mUsername;
	private String mPassword;

	/**
	 * Handles the POST response for every mode; it is created in setupListeners and read only when
	 * submit is clicked.
	 */
	private FailOverOnLoadListener<OAuthResponseModel> mRegistListener;

	/**
	 * Login callback, used only after a successful registration POST.
	 */
	private UserLoginManager.OnLoginListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
		mULM = UserLoginManager.getInstance(getActivity());
		mOAuth = EverforthOAuth20StatusManager.getInstance(getActivity());

		// Without arguments every field stays null or 0 and the mode stays REGIST.
		Bundle bundle = getArguments();
		if (bundle != null) {
			String mode = bundle.getString(EXTRA_MODE);
			if (MODE_USER_REGIST.equals(mode)) {
				mMode = Mode.REGIST;
			} else if (MODE_USER_UPDATE.equals(mode)) {
				mMode = Mode.UPDATE;
			} else if (MODE_USER_RENEWAL.equals(mode)) {
				mMode = Mode.RENEWAL;
			}

			mSei = bundle.getString(EXTRA_SEI);
			mMei = bundle.getString(EXTRA_MEI);
			mKanaSei = bundle.getString(EXTRA_KANA_SEI);
			mKanaMei = bundle.getString(EXTRA_KANA_MEI);
			mZipcode = bundle.getString(EXTRA_ZIPCODE);
			mRegionId = bundle.getString(EXTRA_REGION_ID);
			mRegion = bundle.getString(EXTRA_REGION);
			mAddress1 = bundle.getString(EXTRA_ADRESS1);
			mAddress2 = bundle.getString(EXTRA_ADRESS2);
			mAddress3 = bundle.getString(EXTRA_ADRESS3);
			mTel = bundle.getString(EXTRA_TEL);
			mSelectedGender = bundle.getInt(EXTRA_GENDER_CODE);
			mGender = bundle.getString(EXTRA_GENDER);
			mBirthdayYear = bundle.getInt(EXTRA_BIRTHDAY_YEAR);
			mBirthdayMonth = bundle.getInt(EXTRA_BIRTHDAY_MONTH);
			mBirthdayDay = bundle.getInt(EXTRA_BIRTHDAY_DAY);
			mUsername = bundle.getString(EXTRA_USERNAME);
			mPassword = bundle.getString(EXTRA_PASSWORD);
		}
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_regist_check, container, false);

		mTitleText = (TextView) view.findViewById(R.id.header_text_title);

		mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);

		mScrollView = (ScrollView) view.findViewById(R.id.fragment_user_regist_scrollview);
		mTextSei = (TextView) view.findViewById(R.id.fragment_user_regist_text_sei);
		mTextMei = (TextView) view.findViewById(R.id.fragment_user_regist_text_mei);
		mTextKanaSei = (TextView) view.findViewById(R.id.fragment_user_regist_text_kanasei);
		mTextKanaMei = (TextView) view.findViewById(R.id.fragment_user_regist_text_kanamei);
		mTextZipcode = (TextView) view.findViewById(R.id.fragment_user_regist_text_zipcode);
		mTextRegion = (TextView) view.findViewById(R.id.fragment_user_regist_text_region);
		mTextAddress1 = (TextView) view.findViewById(R.id.fragment_user_regist_text_address1);
		mTextAddress2 = (TextView) view.findViewById(R.id.fragment_user_regist_text_address2);
		mTextAddress3 = (TextView) view.findViewById(R.id.fragment_user_regist_text_address3);
		mTextTel = (TextView) view.findViewById(R.id.fragment_user_regist_text_tel);
		mTextGender = (TextView) view.findViewById(R.id.fragment_user_regist_text_gender);
		mTextBirthday = (TextView) view.findViewById(R.id.fragment_user_regist_text_birthday);
		mTextUsername = (TextView) view.findViewById(R.id.fragment_user_regist_text_username);

		mGroupPassword = (ViewGroup) view.findViewById(R.id.group_password);
		mTextPassword = (TextView) view.findViewById(R.id.fragment_user_regist_text_password);

		mSubmitButton = (ImageButton) view.findViewById(R.id.fragment_user_regist_button_submit);
		mBackButton = (ImageButton) view.findViewById(R.id.fragment_user_regist_button_back);

		// REGIST shows the password row; UPDATE and RENEWAL hide it, and RENEWAL reuses the
		// registration title.
		switch (mMode) {
		case REGIST:
			mTitleText.setText(R.string.title_register_check);
			mGroupPassword.setVisibility(View.VISIBLE);
			mTextPassword.setVisibility(View.VISIBLE);

			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);

			break;
		case UPDATE:
		case RENEWAL:
			if (Mode.UPDATE == mMode) {
				mTitleText.setText(R.string.title_update_check);
			} else {
				mTitleText.setText(R.string.title_register_check);
			}
			mGroupPassword.setVisibility(View.GONE);
			mTextPassword.setVisibility(View.GONE);
			
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
			break;
		}

		// Both back buttons leave without posting and without setting the back flag.
		view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				getFragmentManager().popBackStack();
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				getFragmentManager().popBackStack();
			}
		});

		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {

				// Moves focus onto the submit button itself, taking it away from any other focused
				// view before the request starts.
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();

				// The dialog is created later in onCreateView, but a failed login after
				// registration nulls it, so it is checked before showing.
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}

				HashMap<String, String> paramsPost = new HashMap<String, String>();

				// A registration uses the uuid kept by the login manager, while an update or
				// renewal uses the one in the current OAuth status.
				String uuid = null;
				switch (mMode) {
				case REGIST:
					uuid = mULM.getUuid();
					break;
				case UPDATE:
				case RENEWAL:
					uuid = mOAuth.get().uuid;
					break;
				}
				paramsPost.put("client_id", "clientid");
				paramsPost.put("client_secret", "clientSecret");
				paramsPost.put("uuid", uuid);

				// for regist
				paramsPost.put("username", mUsername);
				// The password is sent only for a registration, which matches its row being hidden
				// in the other modes.
				if (Mode.REGIST == mMode) {
					paramsPost.put("password", mPassword);
				}
				paramsPost.put("ostype", "android");
				// mMei fills first_name and mSei fills last_name, and the kana fields follow the
				// same pairing.
				paramsPost.put("first_name", mMei);
				paramsPost.put("last_name", mSei);
				paramsPost.put("phonetic_first_name", mKanaMei);
				paramsPost.put("phonetic_last_name", mKanaSei);
				paramsPost.put("email", mUsername);
				// Parts are joined without zero padding, e.g. year 1990, month 4, day 7 gives
				// "1990-4-7".
				paramsPost.put("birthday", mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);
				paramsPost.put("gender", String.valueOf(mSelectedGender));
				paramsPost.put("zipcode", mZipcode);
				paramsPost.put("region", mRegionId);
				paramsPost.put("address1", mAddress1);
				// The last two address lines are merged into one parameter, e.g. "Bldg" and "5F"
				// become "Bldg 5F".
				paramsPost.put("address2", mAddress2 + " " + mAddress3);
				paramsPost.put("tel", mTel);

				// The map is identical for both endpoints apart from the password entry; only the
				// URL depends on the mode.
				switch (mMode) {
				case REGIST:
					mClient.requestPost(AppConfig.getURLRegisterForPOST(), OAuthResponseModel.class, paramsPost, mRegistListener);
					break;
				case UPDATE:
				case RENEWAL:
					mClient.requestPost(AppConfig.getURLUpdateProfileForPOST(), OAuthResponseModel.class, paramsPost, mRegistListener);
					break;
				}
			}
		});

		// RENEWAL shares the registration message. Making the dialog non-cancelable keeps it on
		// screen until a callback dismisses it.
		mProgressDialog = new ProgressDialog(getActivity());
		switch (mMode) {
		case REGIST:
		case RENEWAL:
			mProgressDialog.setMessage(getString(R.string.register_label));
			break;
		case UPDATE:
			mProgressDialog.setMessage(getString(R.string.update_label));
			break;
		}
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);

		// Must run before the submit button can be used, since the click passes mRegistListener
		// and the response handler refers to mListener; it runs again on each new view.
		setupListeners();

		return view;
	}

	@Override
	public void onDestroyView () {
		// Dropping the dialog references makes callbacks that arrive after the view is gone skip
		// their dismiss calls.
		super.onDestroyView();

		mAlertDialog = null;

		mProgressDialog = null;
		if (getActivity() != null) {
			// Puts the window's soft-input mode to adjust-pan when leaving.
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}

	@Override
	public void onStart () {
		super.onStart();
		if (!mEnableMenu) {
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}

	@Override
	public void onStop () {
		super.onStop();
		if (!mEnableMenu) {
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
			}
		}
	}

	@Override
	public void onResume () {
		super.onResume();
		Log.d(TAG, "onResume()");
		// Refills the labels on every resume from the fields read in onCreate.
		show();
	}

	@Override
	public void onPause () {
		super.onPause();
	}

	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Returns false so that no key event is consumed here.
		return false;
	}

	@Override
	public void initUI () {

	}

	@Override
	public void reloadWithData (Bundle bundle) {

	}

	private void setupListeners () {
		// For a registration the progress dialog stays up while the login runs, and mListener
		// dismisses it later; the login is skipped if the fragment is no longer active.
		mRegistListener = new FailOverOnLoadListener<OAuthResponseModel>(getActivity(), mClient) {
			@Override
			public void onLoad (String url, OAuthResponseModel model) {

				switch (mMode) {
				case REGIST:
					if (isActive()) {
						mULM.login(getActivity(), mUsername, mPassword, false, mListener);
					}
					break;
				case UPDATE:
				case RENEWAL:
					// Clearing the reference keeps onDestroyView and later callbacks from touching
					// a dismissed dialog.
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					if (isActive()) {

						CustomDialog customDialog = new CustomDialog();
						customDialog.setResouce(R.layout.dialog_alert_common2);
						customDialog.setTitle(R.string.message_register_title);
						customDialog.setMessage(R.string.message_register);
						customDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
							@Override
							public void onClickCustomDialog (final CustomDialog.CustomAction action) {
								// The flag is written into the same arguments Bundle this fragment
								// was created with, then the fragment is popped.
								Bundle bundle = getArguments();
								if (bundle != null) {
									bundle.putBoolean(EXTRA_BACK, true);
								}
								getFragmentManager().popBackStack();
							}
						});
						customDialog.show(getFragmentManager(), getTag());
					}
					break;
				default:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					break;
				}
			}

			@Override
			public void onFailAccess (String s, String msg, int errorCode, boolean network) {
				super.onFailAccess(s, msg, errorCode, network);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}

			}
		};

		mListener = new UserLoginManager.OnLoginListener() {
			@Override
			public void onFirstLoginSuccess (int mode) {
				onLoginSuccess();
			}

			@Override
			public void onLoginSuccess () {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				if (isActive()) {
					CustomDialog customDialog = new CustomDialog();
					customDialog.setResouce(R.layout.dialog_custom_close);
					customDialog.setTitle(R.string.message_register_title);
					customDialog.setMessage(R.string.message_register);
					customDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
						@Override
						public void onClickCustomDialog (final CustomDialog.CustomAction action) {
							Bundle bundle = getArguments();
							if (bundle != null) {
								bundle.putBoolean(EXTRA_BACK, true);
							}
							getFragmentManager().popBackStack();
						}
					});

					customDialog.show(getFragmentManager(), getTag());
				}
			}

			@Override
			public void onFirstLoginFail (int mode) {
				onLoginFail();
			}

			@Override
			public void onLoginFail () {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		};
	}

	/**
	 * Formats the birthday the same way as the POST parameter. The password label is never filled,
	 * and the body replaces the loading group.
	 */
	private void show () {
		mTextSei.setText(mSei);
		mTextMei.setText(mMei);
		mTextKanaSei.setText(mKanaSei);
		mTextKanaMei.setText(mKanaMei);
		mTextZipcode.setText(mZipcode);
		mTextRegion.setText(mRegion);
		mTextAddress1.setText(mAddress1);
		mTextAddress2.setText(mAddress2);
		mTextAddress3.setText(mAddress3);
		mTextTel.setText(mTel);
		mTextGender.setText(mGender);
		mTextBirthday.setText(mBirthdayYear + "-" + mBirthdayMonth + "-" + mBirthdayDay);
		mTextUsername.setText(mUsername);

		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

	/**
	 * Selected by the EXTRA_MODE argument; it decides the title, the password row, the uuid
	 * source, the endpoint and what happens after success.
	 */
	public enum Mode {
		REGIST,
		UPDATE,
		RENEWAL
	}
}
