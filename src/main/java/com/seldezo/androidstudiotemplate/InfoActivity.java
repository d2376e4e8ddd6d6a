/*
 * Holds one fragment container, starts it with InfoFragment, and shows each fragment by replacing
 * the container and pushing a back stack entry. A back stack listener records the fragment now in
 * the container as currentFragment, which gets the first look at key presses, and finishes the
 * activity once the stack is empty. Many tab-menu and side-menu hooks required by the base
 * activity are empty here, and the display size is read once at creation.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.util.EverforthEasyTracker;

public class InfoActivity extends EFBaseActivity {

	private static final String TAG = InfoActivity.class.getSimpleName();


	EFBaseFragment currentFragment;
	
	private int mWidth;
	private int mHeight;
	private int mFooterHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		
		EverforthEasyTracker.setEnabled(true);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// The size is read only here, so a later rotation does not change what getDisplayWidth and
		// getDisplayHeight return.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();

		
		/**
		 * initiate front Fragment.
		 */
		InfoFragment homeFragment = new InfoFragment();
		
		// An empty stack means the container was emptied by a pop, so the activity finishes and
		// moves its task back. Otherwise the fragment now in R.id.content becomes the key target;
		// the cast requires every shown fragment to extend EFBaseFragment.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				if( getSupportFragmentManager().getBackStackEntryCount()==0) {
					finish();
					moveTaskToBack(true);
				}else{
					Fragment currentFrg = getSupportFragmentManager().findFragmentById(R.id.content);
					currentFragment= (EFBaseFragment) currentFrg;
				}
			};
		});

		// The first fragment is pushed onto the back stack too, so popping it empties the stack
		// and closes the activity through the listener.
		showFragment(homeFragment,true); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EverforthEasyTracker.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EverforthEasyTracker.onStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void checkNewStatus() {

	}

	@Override
	public int getmHeight() {
		return 0;
	}

	@Override
	public int getmWidth() {
		return 0;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void setTabMenuNew(String tag, boolean isNew) {

	}
	
	@Override
	public void setVisibleTabMenu(boolean show) {
		
	}
	
	@Override
	public void setVisibleTabMenuWithAnim(boolean show) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A null currentFragment fails instanceof and goes straight to default handling. If the
		// fragment reports the key handled, the activity returns false without calling super.
		if(currentFragment instanceof EFBaseFragment){
			if(currentFragment.onKeyDown(keyCode, event)){
				return false;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Instantiates a class from this package by simple name, e.g. "InfoFragment" becomes
	 * com.seldezo.androidstudiotemplate.InfoFragment, so the class needs an accessible no-argument
	 * constructor. A missing or uninstantiable class returns null, while a class that is not an
	 * EFBaseFragment throws ClassCastException.
	 */
	private EFBaseFragment creatFragment(String fragmentId){
		EFBaseFragment tf = null;
		try {
			Class<?> retrievedObject = Class.forName("com.seldezo.androidstudiotemplate."+fragmentId);
			if(retrievedObject !=null){
				tf =(EFBaseFragment)retrievedObject.newInstance();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return tf;
	}


	@Override
	public void showFragment(int fragNo) {
	}

	@Override
	public void sideMenuOpen(View menuIcon) {

	}

	@Override
	public void showFragment(Fragment frag) {
		showFragment(frag,false);
	}
	
	/**
	 * Every call pushes a back stack entry, so Back reverses it. skipAnim true selects the fade
	 * animations, which the first fragment uses; false selects the open/close ones.
	 */
	private void showFragment(Fragment frag, boolean skipAnim) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if(skipAnim){
			ft.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit, R.anim.activity_faidin_enter,
				R.anim.activity_faidout_exit);
		} else{
			ft.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit, R.anim.fragment_close_enter, R.anim.fragment_close_exit);
		}
		ft.replace(R.id.content, frag); 
		ft.addToBackStack(null); 
		ft.commit();
	}
	   
	@Override
	public int getDisplayWidth(){
		// The value captured in onCreate; getmWidth and getmHeight return 0 regardless.
		return mWidth;
	}
	
	@Override
	public int getDisplayHeight(){
		return mHeight;
	}
	
	@Override
	public int getFooterHeight(){
		return mFooterHeight;
	}

	
}
