/*
 * Shows one shop's details (name, brand, address, phone, hours, free text, follow state and a map
 * marker), using shop data handed over through ActivityBridgeData or fetched by shop id. onCreate
 * reads the arguments and builds the request URL. onCreateView builds the header, wires the
 * follow, map and call buttons, and adds a child map fragment when Google Play Services is
 * available. onResume then shows the handed-over data or requests it, and the load listener passes
 * the result to showDetail. The map and the data arrive independently, so showDetail runs from
 * onResume, the load callback and onMapReady, and the marker is drawn by whichever of the two
 * finishes last. A follow toggle sets mReloadNew, which onPause turns into refresh flags for other
 * screens.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.ShopDetailModel;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class ShopDetailFragment extends EFBaseFragment {

	/**
	 * Chosen in onCreate from the EXTRAS_MODE argument; in this class it only decides whether the
	 * header title image is swapped for the follow-shop image.
	 */
	private enum Mode {ALL, FOLLOW, FOLLOWGPS, FOLLOWBRAND, FOLLOWREGION}

	public static final String EXTRAS_BLOG_FOLLOWSHOP = "extras_blog_followshop";
	public static final String EXTRAS_BRAND_NAME = "extras_brand_name";
	public static final String EXTRAS_MODE = "extras_mode";
	public static final String EXTRAS_MODE_FOLLOW = "extras_mode_follow";
	public static final String EXTRAS_MODE_FOLLOWGPS = "extras_mode_followgps";
	public static final String EXTRAS_MODE_FOLLOWREGION = "extras_mode_followregion";
	public static final String EXTRAS_MODE_FOLLOWBRAND = "extras_mode_followbrand";
    public static final String EXTRAS_SHOP_ID = "extras_shop_id";

	private static final String TAG = "ShopDetailActivity";

	private ViewGroup mGroupLoading, mGroupBody;
    private ImageButton mButtonCall, mButtonMap;
	private ToggleButton mButtonFollowed;
	private TextView mTextShopName, mTextBrandName, mTextAddress, mTextTel, mTextHours, mTextFreeText;
	private ImageView mImageBrandLogo;
	private TableRow mTextBlog, mTextBlogDivider ;
	private GoogleMap mMap;
	private SupportMapFragment mSMF;
	private FailOverOnLoadListener<ShopDetailModel> mShopListListener;
	private RequestUrlUtil mRequestURL;
	private String mShopId, mBrandName;
	private TCommonSettingModel mTabSetting;
	/**
	 * Null until either the bridge handoff in onCreate or the load listener fills it; onResume
	 * uses null here as the signal to fetch.
	 */
	private ShopListModel.ShopData mShopData = null;
	private ImageView mHeaderImageLogo;
	private TextView mHeaderTextTitle;
	/**
	 * Set by the follow toggle and consumed (then reset) in onPause, so the refresh flags are
	 * written once per visit in which follow changed.
	 */
	private boolean mReloadNew = false;
	private NewStatusManager mNewNewsMan, mNewCouponMan;
	private boolean mBlogFollowShop = false;
	private Mode mMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle == null) {
			// Missing arguments mean there can be no EXTRAS_SHOP_ID either, so both cases fail
			// with the same message.
			throw new RuntimeException("need EXTRAS_SHOP_ID");
		}

		// Any value other than the four follow constants, including a missing one, falls through
		// to ALL.
		String mode = bundle.getString(EXTRAS_MODE);
		if (EXTRAS_MODE_FOLLOW.equals(mode)) {
			mMode = Mode.FOLLOW;
		} else if (EXTRAS_MODE_FOLLOWGPS.equals(mode)) {
			mMode = Mode.FOLLOWGPS;
		} else if (EXTRAS_MODE_FOLLOWREGION.equals(mode)){
			mMode = Mode.FOLLOWREGION;
		} else if (EXTRAS_MODE_FOLLOWBRAND.equals(mode)) {
			mMode = Mode.FOLLOWBRAND;
		} else {
			mMode = Mode.ALL;
		}
		mBlogFollowShop = bundle.getBoolean(EXTRAS_BLOG_FOLLOWSHOP, false);

		// The shop id is required even when shop data is handed over, because it builds the
		// request URL below.
		mShopId = bundle.getString(EXTRAS_SHOP_ID);
		if (mShopId == null) {
			throw new RuntimeException("need EXTRAS_SHOP_ID");
		}

        // The static field is cleared right after reading, so the handoff is single-use and a
        // later detail screen cannot pick up this shop by mistake.
        mShopData = ActivityBridgeData.shopData;
        ActivityBridgeData.shopData = null;

        AppConfig.getConfig();

        // The last argument is 5*24*60*60*1000 = 432,000,000, which is five days if it is counted
        // in milliseconds.
        mNewNewsMan = new NewStatusManager(getActivity(), "pref_new_news_manager", 5*24*60*60*1000);

        AppConfig.getConfig();

		mRequestURL = new RequestUrlUtil();
		// The URL is the shop-detail base plus the raw shop id; for id "42" it ends in "42" with
		// no separator added here.
		mRequestURL.setUrl(AppConfig.getURLShopDetailBaseForGET() + mShopId );
        if(mShopData != null) {
            // 受け渡し済みデータがある場合もキャッシュなしで詳細を読み込んでおく（結果は使わない）
            mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, null);
        }
	}

	@Override
	public void reloadWithData(Bundle extrasData) {
	}

	@Override
	public void initUI() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shop_detail, container, false);

		// Loaded lazily from AppConfig, so a value already set is kept.
		if(mTabSetting == null)
			mTabSetting = AppConfig.getConfig().shopSettings;

		/*
		 * ヘッダーの表示ここから
		 */
		v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.header_button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		v.findViewById(R.id.header_button_shop).setVisibility(View.GONE);
		v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
		v.findViewById(R.id.header_button_menu).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				((EFBaseActivity) getActivity()).sideMenuOpen(view);
			}
		});

		FrameLayout group_title = (FrameLayout) v.findViewById(R.id.group_title);
		ImageView title_image = (ImageView) v.findViewById(R.id.header_image_info);
		TextView title_text = (TextView) v.findViewById(R.id.header_text_title);

		// A header background image takes precedence; the colour is only used when no image is
		// configured.
		if(null != mTabSetting.header.backgroundImage) {
			group_title.setBackground(getDrawableExtra(getResources(),mTabSetting.header.backgroundImage));
		} else {
			group_title.setBackgroundColor(mTabSetting.header.backgroundColor);

		}

		if (mTabSetting.header.titleImage != null) {
			title_image.setVisibility(View.VISIBLE);
			title_image.setImageDrawable(getDrawableExtra(getResources(),mTabSetting.header.titleImage));
			// In any of the four follow modes the configured title image is replaced right after
			// being set; with ALL it stays.
			if(Mode.FOLLOWGPS.equals(mMode) || Mode.FOLLOW.equals(mMode) || Mode.FOLLOWREGION.equals(mMode) || Mode.FOLLOWBRAND.equals(mMode))
				title_image.setImageResource(R.drawable.header_followshop);
		} else {
			title_text.setVisibility(View.VISIBLE);
			title_text.setText(mTabSetting.header.titleText);
			title_text.setTextSize(mTabSetting.header.titleFontSize.intValue());
			title_text.setTextColor(mTabSetting.header.titleFontColor);
		}

		/*
		 * ヘッダーの表示ここまで
		 */

		mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
		mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);

		// The follow toggle lives inside group_body, which stays hidden until showDetail has run,
		// so mShopData is set by the time it can be clicked.
		mButtonFollowed = (ToggleButton) v.findViewById(R.id.fragment_shop_detail_button_follow);

		mButtonFollowed.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// isChecked already reflects the new state after the tap, so true means the user
				// just followed.
				final boolean follow = ((ToggleButton) v).isChecked();
				String id = mShopData.getId();
                EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(
                        (follow)? SLConst.UAConst.Kind.FOLLOW : SLConst.UAConst.Kind.UNFOLLOW,
                        SLConst.UAConst.MediaContext.SHOP_DETAIL,SLConst.UAConst.Resouce.SHOP,
                        id));
                // Both flags are updated locally so a later showDetail on this same object shows
                // the new state; the server change is queued through mRPM.
                mShopData.setFollow(follow);
                mShopData.setFollowed(follow);
                mRPM.addRquestFollow(AppConfig.getURLShopFollowBaseForPOST(), id, "PUT", "follow", follow, "shop_follow");
				mReloadNew = true;
                // Only a follow (not an unfollow) shows the confirmation dialog.
                if(follow) {
                    CustomDialog dialog = new CustomDialog();
                    dialog.setResouce(R.layout.dialog_custom_top2);
                    dialog.setMessage(getString(R.string.setting_shop_comment_0));
                    dialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
                        @Override
                        public void onClickCustomDialog(CustomDialog.CustomAction action) {
                            if (2 == action.action) {
                                // Leaves every sub-screen, in TopActivity or in another host.
                                goBackAll();
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), getTag());

                }
			}
		});

		mTextShopName = (TextView) v.findViewById(R.id.fragment_shop_detail_text_shop_name);
		mTextBrandName = (TextView) v.findViewById(R.id.fragment_shop_detail_text_brand_name);
		mTextAddress = (TextView) v.findViewById(R.id.fragment_shop_detail_text_address);
		mTextTel = (TextView) v.findViewById(R.id.fragment_shop_detail_text_tel);
		mTextHours = (TextView) v.findViewById(R.id.fragment_shop_detail_text_business_hours);
		mTextBlog = (TableRow) v.findViewById(R.id.fragment_shop_detail_text_blog);
		mTextBlogDivider = (TableRow) v.findViewById(R.id.fragment_shop_detail_text_blog_divider);
		mTextFreeText = (TextView) v.findViewById(R.id.fragment_shop_detail_text_free_text);
		mButtonCall = (ImageButton) v.findViewById(R.id.fragment_shop_detail_button_call);
		mButtonMap = (ImageButton) v.findViewById(R.id.fragment_shop_detail_button_map);
		mButtonMap.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
            EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogWithMediatorModel(
                    SLConst.UAConst.Kind.REFER,
                    SLConst.UAConst.MediaContext.SHOP_DETAIL,SLConst.UAConst.Resouce.MAP, "",
                    mShopData.getLatitude() + "," + mShopData.getLongitude(),
                    SLConst.UAConst.Mediator.SHOP, mShopData.getId()));
				// Example: latitude "35.0" and longitude "139.0" give "geo:0,0?q=35.0,139.0&z=15",
				// a map query for that point at zoom 15.
				final String latitude = mShopData.getLatitude();
				final String longitude = mShopData.getLongitude();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + "0," + "0" + "?q=" + latitude + "," + longitude + "&z=15"));
				startActivity(intent);
			}
		});
		mButtonCall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Trims the number and strips ideographic (full-width) spaces, the same cleaning
				// showDetail applies to the displayed number, so the logged and dialled values
				// match what is shown.
				final String _tel = mShopData.getTel().trim().replace("　","");
            EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogWithMediatorModel(
                    SLConst.UAConst.Kind.REFER,
                    SLConst.UAConst.MediaContext.SHOP_DETAIL,SLConst.UAConst.Resouce.PHONENUMBER, "",
                    _tel,
                    SLConst.UAConst.Mediator.SHOP, mShopData.getId()));
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + _tel));
				startActivity(intent);
			}
		});
		// Both buttons start disabled; showDetail enables map only after a marker is placed and
		// call only when a phone number exists.
		mButtonCall.setEnabled(false);
		mButtonMap.setEnabled(false);

		int googlePlayServicesAvailable
				= GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
		// The map fragment is added as a child only on SUCCESS; otherwise mSMF stays null, which
		// onResume reports with a toast and showDetail's map code cannot use.
		if (googlePlayServicesAvailable == ConnectionResult.SUCCESS) {
			mSMF = SupportMapFragment.newInstance();
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.fragment_shop_detail_fragment_map, mSMF);
			ft.commit();
		} else if (GooglePlayServicesUtil.isUserRecoverableError(googlePlayServicesAvailable)) {
			// This first dialog, with request code 0, is only used to check that a dialog can be
			// built; the one actually shown uses request code 1 and a no-op cancel listener.
			Dialog d = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable, getActivity(), 0);
			if (d != null) {
				d = GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailable,getActivity(),1, new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				d.show();
			}
		} else {
			Toast.makeText(getActivity(), "Google Play Services is not available.",
					Toast.LENGTH_LONG).show();
		}
		// Must run before onResume, which passes mShopListListener to the request; the fragment
		// lifecycle calls onCreateView first.
		setupListeners();

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hides the host activity's tab menu while this screen is visible.
		if (getActivity() != null) {
			((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.d(TAG, "onResume()");

		// The map is asked for once; back on a loaded detail, showDetail redraws on the map it has.
		if(mSMF != null && mMap == null) {
			mSMF.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					mMap.moveCamera(CameraUpdateFactory.zoomTo(15));
					mSMF.getView().setVisibility(View.INVISIBLE);
					if (mShopData != null) {
						showDetail(mShopData);
					}
				}
			});
		} else if (mSMF == null) {
			Toast.makeText(getActivity(), "お使いの端末では、MAPが表示されません。\nご了承くださいませ", Toast.LENGTH_LONG).show();
		}


		// Each resume starts from the loading state; showDetail swaps back to the body when it
		// finishes.
		mGroupLoading.setVisibility(View.VISIBLE);
		mGroupBody.setVisibility(View.GONE);

		// Without data the shop is fetched with no cache and the listener calls showDetail; with
		// data it is shown directly, and onMapReady redraws it once the map exists.
		if (mShopData == null) {
			mClient.requestCachelessGet(mRequestURL.getGetUrl(), ShopDetailModel.class, mShopListListener);
		} else {
			showDetail(mShopData);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
        if(mReloadNew) {
            Log.d("TEST","followed");
            // These shared-setting flags are written only after a follow change; the mRPM request
            // is separate from them.
            mSetting.setBoolean("need_to_refresh_shop_follow", true);
            mSetting.setBoolean("need_to_refresh_blog_followshop", true);
            mSetting.setBoolean("need_to_refresh_news_follow", true);
            mSetting.setBoolean("need_to_refresh_message_follow", true);
            mSetting.setBoolean("need_to_refresh_coupon", true);
            mSetting.setBoolean("need_to_refresh_styling_follow", true);
            mSetting.setBoolean("followed_shop", true);
            // Reset before checkNewStatus so a second pause without a new toggle writes nothing.
            mReloadNew = false;
			if (getActivity() != null) {
				((EFBaseActivity) getActivity()).checkNewStatus();
			}
        }
	}

	private void setupListeners() {
		// Replaces mShopData with the loaded data, so later resumes reuse it instead of fetching
		// again.
		mShopListListener = new FailOverOnLoadListener<ShopDetailModel>(getActivity(), mClient) {
			@Override
			public void onLoad(String url, ShopDetailModel model) {
				Log.d(TAG, "mShopListListener　onLoad()");
				mShopData =  model.getData();

				showDetail(mShopData);
			}
		};

	}

	private void showDetail(final ShopListModel.ShopData data) {

		// The load and map callbacks can arrive after the fragment has been detached; returning
		// early avoids touching views and resources then.
		if (!isAdded()) {
			return;
		}
	    // Any failure in this block (a null or non-numeric coordinate, or mMap still null because
	    // onMapReady has not run) lands in the catch, which disables the map button and hides the
	    // map view; a later onMapReady call makes it visible again.
	    try {
	    	Double iLatitude = Double.valueOf(data.getLatitude());
			Double iLongitude = Double.valueOf(data.getLongitude());

            LatLng iLatLng =  new LatLng(iLatitude, iLongitude);
			// A redraw replaces the marker of the last draw.
			mMap.clear();
			mMap.addMarker(new MarkerOptions().position(iLatLng));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(iLatLng, 15), 1000, null);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mButtonMap.setEnabled(true);
			// The map view was made INVISIBLE in onMapReady and is only shown once a marker is
			// placed.
			mSMF.getView().setVisibility(View.VISIBLE);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			mButtonMap.setEnabled(false);
			// マップスキップ対応
			if (mSMF != null) {
				View mapView = mSMF.getView();
				if (mapView != null) {
					mapView.setVisibility(View.GONE);
				}
			}
		}

		// Only the first brand's name is shown; an empty or null brand list leaves the text
		// untouched.
		if (data.getBrands() != null && data.getBrands().size() > 0) {
			if (data.getBrands().get(0).getName() != null) {
				mTextBrandName.setText(data.getBrands().get(0).getName());
			}
		}

		if (data.getName() != null && data.getName().length() > 0) {
			mTextShopName.setText(data.getName());
		}
		// Parts are joined with no separator except a newline after the zipcode; for zipcode "Z",
		// region "R", address1 "A1" and no address2 the text is "Z\nRA1".
		String _address = "";

		if (data.getZipcode() != null && data.getZipcode().length() != 0) {
			_address += data.getZipcode();
			_address += "\n";
		}
		if (data.getRegion_name() != null && data.getRegion_name().length() != 0) {
			_address += data.getRegion_name();
		}
		if (data.getAddress1() != null && data.getAddress1().length() != 0) {
			_address += data.getAddress1();
		}
		if (data.getAddress2() != null && data.getAddress2().length() != 0) {
			_address += data.getAddress2();
		}
        mTextAddress.setText(_address);
		String _tel = data.getTel();
		// A null or empty number clears the text and keeps the call button disabled.
		if (_tel == null || "".equals(_tel)) {
			mTextTel.setText("");
            mButtonCall.setEnabled(false);
		} else {
			_tel = _tel.trim().replace("　","");
			mTextTel.setText(_tel);
            mButtonCall.setEnabled(true);
		}

		if (data.getOpen_hours() == null && "".equals(data.getOpen_hours())) {
			mTextHours.setText("");
		} else {
			mTextHours.setText(data.getOpen_hours());
		}
		// A null or empty free text hides both the row and its divider.
		if (data.getFreetext1() == null ||
				data.getFreetext1().length() == 0) {
			mTextBlog.setVisibility(View.GONE);
			mTextBlogDivider.setVisibility(View.GONE);
		} else {
			final String finalFreeText = data.getFreetext1();
			mTextBlog.setVisibility(View.VISIBLE);
			mTextBlogDivider.setVisibility(View.VISIBLE);
			if (finalFreeText.contains("https://") || finalFreeText.contains("http://")) {
				SpannableString spannableString = new SpannableString(finalFreeText);
				mTextFreeText.setText(spannableString);
				mTextFreeText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.d(TAG, "mShopBlogLink.setOnClickListener");
						Intent intent = new Intent(getActivity(), SubActivity.class);
						intent.putExtra("extras_fragment_name", "InAppBrowzerFragment");
						intent.putExtra("url", finalFreeText);
						startActivity(intent);
					}

				});
			} else {
				mTextFreeText.setText(finalFreeText);
			}
		}

        // A null Boolean counts as false; either flag being true marks the shop as followed.
        boolean follow = false;

        if(data.isFollow() != null && data.isFollow()){
            follow = true;
        } else if(data.isFollowed() != null && data.isFollowed()) {
            follow = true;
        }

        // The checked state comes from mRPM.isFollow, given the shop id and the value derived
        // above as its second argument.
        mButtonFollowed.setChecked(mRPM.isFollow(data.getId(), follow));

		// The body is shown last, so the follow button only becomes reachable after the data is in
		// place.
		mGroupLoading.setVisibility(View.GONE);
		mGroupBody.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns true as soon as one tag's pathname equals check_tag; a null list or null check_tag
	 * gives false, and tags with a null pathname are skipped.
	 */
	private boolean checkSV(ArrayList<TagsListModel.TagsData> tagsList, String check_tag) {
	if (tagsList == null || check_tag == null) return false;
		for (TagsListModel.TagsData tagged : tagsList) {
            if (tagged.getPathname() != null && check_tag.equals(tagged.getPathname())) {
                return true;
            }
        }
        return false;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Drawableを返す
	 */
	private Drawable getDrawableExtra(Resources r, int id) {
		return ResourcesCompat.getDrawable(r, id, null);
	}
}
