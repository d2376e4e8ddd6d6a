/*
 * Shows an agreement page in a WebView and lets the user continue to UserRegistInputFragment once
 * the agree box is ticked. onCreateView keeps the body behind a loading group until the page
 * finishes and routes every link the page follows into InAppBrowzerFragment. It also ties the send
 * button's enabled state to the checkbox. Pressing send sets mPopbackSoon, so when this fragment
 * is resumed after the registration screen it pops itself off the back stack. onStart and onStop
 * hide the tab menu while the fragment is visible and show it again afterwards.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.UserLoginManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.JsonCacheManager;

public class UserAgreementFragment extends EFBaseFragment 
{	
	// log tag
	private final String TAG = "UserAgreementFragment";
		
	/**
	 * Argument key for the fragment that send opens; its value is "mode_user_regist" or
	 * "mode_user_renewal", chosen from the login state.
	 */
	public static final String EXTRA_MODE                   = "extra_mode";
	
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private WebView mWebView;
	
	private UserLoginManager mULM;
	/**
	 * Set only by the send button and cleared only in onCreate; once true, every later onResume
	 * pops the back stack.
	 */
	private boolean mPopbackSoon;
	private boolean mEnableTitle = true;
	/**
	 * Both flags keep these initial values in this class, so onStart and onStop take the tab-menu
	 * branch whenever an activity is attached.
	 */
	private boolean mEnableMenu = false;
	private JsonCacheManager mClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     	mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
    	mULM = UserLoginManager.getInstance(getActivity().getApplicationContext());
		mPopbackSoon = false;	    
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_user_agreement, container, false);
        
        // 戻るボタン
        View btnBack = view.findViewById(R.id.header_button_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
        
        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        // The loading group stays shown and the body hidden until onPageFinished swaps them.
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mWebView = (WebView) view.findViewById(R.id.fragment_user_agreement_webview);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
        	// Returning true stops the WebView from navigating itself, so the agreement page stays
        	// loaded and each followed link opens in InAppBrowzerFragment with an empty title
        	// instead.
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	  	InAppBrowzerFragment fragment = new InAppBrowzerFragment();
        	  	Bundle fargs = new Bundle();
				fargs.putString("title", "");
				fargs.putString("url", url);
				fragment.setArguments(fargs);
				((EFBaseActivity) getActivity()).showFragment(fragment);
				return true;
        	}
      
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		mGroupLoading.setVisibility(View.GONE);
        		mGroupBody.setVisibility(View.VISIBLE);
        	}

          
        });
        String url = "https://www.google.co.jp/";
        mWebView.loadUrl(url);

        //同意チェックボックス
        CheckBox uau = (CheckBox) view.findViewById(R.id.fragment_useragreement_checkbox_agree);
        uau.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox)v;
		        // The send button's state follows the checkbox on every click; before the first
		        // click its state comes from the layout.
		        if (checkBox.isChecked()) {
		        	view.findViewById(R.id.fragment_useragreement_button_send).setEnabled(true);
		        }
		        else{
		        	view.findViewById(R.id.fragment_useragreement_button_send).setEnabled(false);
		        }
			}
		});

        View btnSend = (View) view.findViewById(R.id.fragment_useragreement_button_send);        
        btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before showing the next fragment so that coming back to this screen removes
				// it in onResume, skipping the agreement on back navigation.
				mPopbackSoon = true;
				Fragment fragment = null;
		    	fragment = new UserRegistInputFragment();				
				Bundle fargs = new Bundle();
				// A user who is not logged in gets the new-registration mode; a logged-in user
				// gets the renewal mode.
				if(mULM.isLogin() == false){
					fargs.putString(EXTRA_MODE, "mode_user_regist");					
				}else{
					fargs.putString(EXTRA_MODE, "mode_user_renewal");
				}
				fragment.setArguments(fargs);
				((EFBaseActivity) getActivity()).showFragment(fragment);
				
			}
		});
        
        setListener();
        return view;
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
	public void onResume() {
		super.onResume();
		
    	// Once the user has continued past the agreement, returning here pops this fragment
    	// instead of showing it again.
    	if(mPopbackSoon){
			getFragmentManager().popBackStack();			
		}

         
	}
	
    @Override
	public void reloadWithData(Bundle data) {
	    
	}

	@Override
	public void initUI() 
	{
	}
	
    private void setListener() {
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
