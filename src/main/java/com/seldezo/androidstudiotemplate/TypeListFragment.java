/*
 * Lists type tags fetched from a tag endpoint as checkboxes and saves the checked set in the
 * init_types setting when a row is clicked. Arguments pick INIT mode, a first-run screen with a
 * title and the host activity's footer submit button, or SETTING mode, with a back button and a
 * set of need_to_refresh flags raised on each saved change. onCreate builds the client, adapter
 * and request URL; onCreateView wires the list, footer and listener; onResume sends the first
 * request while the adapter is empty. The load listener fills the adapter, decides whether the
 * list has ended and switches between the loading, body and empty groups.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.model.TagsListModel;
import com.seldezo.androidstudiotemplate.model.TypeAdapter;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.activity.EFBaseInitActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class TypeListFragment extends EFBaseFragment{
	
	private ViewGroup mGroupLoading;
	private ViewGroup mGroupBody;
	private ViewGroup mGroupEmpty;
	
	private PullToRefreshListView mList;
	private TypeAdapter mAdapter;
	
	private boolean mEnableTitle = true;
	private boolean mEnableMenu = true;
	/**
	 * Pull-to-refresh switch; onCreate sets it false, and onCreateView then sets the list mode to
	 * DISABLED.
	 */
	private boolean mEnableRefreash = true;
	
	/**
	 * True from requestListData until a listener callback; the scroll and pull paths skip new
	 * requests while it is set.
	 */
	private boolean mLoading;
	private boolean mPullToRefresh;
	/**
	 * Marks the list as fetched in one request: onLoad then always sets mEndOfFile, the footer
	 * spinner stays hidden and the scroll listener asks for nothing more.
	 */
	private boolean mOnceRequest;
	private boolean mEndOfFile;
	
	private ViewGroup mFooterLoading;
	private ViewGroup mFooterBottom;
	
	/**
	 * Offset added to the adapter count in getCurrentStart; with 0 and 12 rows the next start is
	 * 12.
	 */
	private int mPositionOfStartOfHavingData;
	/**
	 * Compared with the page size in onLoad; a page smaller than this marks the end of the list.
	 */
	private int mLimitRquest;
	
	private String mTitle;
	
	private static final String TAG = "TypeListFragment";
	
	private HttpImageCacheManager mHICM;
	private JsonCacheManager mClient;
	private AppSettingManager mSetting;
	
	private FailOverOnLoadListener<TagsListModel> mTypeListListener;
	
	private RequestUrlUtil mRequestURL;
	
	public static final String EXTRAS_MODE             = "extras_mode";
	public static final String EXTRAS_TITLE             = "extras_title";
	/**
	 * EXTRAS_MODE value selecting INIT; any other value selects SETTING, and with no arguments
	 * mMode stays null, which every check below treats as not INIT.
	 */
	public static final String EXTARS_MODE_INIT        = "extras_mode_init";
	public static final String EXTRAS_MODE_SETTING     = "extras_mode_setting";
	
	/**
	 * Saved type string read once in onCreate; onLoad checks each tag against it, and saves made
	 * by row clicks do not update it.
	 */
	private String mTypes;
	
	private enum Mode{
		INIT,
		SETTING
	};
	
	private Mode mMode;
	
	/** ----------------------------------------------------
	 * インスタンス化
	 * ----------------------------------------------------
	 */
	public TypeListFragment(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.mClient = JsonCacheManagerBuilder.build(getActivity());
		this.mClient = JsonCacheManagerBuilder.build(getActivity());
		this.mSetting = new AppSettingManager(getActivity());
		this.mTypes = this.mSetting.getString("init_types");
		
		
		// When adapterPosition is above 0 the adapter's type string is saved; otherwise an error
		// dialog appears and the clicked row is checked again, both in its data and in its
		// CheckBox.
		this.mAdapter = new TypeAdapter(getActivity(),R.layout.list_row_simple_checkbox,new TypeAdapter.OnTypeClickListener() {
			
			@Override
			public void onClick(View v, TypeAdapter.TypeDataSelect data, int adapterPosition) {
				if(adapterPosition>0){
					Log.d(TAG,TypeListFragment.this.mAdapter.getTypes());
					TypeListFragment.this.mSetting.setString("init_types", TypeListFragment.this.mAdapter.getTypes());
					// INIT enables the host's footer submit button; any other mode sets eight
					// need_to_refresh flags in settings.
					if(TypeListFragment.this.mMode == Mode.INIT){
						((EFBaseInitActivity)TypeListFragment.this.getActivity()).setButtonFooterSubmit(TypeListFragment.this,true);
					}else{
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_item_follow", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_item_all", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_item_category_follow", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_item_category_all", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_styling_follow", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_styling_all", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_styling_men", true);
						TypeListFragment.this.mSetting.setBoolean("need_to_refresh_styling_women", true);
					}
				}else{
					String errorMessage = getActivity().getString(R.string.error_followtype);
					MessageDialog.showMessage(getActivity().getSupportFragmentManager(), errorMessage);
					data.setChecked(true);
					((CheckBox) v).setChecked(true);
				}
			}
		});
		
		Bundle args = getArguments();
		if(args!=null){
			if(EXTARS_MODE_INIT.equals(args.getString(EXTRAS_MODE))){
				this.mMode = Mode.INIT;
				this.mTitle = args.getString(EXTRAS_TITLE);
			}else{
				this.mMode = Mode.SETTING;
			}
		}
		
		// Both are forced off whatever the arguments say, so a non-INIT screen gets a back button
		// and hides the tab menu between onStart and onStop.
		this.mEnableMenu = false;
		this.mEnableRefreash = false;
		
		this.mOnceRequest = true;
		
		// Built once; each requestListData sends the same GET with pathname set to company.type.
		this.mRequestURL = new RequestUrlUtil();
		this.mRequestURL.setUrl(AppConfig.getURLTagsForGET());
		this.mRequestURL.putParam("pathname", "company.type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_type_list, container,false);

		this.mGroupLoading = (ViewGroup) v.findViewById(R.id.group_loading);
		this.mGroupLoading.setVisibility(View.VISIBLE);

		this.mGroupBody = (ViewGroup) v.findViewById(R.id.group_body);
		this.mGroupBody.setVisibility(View.GONE);

		this.mGroupEmpty = (ViewGroup) v.findViewById(R.id.body_empty);
		this.mGroupEmpty.setVisibility(View.GONE);

		// INIT shows the header cap with the title from the arguments; other modes hide it.
		if(Mode.INIT == this.mMode){
			((TextView)v.findViewById(R.id.header_text_title)).setText(mTitle);
			v.findViewById(R.id.group_headcap).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.group_headcap).setVisibility(View.GONE);
		}
		// The back button works only outside INIT with the menu disabled; otherwise it is
		// INVISIBLE, which keeps its space in the header.
		if(!(Mode.INIT == this.mMode) && !mEnableMenu){
			v.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		}else{
			v.findViewById(R.id.header_button_back).setVisibility(View.INVISIBLE);
		}

		// List ///////
		this.mList = (PullToRefreshListView)v.findViewById(R.id.fragment_type_list_list);
		this.mList.setShowIndicator(false);
		this.mList.setFadingEdgeLength(0);

		View footerView = inflater.inflate(R.layout.list_footer_cell, null);
		// Added as a non-selectable footer so it never takes item clicks.
		this.mList.getRefreshableView().addFooterView(footerView, null, false);
		this.mFooterLoading = (ViewGroup)footerView.findViewById(R.id.list_footer_loading);
		// Hidden at the start because mOnceRequest is already true here.
		this.mFooterLoading.setVisibility((this.mOnceRequest || this.mEndOfFile) ? View.GONE : View.VISIBLE);
		this.mFooterBottom = (ViewGroup)footerView.findViewById(R.id.list_footer_bottom);
		// Since mEnableMenu is false after onCreate, the bottom footer shows only in INIT mode.
		this.mFooterBottom.setVisibility(Mode.INIT == this.mMode || this.mEnableMenu ? View.VISIBLE : View.GONE);
		if(this.mEnableRefreash){
			this.mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			this.mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull while a request is pending closes the refresh indicator at once
					// instead of sending a second request.
					if(!TypeListFragment.this.mLoading){
						TypeListFragment.this.mPullToRefresh = true;
						requestListData();
					}else{
						TypeListFragment.this.mList.onRefreshComplete();
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				}

			});
		}else{
			this.mList.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		this.mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires when the last row is on screen, for example first 10 plus 5 visible of 15,
				// and the adapter holds data; the inner test then blocks single-request mode,
				// pending loads and an ended list.
				if (!TypeListFragment.this.adapterIsEmpty() && totalItemCount > 0 && totalItemCount==firstVisibleItem+visibleItemCount) {
					if(!TypeListFragment.this.mOnceRequest && !TypeListFragment.this.mLoading && !TypeListFragment.this.mEndOfFile){
						requestListData();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if(Mode.INIT != TypeListFragment.this.mMode){
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if(Mode.INIT != TypeListFragment.this.mMode){
					}
					break;
				}

			}

		});

		this.mList.setAdapter(this.mAdapter);

		setupListeners();
		
		// INIT mode requires the host to be an InitActivity, because of this cast.
		if(Mode.INIT == this.mMode){
			// INIT mode enables the footer submit button once some type is saved.
			if("".equals(mTypes)){
				((InitActivity)getActivity()).setButtonFooterSubmit(TypeListFragment.this,false);
			}else{
				((InitActivity)getActivity()).setButtonFooterSubmit(TypeListFragment.this,true);
			}
		}
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The list is detached and view fields are nulled; the callbacks test mList for null,
		// since a response can arrive after the view is gone while the adapter and its rows stay
		// in the fragment.
		this.mList.getRefreshableView().setAdapter(null);
		this.mList.setAdapter(null);
		this.mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>)null);
		this.mList.setOnScrollListener(null);
		this.mList.setOnItemClickListener(null);

		this.mList = null;
		this.mGroupBody = null;
		this.mGroupEmpty = null;
		this.mGroupLoading = null;
		this.mFooterLoading = null;
		this.mFooterBottom = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(!(Mode.INIT == this.mMode) && !this.mEnableMenu){
			if(getActivity()!=null){
				((EFBaseActivity)getActivity()).setVisibleTabMenuWithAnim(false);
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(!(Mode.INIT == this.mMode) && !this.mEnableMenu){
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
		// The loading group covers the screen whenever there is nothing to show or a pull refresh
		// is still pending.
		if (adapterIsEmpty() || this.mPullToRefresh) {
			this.mGroupLoading.setVisibility(View.VISIBLE);
			this.mGroupBody.setVisibility(View.GONE);
			this.mGroupEmpty.setVisibility(View.GONE);
		}
		// A fresh load, with end-of-list reset, starts only when the adapter is empty and no
		// request is pending; when rows are already held and no refresh is pending, the body is
		// shown directly.
		if(adapterIsEmpty() && !this.mLoading){
			this.mLoading = false;
			this.mEndOfFile = false;
			requestListData();
		}else{
			if(!this.mPullToRefresh && !adapterIsEmpty()){
				this.mGroupLoading.setVisibility(View.GONE);
				this.mGroupBody.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause()");
	}
	
	
	
	private void requestListData() {
		// Set before sending so scroll and pull requests made while this one is pending are
		// skipped.
		this.mLoading = true;
		this.mClient.requestCachelessGet(this.mRequestURL.getGetUrl(), TagsListModel.class, mTypeListListener);
	}
	
	private void setupListeners() {
		// onFailAccess runs the parent handling first, then clears mLoading and sets the view
		// groups the same way onLoad does, so a failure still leaves the loading screen.
		this.mTypeListListener = new FailOverOnLoadListener<TagsListModel>(getActivity(), this.mClient) {

			@Override
			public void onFailAccess(String requestUrl, String response, int status, boolean isOTA) {
				super.onFailAccess(requestUrl, response, status, isOTA);
				TypeListFragment.this.mLoading = false;
				TypeListFragment.this.mAdapter.notifyDataSetChanged();
				if (TypeListFragment.this.mList != null) {
					TypeListFragment.this.mGroupLoading.setVisibility(View.GONE);
					TypeListFragment.this.mGroupBody.setVisibility(View.VISIBLE);
					// The footer spinner shows only while more pages may come; an empty adapter
					// shows the empty group and hides the spinner.
					TypeListFragment.this.mFooterLoading.setVisibility((TypeListFragment.this.mEndOfFile || TypeListFragment.this.mOnceRequest) ? View.GONE : View.VISIBLE);
					if (adapterIsEmpty()) {
						TypeListFragment.this.mGroupEmpty.setVisibility(View.VISIBLE);
						TypeListFragment.this.mFooterLoading.setVisibility(View.GONE);
					} else {
						TypeListFragment.this.mGroupEmpty.setVisibility(View.GONE);
					}
					if (TypeListFragment.this.mPullToRefresh) {
						TypeListFragment.this.mPullToRefresh = false;
						TypeListFragment.this.mList.onRefreshComplete();
					}
				} else {
					TypeListFragment.this.mPullToRefresh = false;
				}

			}

			@Override
			public void onLoad(String requestUrl, TagsListModel data) {
				Log.d(TAG,"onLoad()");
				// A pull refresh replaces the rows instead of appending and reopens the
				// end-of-list flag.
				if (TypeListFragment.this.mPullToRefresh) {
					TypeListFragment.this.mEndOfFile = false;
					TypeListFragment.this.mAdapter.clear();
				}
				boolean isNotZero = false;
				for(TagsListModel.TagsData tag:data.getData()){
					TypeAdapter.TypeDataSelect stagedTag = TypeListFragment.this.mAdapter.getInstance(tag);
					// Each tag's checked state is derived from the saved types.
					stagedTag.setChecked(TypeListFragment.this.mTypes);
					TypeListFragment.this.mAdapter.add(stagedTag);
					isNotZero = true;
				}
				TypeListFragment.this.mLoading = false;
				
				// In single-request mode the first response ends the list; otherwise an empty
				// page, or a page shorter than mLimitRquest, such as 12 tags against a limit of
				// 20, ends it.
				if(!isNotZero || TypeListFragment.this.mOnceRequest){
				    TypeListFragment.this.mEndOfFile = true;
				}else if(TypeListFragment.this.mLimitRquest > data.getData().size()){
					TypeListFragment.this.mEndOfFile = true;
				}
				
				TypeListFragment.this.mAdapter.notifyDataSetChanged();
				if (TypeListFragment.this.mList != null) {
					TypeListFragment.this.mGroupLoading.setVisibility(View.GONE);
					TypeListFragment.this.mGroupBody.setVisibility(View.VISIBLE);
					TypeListFragment.this.mFooterLoading.setVisibility((TypeListFragment.this.mEndOfFile || TypeListFragment.this.mOnceRequest) ? View.GONE : View.VISIBLE);
					if (adapterIsEmpty()) {
						TypeListFragment.this.mGroupEmpty.setVisibility(View.VISIBLE);
						TypeListFragment.this.mFooterLoading.setVisibility(View.GONE);
					} else {
						TypeListFragment.this.mGroupEmpty.setVisibility(View.GONE);
					}
					// The pull flag is cleared and the refresh indicator closed only after the
					// rows are updated, so onResume keeps the loading group up until then.
					if (TypeListFragment.this.mPullToRefresh) {
						TypeListFragment.this.mPullToRefresh = false;
						TypeListFragment.this.mList.onRefreshComplete();
					}
				} else {
					TypeListFragment.this.mPullToRefresh = false;
				}

			}

		};
	}
	
	/**
	 * Start index for a next-page request: the offset plus the rows already held.
	 */
	private int getCurrentStart() {
		return this.mPositionOfStartOfHavingData + this.mAdapter.getCount();
	}

	/**
	 * A missing adapter counts as empty, so the scroll and resume checks need no separate null
	 * test.
	 */
	private boolean adapterIsEmpty() {
		return mAdapter == null || this.mAdapter.getCount() == 0;
	}

	@Override
	public void initUI() {
		
	}
}
