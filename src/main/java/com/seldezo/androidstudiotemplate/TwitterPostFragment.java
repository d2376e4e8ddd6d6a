/*
 * Shows a tweet composer whose layout and view ids come from the fragment arguments, posts the
 * typed text through a Twitter client, and pops itself off the back stack when done. The client is
 * taken once from the static ActivityBridgeData.twitter in onCreate; if that is null, onResume
 * opens a login session whose success callback stores the client and enables the submit button. A
 * TextWatcher keeps a counter showing 140 minus the current text length. Posting runs in an
 * AsyncTask whose result callback checks isAdded before touching the activity.
 */
package com.seldezo.androidstudiotemplate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.sns.EverforthAndroidTwitterLogin;
import com.quanovo.libv2.util.Log;

import winterwell.jtwitter.Twitter;
import winterwell.jtwitter.TwitterException;

public class TwitterPostFragment extends EFBaseFragment{
	
	private static final String TAG = "TwitterPostDialog";
	
	private JsonCacheManager    mClient;
	private HttpImageCacheManager mHICM;
	private AppSettingManager mSetting;
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	
	private EditText    mEditMessage;
	private TextView    mTextTitle;
	private TextView    mTextCounter;
	private Button      mButtonSubmit;
	
	/**
	 * Login helper built in setupListeners from onCreateView; requestListData calls it from
	 * onResume, so the view must be created before the fragment resumes.
	 */
	private EverforthAndroidTwitterLogin mEATL;
	
	/**
	 * Client used for posting: null until taken from the bridge or delivered by the login
	 * callback, and cleared again in onDestroy.
	 */
	private Twitter    mTwitter;
	
	/**
	 * The counter shows this minus the text length, so it goes negative past the limit; for
	 * example 150 characters shows -10.
	 */
	private static final int MAX_CHARS = 140;
	
	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	
	/** ----------------------------------------------------
	 * インスタンス化
	 * ----------------------------------------------------
	 */
	public TwitterPostFragment(){
		
	}
	
	public TwitterPostFragment setTwitterClient(Twitter client) {
		return this;
	}
	
	public static final String EXTRA_SHOW_TITLE = "extra_show_title";
	public static final String EXTRA_SHOW_MENU = "extra_show_menu";
	
