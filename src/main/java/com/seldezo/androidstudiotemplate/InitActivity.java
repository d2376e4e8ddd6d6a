/*
 * Runs the first-launch setup screen, where the user picks a birth month, a region and a shop from
 * drum-picker dialogs before reaching TopActivity. onCreate builds the three picker rows, the
 * footer button and the network listeners; each onResume refetches the region tag tree and reloads
 * the month names. positionMap, keyed by picker container id, holds the chosen indices that the
 * dialogs, the region-driven shop fetch and the submit handler all read. Submit follows the chosen
 * shop if one is set, posts the birth month as a birthday and, once the post succeeds, stores the
 * app version and opens TopActivity. The start button skips the post and goes straight to
 * TopActivity.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TagsTreeModel;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseInitActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.EverforthEasyTracker;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ChoicesDrumPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 初期設定画面のActivity.
 */
public class InitActivity extends EFBaseInitActivity {
	private final static String TAG = "InitActivity";

	/**
	 * Holds one title resource; nothing in this class reads it.
	 */
	private int[] menuTitles = {
		R.string.title_followbrand};

	/**
	 * Simple class names of the step fragments, resolved in this package by creatFragment. It is
	 * empty, so fragments has length 0 and submit always takes its last-step branch.
	 */
	private String[] fragmentNames = {};

	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;

	private boolean autopage = false;

	private Fragment currentFragment;
	private Fragment[] fragments;
	private int currentFragmentIndex;
	/**
	 * Maps a picker container id to the selected index of each drum column. Every picker here has
	 * one column, so readers use get(0).
	 */
	private Map<Integer, List<Integer>> positionMap = new HashMap<Integer, List<Integer>>();
	private int mDisplayWidth;
	private int mDisplayHeight;

	/** 設定管理 */
	private AppSettingManager mSetting;

	private JsonCacheManager mClient;
	private HttpImageCacheManager mHICM;

	private ProgressDialog mProgressDialog;

	// フッター部分
	private ImageButton mButtonFooterSubmit;

