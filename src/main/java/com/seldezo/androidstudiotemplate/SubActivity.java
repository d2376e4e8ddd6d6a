/*
 * Hosts one fragment named in the launching intent, plus its own stack of StackEntry sub-screens.
 * onCreate builds that fragment by reflection and shows it through the fragment back stack, and
 * the activity finishes as soon as that back stack empties. addSubFragment pushes entries (at most
 * 30), and showSubFragment swaps each into R.id.content without touching the back stack.
 * popSubFragment steps back one entry or returns to currentFragment, and onBackPressed empties the
 * sub-screen stack before finishing.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SubActivity extends EFBaseActivity implements StackEntry.StackEntryHolder {
	/**
	 * Extra holding a class's simple name, which creatFragment prefixes with this package.
	 */
	public final static String EXTARS_FRAGMENT_NAME = "extras_fragment_name";

	private final String TAG = "SubActivity";

	private int mDisplayWidth;
	private int mDisplayHeight;
	private int mFooterHeight;
	private String mFragmentName;
	private ArrayList<StackEntry> mStack;
	private HashMap<String, ? extends EFBaseFragment> subFragmentMap;
	/**
	 * The last fragment given to showFragment; key events go to it, and leaving the sub-screen
	 * stack shows it again.
	 */
	private Fragment currentFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sub);

		subFragmentMap = new HashMap<String, EFBaseFragment>();
		mStack = new ArrayList<StackEntry>();

		// キーボード表示時にレイアウトが崩れないようにする
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// 画面の大きさ
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		mDisplayWidth = disp.getWidth();
		mDisplayHeight = disp.getHeight();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mFragmentName = bundle.getString(EXTARS_FRAGMENT_NAME);
		}

		// フラグメント移動が終わったら、ActViewも終わるようにする
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						// The count reaches 0 once the last showFragment transaction is popped, so
						// the activity closes rather than showing an empty container.
						if (getSupportFragmentManager()
								.getBackStackEntryCount() == 0) {
							finish();
						}
					}
				});

		// 同Activityで初めて指定されたfragmentを表示
		Fragment fragment = creatFragment(mFragmentName);
		// The whole intent bundle, fragment name included, becomes the first fragment's arguments.
		fragment.setArguments(bundle);
		showFragment(fragment);
	}

	@Override
	public void onStart() {
		super.onStart();
		EverforthEasyTracker.onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EverforthEasyTracker.onStop(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the fragment reports it handled the key, the activity returns false and skips its
		// own handling.
		if (currentFragment instanceof EFBaseFragment
				&& ((EFBaseFragment) currentFragment).onKeyDown(keyCode, event)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unchecked")
	private EFBaseFragment creatFragment(String fragmentName) {
		if (fragmentName != null) {
			try {
				// E.g. "StylingSearchFragment" loads
				// com.seldezo.androidstudiotemplate.StylingSearchFragment; any reflection failure
				// is printed and null is returned.
				Class<? extends EFBaseFragment> genClass = (Class<? extends EFBaseFragment>) Class
						.forName("com.seldezo.androidstudiotemplate."
								+ fragmentName);
				if (genClass != null) {
					return genClass.newInstance();
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void showFragment(Fragment fragment) {
		showFragment(fragment, true);
	}

	/**
	 * open picks forward or reverse animations; either way the transaction is added to the back
	 * stack and currentFragment is updated.
	 */
	private void showFragment(Fragment fragment, boolean open) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// animation
		if (open)
			ft.setCustomAnimations(R.anim.fragment_open_enter,
					R.anim.fragment_open_exit, R.anim.fragment_close_enter,
					R.anim.fragment_close_exit);
		else
			ft.setCustomAnimations(R.anim.fragment_close_enter,
					R.anim.fragment_close_exit, R.anim.fragment_open_enter,
					R.anim.fragment_open_exit);
		// replace the FrameLayout with new Fragment
		ft.replace(R.id.content, fragment);
		ft.addToBackStack(null);
		currentFragment = fragment;

		ft.commit();
	}

	public int getmWidth() {
		return 0;
	}

	public int getmHeight() {
		return 0;
	}

	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}

	public int getFooterHeight() {
		return 0;
	}

	public void addSubFragment(StackEntry entry) {
		Log.d("StackEntry", "addSubFragment: " + entry.fragmentName);
		// A 31st entry is refused with a message and nothing is pushed.
		if (mStack.size() >= 30) {
			MessageDialog
					.showMessage(
							getSupportFragmentManager(),
							getString(R.string.error_styling_item_link_limit_message),
							Gravity.CENTER);
			return;
		}
		mStack.add(entry);
		Log.d("StackEntry", "stackEntry count: " + mStack.size());
		// Stores the entry's index, e.g. 0 for the first push; showSubFragment copies it to
		// stackEntryPosition and getStackEntry maps it back.
		entry.params.putInt("params_stack_position", mStack.size() - 1);
		showSubFragment(entry, true);
	}

	public void popAllSubFragments() {
		Log.d("StackEntry", "popAllSubFragments");
		popSubFragment(true);
	}

	public void popSubFragment() {
		Log.d("StackEntry", "popSubFragment");
		popSubFragment(false);
	}

	private void popSubFragment(boolean all) {
		// Requires a non-empty stack; onBackPressed checks this, but direct callers must too.
		mStack.remove(mStack.size() - 1);
		if (mStack.size() > 0 && !all) {
			StackEntry entry = mStack.get(mStack.size() - 1);
			Log.d("StackEntry",
					"going back to previous sub fragment: " + entry.fragmentName);
			showSubFragment(entry, false);
		} else {
			Log.d("StackEntry",
					"going back to top level fragment: "
							+ getCurrentFragmentName());
			mStack.clear();
			// Returning to the top reshows currentFragment with reverse animations, which adds one
			// more back stack transaction.
			showFragment(currentFragment, false);
		}
	}

	public String getCurrentFragmentName() {
		return mFragmentName;
	}

	public void checkNewStatus() {
		// do nothing
	}

	public void showSubFragment(StackEntry entry, boolean isForward) {
		Log.d("StackEntry", "showSubFragment: " + entry.fragmentName);

		// Picks the entry's own fragment first, then a cached one, and only then creates a new one
		// by reflection.
		EFBaseFragment fragment = subFragmentMap.get(entry.fragmentName);

		if (entry.fragment != null) {
			fragment = entry.fragment;
		} else if (fragment == null) {
			fragment = creatFragment(entry.fragmentName);
			fragment.setArguments(entry.params);
			fragment.fromStackEntry = true;
			fragment.stackEntryPosition = entry.params
					.getInt("params_stack_position");
		} else {
			fragment.reloadWithData(entry.params);
			fragment.initUI();
			fragment.fromStackEntry = true;
			fragment.stackEntryPosition = entry.params
					.getInt("params_stack_position");
		}

		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// 次の時は次の画面へ表示させるように設定　trueの時は再描画させる　falseの時は前の情報を保持
		entry.doNotReload = !isForward;
		// animation
		if (isForward)
			ft.setCustomAnimations(R.anim.fragment_open_enter,
					R.anim.fragment_open_exit, R.anim.fragment_close_enter,
					R.anim.fragment_close_exit);
		else
			ft.setCustomAnimations(R.anim.fragment_close_enter,
					R.anim.fragment_close_exit, R.anim.fragment_open_enter,
					R.anim.fragment_open_exit);
		// Without addToBackStack, sub-screens never change the back stack count; going back
		// between them runs through mStack.
		ft.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
		ft.commit();
	}

	@Override
	public void showFragment(int id) {
	}

	public void setVisibleTabMenu(boolean isShow) {
	}

	public void setTabMenuNew(String fragmentName, boolean isNew) {
	}

	public void sideMenuOpen(View v) {
	}

	@Override
	public StackEntry getStackEntry(int stackPosition) {
		// stackPosition is an index stored by addSubFragment.
		return mStack.get(stackPosition);
	}

	@Override
	public void onBackPressed() {
		Log.d("StackEntry", "onBackPressed");
		// Back pops sub-screens first; with none left it finishes directly instead of popping the
		// fragment back stack.
		if (mStack.size() > 0) {
			popSubFragment();
		} else {
			finish();
		}
	}

	@Override
	public void setVisibleTabMenuWithAnim(boolean isShow) {
	}

	@Override
	public String getActivityClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public String getBottomFragmentName() {
		return mFragmentName;
	}
}