	/**
	 * Argument keys for the layout resource id and the ids of the views looked up in onCreateView;
	 * a missing key reads as 0.
	 */
	private static final String EXTRAS_LAYOUT_ID 		= "extras_layoutid";
	private static final String EXTRAS_TITLE_TEXT_ID 	= "extras_title_text_id";
	private static final String EXTRAS_TWEET_EDIT_ID 	= "extras_tweet_edit_id";
	private static final String EXTRAS_BACK_BUTTON_ID	= "extras_back_button_id";
	private static final String EXTRAS_POST_BUTTON_ID	= "extras_post_button_id";
	private static final String EXTRAS_COUNTER_TEXT_ID 	= "extras_counter_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reading and then clearing the static field hands the client to this fragment alone; a
		// fragment created later finds null and falls back to the login session.
		this.mTwitter = ActivityBridgeData.twitter;
		ActivityBridgeData.twitter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contatiner, Bundle savedInstanceState) {
		
		// Inflated with attachToRoot false because the fragment manager attaches the returned view
		// itself.
		View v = inflater.inflate(getArguments().getInt(EXTRAS_LAYOUT_ID,0), contatiner, false);

		this.mTextTitle    = (TextView) v.findViewById(getArguments().getInt(EXTRAS_TITLE_TEXT_ID));
		
		this.mEditMessage = (EditText) v.findViewById(getArguments().getInt(EXTRAS_TWEET_EDIT_ID));
		this.mEditMessage.addTextChangedListener(mTextWatcher);
		this.mTextCounter = (TextView) v.findViewById(getArguments().getInt(EXTRAS_COUNTER_TEXT_ID));
		// Starts at the full 140, matching an empty message before any text change reaches the
		// watcher.
		this.mTextCounter.setText(String.valueOf(MAX_CHARS));
		
		this.mButtonSubmit = (Button) v.findViewById(getArguments().getInt(EXTRAS_POST_BUTTON_ID));
		// Posting stays disabled until a client is available, from the bridge or the login callback.
		this.mButtonSubmit.setEnabled(false);
		this.mButtonSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The text is read on the UI thread at click time, so the background thread never
				// touches the EditText.
				final String message = TwitterPostFragment.this.mEditMessage.getText().toString();
				// The post runs on a background thread; its outcome is handled on the UI thread.
				new AsyncTask<Void, Void, Exception>() {
					@Override
					protected Exception doInBackground(Void... params) {
						try {
							TwitterPostFragment.this.mTwitter.setStatus(message);
						}catch(Exception e){
							return e;
						}
						return null;
					}

					@Override
					protected void onPostExecute(Exception e) {
						// The task can finish after the fragment is detached; returning early
						// keeps getActivity and getFragmentManager from being used without a host.
						if (!isAdded()) {
							return;
						}
						// Failures are logged and reported; an unexpected failure keeps the screen
						// open, otherwise it is popped from the back stack.
						if(e instanceof TwitterException){
//ツイートに失敗したっぽい挙動を制御。
//連続してツイートした場合が該当。
							Toast.makeText(getActivity().getApplicationContext(), "2回続けて同じツイートをしようとしています。処理を中止します。", Toast.LENGTH_LONG).show();
							Log.e(TAG,e.getMessage(),e);
						}else if(e != null){
							Log.e(TAG,e.getMessage(),e);
							Toast.makeText(getActivity().getApplicationContext(), "ツイートに失敗しました。", Toast.LENGTH_LONG).show();
							return;
						}
						// Reached on success, where e is null, and after a TwitterException, which
						// is reported by the toast above but still closes the screen.
						getFragmentManager().popBackStack();
					}
				}.execute();
			}
		});
		
		// The back button closes the composer without posting.
		v.findViewById(getArguments().getInt(EXTRAS_BACK_BUTTON_ID)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		setupListeners();
		
		return v;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		// The tab menu is hidden only when mEnableMenu is false, and onStop restores it under the
		// same test, so hiding and showing stay paired.
		if(!this.mEnableMenu){
			if(getActivity()!=null){
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(!this.mEnableMenu){
			if(getActivity()!=null){
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(true);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void reloadWithData(Bundle bundle) {
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d(TAG,"onResume()");
		// With no client yet a login session is opened; otherwise the bridged or earlier delivered
		// client enables posting at once.
		if(this.mTwitter==null){
			requestListData();
		}else{
			this.mButtonSubmit.setEnabled(true);
		}
	}
	
	
	private void requestListData(){
		this.mEATL.openSession();
	}
	
	private void setupListeners(){
		// Built with three empty strings; onSuccess enables posting and stores the client, onFail
		// keeps the button disabled and logs the error.
		this.mEATL = new EverforthAndroidTwitterLogin(this.getActivity(),"","",""){

			@Override
			protected void onSuccess(Twitter twitter) {
				TwitterPostFragment.this.mButtonSubmit.setEnabled(true);
				TwitterPostFragment.this.mTwitter = twitter;
			}

			@Override
			protected void onFail(Exception e) {
				TwitterPostFragment.this.mButtonSubmit.setEnabled(false);
				Log.e(TAG,e.getMessage(),e);
			}
			
		};
	}
	
	/**
	 * Appends to any existing text, moves the cursor to the start and recomputes the counter; 20
	 * characters of initial text leave 120. The edit and counter views exist only after
	 * onCreateView.
	 */
	public TwitterPostFragment setInitialText(String text) {
		this.mEditMessage.append(text);
		this.mEditMessage.setSelection(0);
		String count = String.valueOf(MAX_CHARS - this.mEditMessage.getText().toString().length());
		this.mTextCounter.setText(count);
		return this;
	}
	
	protected TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Editable.length counts UTF-16 units, so a character outside the basic plane takes
			// two from the counter.
			String count = String.valueOf(MAX_CHARS - editable.length());
			TwitterPostFragment.this.mTextCounter.setText(count);
		}
	};
	

	@Override
	public void initUI() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the reference here means a recreated fragment needs the bridge or a new login
		// to post again.
		this.mTwitter = null;
	}
	
}