	/**
	 * Fragmentに対して取得パラメータをセットする.
	 */
	private void setFragmentParams(int position) {

		// 初回表示画面
		if (position == 0) {
			// Only step 0 gets arguments, and only when it is first created: no title, menu shown,
			// init mode.
			Bundle b = new Bundle();
			b.putBoolean("extra_show_title", false);
			b.putBoolean("extra_show_menu", true);
			b.putString("extras_mode", "extras_mode_init");
			fragments[position].setArguments(b);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// グーグルアナリティクス設定
		EverforthEasyTracker.setEnabled(true);

		// 初期化
		mSetting = new AppSettingManager(this);
		// The JSON client is shared by the profile post, the tag request and the shop request.
		mClient = JsonCacheManagerBuilder.build(getApplicationContext());
		mHICM = new HttpImageCacheManager(getApplicationContext(), 3);

		setContentView(R.layout.activity_init);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mDisplayWidth = display.getWidth();
		mDisplayHeight = display.getHeight();

		mGroupLoading = (ViewGroup) findViewById(R.id.group_loading);
		// The loading group stays visible and the body hidden until onResume finds isActive()
		// true.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody = (ViewGroup) findViewById(R.id.group_body);
		mGroupBody.setVisibility(View.GONE);

		// フッター領域.
		mButtonFooterSubmit = (ImageButton) findViewById(R.id.activity_init_button_submit);
		// Stays disabled until a month has been confirmed in a picker dialog, since submit needs a
		// month to build the birthday.
		mButtonFooterSubmit.setEnabled(false);
		final InitActivity instance = this;
		mButtonFooterSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Worked case: fragmentNames.length - 1 is -1 and the index starts at -1, so -1 <
				// -1 is false and a click posts the profile.
				if (currentFragmentIndex < fragmentNames.length - 1) { // 最終fragment以外ではレイヤーをスライド.
					showFragment(currentFragmentIndex + 1);
				} else { // 最終fragmentでは、プロフィールを更新しメイン画面へ遷移する.
					// Blocks repeated posts. The button is enabled again only when a picker dialog
					// is confirmed.
					v.setEnabled(false);

					if (positionMap.containsKey(R.id.user_shop_area)) {
						// The shop index comes from positionMap and the shop object from shopList,
						// which the latest shop fetch filled.
						String followedShopId = shopList.get(positionMap.get(R.id.user_shop_area).get(0)).getId();
						// アクセス解析
						EverforthSendLog.getInstance(instance).sendAction(instance,
								SendLogModelBuilder.getActionLogModel(
										SLConst.UAConst.Kind.FOLLOW,
										SLConst.UAConst.MediaContext.SHOP_DETAIL,
										SLConst.UAConst.Resouce.SHOP,
										followedShopId)); // Follow

						// Queues a PUT follow request for the chosen shop through mRPM before the
						// profile post.
						mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), followedShopId, "PUT", "follow", true, "shop_follow");
					}

					// データ取得先URL.
					RequestUrlUtil requestUtil = new RequestUrlUtil();
					requestUtil.setUrl(AppConfig.getURLUpdateProfileForPOST());

					HashMap<String, String> content = new HashMap<String, String>();
					// Takes the selected month label, strips "月" and formats it with a fixed year
					// and day, e.g. "4月" becomes "1900-04-01". Needs an entry for user_month_area
					// in positionMap, which the enable rule on the submit button enforces.
					content.put("birthday", String.format("1900-%02d-01", Integer.valueOf(monthList.get(positionMap.get(R.id.user_month_area).get(0)).replaceAll("月", ""))));
					mClient.requestPost(requestUtil.getUrl(), BaseCacheModel.class, content, updateprofileListener);

					// 読込 (処理中表示)
					mProgressDialog.show();
				}
			}
		});

		// Lazily filled by showFragment(int); its length matches fragmentNames.
		fragments = new EFBaseFragment[fragmentNames.length];
		// Fragmentのバックスタックが無くなった時の処理.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				// Every showFragment call pushes one back-stack entry, so popping to zero means no
				// step is left and the screen closes.
				if (count == 0) {
					// 一番下のバックスタック時に触った場合は終了.
					finish();
					moveTaskToBack(true);
				} else {
					// Keeps the index in step with the back stack: with two entries the current
					// step is index 1.
					currentFragmentIndex = count - 1;
					currentFragment = fragments[currentFragmentIndex];
				}
			}
		});

		// Skips the profile post: it records the version and leaves setup at once.
		findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAppVersion();
				showTop();
			}
		});

		dramArea.put(R.id.user_month_area, createDramArea(R.id.user_month_area, R.string.set_user_month_text, true));
		dramArea.put(R.id.user_region_area, createDramArea(R.id.user_region_area, R.string.select_area_text, true));
		// The shop row starts disabled because shops are listed per region; confirming a region
		// enables it.
		dramArea.put(R.id.user_shop_area, createDramArea(R.id.user_shop_area, R.string.select_shop_text, false));

		// 処理中ダイアログを作成
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.send_label));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so only the listeners that dismiss it can remove it.
		mProgressDialog.setCancelable(false);

		setupListeners();

		// -1 means no step fragment is shown yet.
		currentFragmentIndex = -1;
	}

	private ViewGroup createDramArea(final int id, final int resourceStringId, final boolean initEnabled) {
		// The id names a container in activity_init. The inflated row goes into it and is returned
		// so dramArea can update its label later.
		ViewGroup parentView = (ViewGroup) findViewById(id);
		ViewGroup vg = createInputItem(parentView, getString(resourceStringId), initEnabled);
		parentView.addView(vg);
		return vg;
	}

	/**
	 * メイン画面に遷移します.
	 */
	private void showTop() {
		// Setting init_finish to true marks setup as done.
		mSetting.setBoolean("init_finish", true);

		// メイン画面に遷移.
		Intent intent = new Intent(this, TopActivity.class);
		startActivity(intent);
		// Finishing means Back from TopActivity does not return to setup.
		finish();
	}

	/**
	 * アプリバージョンを取得して保存する.
	 */
	private void setAppVersion() {
		PackageInfo packageInfo = null;
		try {
			// If the package lookup fails, packageInfo stays null and an empty version name is
			// stored.
			packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		String app_version_sname = "";
		if (packageInfo != null) {
			app_version_sname = packageInfo.versionName;
		}
		mSetting.setString("app_version_name", app_version_sname);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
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
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the region list and month names are reloaded each time the
		// screen comes back.
		requestListData();

		if (isActive()) {
			mGroupLoading.setVisibility(View.GONE);
			mGroupBody.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		autopage = false;
	}

	/**
	 * JSONデータ取得リスナー.
	 */
	private JsonCacheManager.OnLoadListener<BaseCacheModel> updateprofileListener;
	private FailOverOnLoadListener<ShopListModel> mShopListListener;
	private FailOverOnLoadListener<TagsTreeModel> mAreaListListener;
	private final List<String> monthList = new ArrayList<String>();
	private final List<TagsListModel.TagsData> regionList = new ArrayList<TagsListModel.TagsData>();
	private final List<ShopListModel.ShopData> shopList = new ArrayList<ShopListModel.ShopData>();
	private final Map<Integer, ViewGroup> dramArea = new HashMap<Integer, ViewGroup>();

	private void setupListeners() {

		// On success, TopActivity is opened only after the version is stored. On failure, the
		// dialog closes and the user stays on this screen.
		updateprofileListener = new JsonCacheManager.OnLoadListener<BaseCacheModel>() {
			public void onLoad(String url, BaseCacheModel model) {
				// 読込 (処理中表示解除)
				mProgressDialog.dismiss();

				setAppVersion();

				// メイン画面に遷移.
				showTop();
			}

			public void onFailAccess(String url, String errorMessage, int statusCode, boolean isServerError) {
				// 読込 (処理中表示解除)
				mProgressDialog.dismiss();
			}
		};

		mShopListListener = new FailOverOnLoadListener<ShopListModel>(this, mClient) {

			public void onFailAccess(final String url, String errorMessage, int statusCode, boolean isServerError) {
				super.onFailAccess(url, errorMessage, statusCode, isServerError);
				Log.d(TAG, "onFailAccess()");

				// Clearing on failure leaves the shop picker empty rather than showing shops of an
				// earlier region.
				shopList.clear();

				// ローディング解除.
				mProgressDialog.dismiss();
			}

			public void onLoad(final String url, final ShopListModel model) {
				Log.d(TAG, "onLoad()");

				shopList.clear();
				// Replaces the list, so the shop picker shows only the last region's shops.
				shopList.addAll(model.getData());

				// ローディング解除.
				mProgressDialog.dismiss();
			}
		};

		mAreaListListener = new FailOverOnLoadListener<TagsTreeModel>(this, mClient) {

			public void onFailAccess(final String url, String errorMessage, int statusCode, boolean isServerError) {
				super.onFailAccess(url, errorMessage, statusCode, isServerError);
				regionList.clear();
			}

			public void onLoad(final String url, final TagsTreeModel model) {
				Log.d(TAG, "onLoad()");

				regionList.clear();
				// Regions are the direct children of the tree's root node.
				regionList.addAll(model.getData().getChildren());

			}
		};
	}

	/**
	 * 各リスト情報をロードします.
	 */
	private void requestListData() {

		RequestUrlUtil requestUtil = new RequestUrlUtil();
		requestUtil.setUrl(AppConfig.getURLTagsForGET());
		requestUtil.putParam("_execution_mode", "production");
		// Asks for the shop area tag tree, first 1000 entries.
		requestUtil.putParam("pathname", "company.shop.area");
		requestUtil.putParam("scope", "tree");
		requestUtil.putParam("start", Integer.valueOf(0));
		requestUtil.putParam("limit", Integer.valueOf(1000));
		mClient.requestGet(requestUtil.getGetUrl(), TagsTreeModel.class, mAreaListListener);

		monthList.clear();
		// The picker shows these resource strings as they are, and the submit handler parses them
		// back into a month number.
		monthList.addAll(Arrays.asList(getResources().getStringArray(R.array.mont_list)));
	}

	private EFBaseFragment creatFragment(final String className) {
		EFBaseFragment instantiateFragment = null;
		try {
			// The name is resolved relative to this package. Any reflection failure prints the
			// stack trace and returns null.
			Class<?> _class = Class.forName("com.seldezo.androidstudiotemplate." + className);
			if (_class != null) {
				instantiateFragment = (EFBaseFragment) _class.newInstance();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return instantiateFragment;
	}

	@Override
	public void showFragment(final int position) {
		// Creates and configures each step only once. Later visits reuse the same instance and its
		// arguments.
		if (fragments[position] == null) {
			fragments[position] = creatFragment(fragmentNames[position]);
			setFragmentParams(position);
		}

		currentFragmentIndex = position;
		// Steps reached by index use the fade animations.
		showFragment(fragments[currentFragmentIndex], true);
	}

	@Override
	public void showFragment(final Fragment fragment) {
		showFragment(fragment, false);
	}

	/** Fragment交換処理 */
	public void showFragment(final Fragment fragment, final boolean fadeEffect) {
		currentFragment = fragment;

		// replace plus addToBackStack means each call adds one entry that the back-stack listener
		// counts.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fadeEffect) {
			transaction.setCustomAnimations(R.anim.activity_faidin_enter, R.anim.activity_faidout_exit,
					R.anim.activity_faidin_enter, R.anim.activity_faidout_exit);
		} else {
			transaction.setCustomAnimations(R.anim.fragment_open_enter, R.anim.fragment_open_exit,
					R.anim.fragment_close_enter, R.anim.fragment_close_exit);
		}
		transaction.replace(R.id.content, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void setButtonFooterSubmit(final Object object, final boolean isVisible) {
		// Finds the caller's position by its simple class name, or -1 if not listed. The overload
		// below ignores the position and only shows or hides the button.
		setButtonFooterSubmit(Arrays.asList(fragmentNames).indexOf(object.getClass().getSimpleName()), isVisible);
	}

	private void setButtonFooterSubmit(final int position, final boolean isVisible) {
		if (isVisible) {
			mButtonFooterSubmit.setVisibility(View.VISIBLE);
		} else {
			mButtonFooterSubmit.setVisibility(View.GONE);
		}
	}

	@Override
	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	@Override
	public int getDisplayHeight() {
		return mDisplayHeight;
	}

	@Override
	public int getmWidth() {
		// This screen returns a fixed 0 for these base-class size queries.
		return 0;
	}

	@Override
	public int getmHeight() {
		return 0;
	}

	@Override
	public int getFooterHeight() {
		return 0;
	}

	@Override
	public void setVisibleTabMenu(boolean isVisivle) {
	}

	@Override
	public void setTabMenuNew(String tag, boolean isNew) {
	}

	@Override
	public void checkNewStatus() {
	}

	@Override
	public void setVisibleTabMenuWithAnim(boolean isVisible) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void sideMenuOpen(View v) {

	}

	private AlertDialog mAlertDialog;

	private ViewGroup createInputItem(final ViewGroup parentView, final String labelText, final boolean initEnabled) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row uses the same user_month_month layout; only the label and the enabled state
		// differ.
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.user_month_month, parentView, false);
		TextView tv = (TextView) vg.findViewById(R.id.detail_search_name);
		tv.setText(labelText);
		vg.setEnabled(initEnabled);
		vg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops a double tap from stacking two dialogs. The flag is cleared only by the
				// dialog's two buttons, which works because the dialog can't be cancelled.
				if (!isOpenDialog) {
					isOpenDialog = true;
					showDiag(parentView.getId());
				}
			}
		});
		return vg;
	}

	private boolean isOpenDialog = false;

	private void showDiag(final int id) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup dialogLayout = (ViewGroup) inflater.inflate(
				R.layout.dialog_search,
				null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setView(dialogLayout)
				.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (mAlertDialog != null) {
							mAlertDialog.dismiss();
						}
						isOpenDialog = false;
						// Submit posts the birth month, so it waits for one.
						mButtonFooterSubmit.setEnabled(positionMap.containsKey(R.id.user_month_area));

						String tex = "";
						// Needs a recorded choice for this id. The picker listener below adds one
						// whenever the selection changes.
						int position = positionMap.get(id).get(0);

						switch (id) {
						case R.id.user_month_area:
							tex = monthList.get(position);
							break;
						case R.id.user_region_area:
							tex = getDisplayTag(regionList.get(position));
							// A new region clears the shop choice, because shop indices refer to
							// the previous region's list.
							positionMap.put(R.id.user_shop_area, new ArrayList<Integer>());
							String tags = regionList.get(position).getPathname();

							RequestUrlUtil requestUtil = new RequestUrlUtil();
							requestUtil.setUrl(AppConfig.getURLShopsRegionForGET());
							requestUtil.putParam("_execution_mode", "production");
							requestUtil.putParam("tags", tags);
							requestUtil.putParam("start", Integer.valueOf(0));
							// Asks for the shops tagged with the region's pathname, up to 9999
							// entries.
							requestUtil.putParam("maxlimit", Integer.valueOf(9999));
							mClient.requestGet(requestUtil.getGetUrl(), ShopListModel.class, mShopListListener);

							// The dialog stays up until mShopListListener dismisses it on load or
							// failure.
							mProgressDialog.show();

							shopList.clear();
							positionMap.remove(R.id.user_shop_area);

							final ViewGroup vg = dramArea.get(R.id.user_shop_area);
							vg.setEnabled(true);

							TextView tv = (TextView) vg.findViewById(R.id.detail_search_name);
							// Resets the shop label to the prompt, because the old choice no
							// longer applies.
							tv.setText(getString(R.string.select_shop_text));
							break;
						case R.id.user_shop_area:
							tex = shopList.get(position).getName();
							break;
						}
						// Writes the confirmed text into the tapped row, or an empty string if the
						// id matches no case.
						ViewGroup _vgroup = dramArea.get(id);
						TextView tview = (TextView) _vgroup.findViewById(R.id.detail_search_name);
						tview.setText(tex);

					}
				})
				.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isOpenDialog = false;
					}
				});

		ChoicesDrumPicker cdp = (ChoicesDrumPicker) dialogLayout.findViewById(R.id.dialog_choices_drum_picker);
		cdp.setTextFontSize(14);
		cdp.setDataList(getDramDataList(id));
		cdp.creat();

		// Restores the earlier choice: entry i of the stored list is the index for drum column i.
		if (positionMap.containsKey(id) && positionMap.get(id).size() > 0) {
			int count = positionMap.get(id).size();
			for (int i = 0; i < count; i++) {
				cdp.setChoice(positionMap.get(id).get(i), i);
			}
		}

		cdp.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {

			@Override
			public void onSelectChanged(String[] result, int[] choicePosition) {
				List<Integer> chList = new ArrayList<Integer>();
				for (int k : choicePosition) {
					chList.add(k);
				}
				// Replaces the stored indices on every change, so a confirm reads the last drum
				// position.
				positionMap.put(id, chList);
			}
		});

		mAlertDialog = builder.create();
		// A color of 0 is fully transparent ARGB, so only the inflated layout is visible.
		mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Blocks Back from dismissing the dialog, which would leave isOpenDialog stuck at true.
		mAlertDialog.setCancelable(false);
		mAlertDialog.show();

	}

	private List<String> getDramDataList(final int id) {
		List<String> list = new ArrayList<String>();
		switch (id) {
		case R.id.user_month_area:
			// Returns monthList itself, while the other cases build new lists of display strings.
			return monthList;
		case R.id.user_region_area:
			for (TagsListModel.TagsData tagsModel : regionList) {
				list.add(getDisplayTag(tagsModel));
			}
			return list;
		case R.id.user_shop_area:
			for (ShopListModel.ShopData c : shopList) {
				list.add(c.getName());
			}
			return list;
		}
		// An unknown id gives an empty picker.
		return new ArrayList<String>();
	}

	private String getDisplayTag(TagsListModel.TagsData _tagsModel) {
		// Uses the title when it is non-null and non-empty, and otherwise falls back to the name.
		return _tagsModel.getTitle() != null && !_tagsModel.getTitle().isEmpty() ? _tagsModel.getTitle() : _tagsModel.getName();
	}
}
