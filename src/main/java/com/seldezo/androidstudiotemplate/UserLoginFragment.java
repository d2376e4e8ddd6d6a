/*
 * Collects a username and password and hands them to UserLoginManager.login, reacting through an
 * OnLoginListener built in setupListeners. The listener is created at the end of onCreateView,
 * before any button can be pressed. On success it clears the JSON cache, raises a set of refresh
 * flags in AppSettingManager and pops back; on failure it shows one reusable error dialog. The
 * password-reset row opens UserPasswordResetFragment with whatever is typed in the username field.
 * The typed username is saved on pause and written back on resume, and the tab menu is hidden
 * between onStart and onStop.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;

public class UserLoginFragment extends EFBaseFragment 
{	
	private static final String TAG = "UserLoginBehavior";
	
	private JsonCacheManager mClient;
	private AlertDialog mAlertDialog;
	private AppSettingManager mSetting;
		
	private UserLoginManager mULM;
	
	// 画面部品
	private EditText mEditUsername;
	private EditText mEditPassword;
	private UserLoginManager.OnLoginListener mListener;	
	// 退避用
	private String mUsername;
	
	private boolean mEnableTitle = true;
	/**
	 * With these initial values, onStart hides the tab menu and onStop shows it again whenever an
	 * activity is attached.
	 */
	private boolean mEnableMenu = false;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mSetting = new AppSettingManager(getActivity().getApplicationContext());
        mULM = UserLoginManager.getInstance(getActivity());
        
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// An already logged-in user is sent back at once; the view is still inflated and returned.
    	if(mULM.isLogin()) getActivity().getSupportFragmentManager().popBackStack();
    	
        final View view = inflater.inflate(R.layout.fragment_user_login, container, false);
        
        // EditTextの取得
        mEditUsername = (EditText) view.findViewById(R.id.fragment_user_login_edit_username);
        mEditPassword = (EditText) view.findViewById(R.id.fragment_user_login_edit_password);
   
        View btnBack = view.findViewById(R.id.header_button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
        
        // ログインボタン
        View btn = view.findViewById(R.id.fragment_user_login_button_login);
        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are read at click time. mListener is set by setupListeners later in
				// onCreateView, which runs before the view can receive clicks.
				mULM.login(getActivity(), mEditUsername.getText().toString(), mEditPassword.getText().toString(), mListener);
			}
		});
        
        // パスワードリセットボタン
        view.findViewById(R.id.fragment_user_login_group_passwordreset).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fAddress = mEditUsername.getText().toString();
				Fragment fragment = null;    	
		    	fragment = new UserPasswordResetFragment();
		    	Bundle fargs = new Bundle();
				// The username field doubles as the address to reset, so the reset screen starts
				// with its text, which may be empty.
				fargs.putString(UserPasswordResetFragment.EXTRA_USERNAME, fAddress);
				fragment.setArguments(fargs);
				((EFBaseActivity) getActivity()).showFragment(fragment);

			}
		});
        
        
        // ログイン失敗ダイアログの初期化
 		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Built once per view creation and shown by onLoginFail. The OK button only dismisses it,
        // and setCancelable(true) also lets the back key close it.
        builder.setTitle("ログイン失敗");
        builder.setMessage("メールアドレスまたはパスワードが正しくありません");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {
           public void onClick(DialogInterface dialog, int id) 
           {
        	   mAlertDialog.dismiss();
           }
        });
		builder.setCancelable(true);
 		mAlertDialog = builder.create();
 		
        // リスナーの設定
        setupListeners();
 
        return view;
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		if((!mEnableTitle || !mEnableMenu) && getActivity()!=null)	{
			
			if(!mEnableMenu) {
				EFBaseActivity activity = (EFBaseActivity) getActivity();
				activity.setVisibleTabMenuWithAnim(false);
			}
			

		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if((!mEnableTitle || !mEnableMenu) && getActivity()!=null)	{
			
			if(!mEnableMenu) {
				EFBaseActivity activity = (EFBaseActivity) getActivity();
				activity.setVisibleTabMenuWithAnim(true);
			}
			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with show() in onResume so the typed username survives a pause; the password
		// field is not saved.
		save();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");

		show();	
	}
	
    private void setupListeners() 
    {     
        mListener = new UserLoginManager.OnLoginListener() {
			
			@Override
			public void onFirstLoginSuccess(int status) {
				// The status code is ignored; a first login is handled exactly like any other
				// success.
				onLoginSuccess();
				
						
			}
			
			// Clears every cached response and sets each refresh flag below to true so screens
			// reading them can reload. All of this happens before popping back to the previous
			// screen.
			@Override
			public void onLoginSuccess() {
				// キャッシュをクリア
				mClient.clearAllCache();
				
		       	mSetting.setBoolean("need_to_refresh_blog_followbrand", true);
		       	mSetting.setBoolean("need_to_refresh_blog_followshop", true);
		       	mSetting.setBoolean("need_to_refresh_blog_like", true);
		       	mSetting.setBoolean("need_to_refresh_news_follow", true);
		       	mSetting.setBoolean("need_to_refresh_message_follow", true);
		       	mSetting.setBoolean("need_to_refresh_news_info", true);
		       	mSetting.setBoolean("need_to_refresh_styling_follow", true);
		       	mSetting.setBoolean("need_to_refresh_coupon", true);
				
		        getActivity().getSupportFragmentManager().popBackStack();				

			}
			
			@Override
			public void onFirstLoginFail(int status) {
				// Like the success path, a first-login failure drops the status and shows the same
				// dialog.
				onLoginFail();

			}
			
			@Override
			public void onLoginFail() {
				mAlertDialog.show();
		        
			}
		};
    }
    
    private void save() {    	
    	// Null until onCreateView has run, so a pause before the view exists leaves mUsername
    	// unchanged.
    	if(mEditUsername != null) {
            mUsername = mEditUsername.getText().toString();           
    	}   	
    }
    
    private void show() {
		if(mEditUsername != null) mEditUsername.setText(mUsername);   	
    }
    
	@Override
	public void reloadWithData(Bundle data) {
	}

	@Override
	public void initUI() 
	{
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
