/*
 * Shows a swipeable pager of styling snaps, starting from a list found through the arguments (a
 * stack entry or the shared ActivityBridgeData field) and growing with paged GET requests when the
 * user pulls up past the last page. reloadWithData turns the arguments into mode, server offset,
 * current page, request URL, page size and end flag. onCreateView builds the header from the tab
 * settings and wires the pager. Its last step, setupListeners, creates the shared load listener
 * that the pull-up handler and onResume both use. Each page registers a ViewHolder in mViewHolders
 * under its position, so page selection and the overlay toggle can reach that page's like button
 * and drawer; destroyItem removes it again. Like state is fetched only when unknown, changed
 * optimistically on tap, and rolled back when the request fails.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.seldezo.androidstudiotemplate.model.BrandData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.seldezo.androidstudiotemplate.model.ShopListModel;
import com.seldezo.androidstudiotemplate.model.SnapDetailModel;
import com.seldezo.androidstudiotemplate.model.SnapListModel;
import com.seldezo.androidstudiotemplate.model.TCommonSettingModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.seldezo.androidstudiotemplate.util.SetTypeFaceUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;
import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StylingDetailFragment extends EFBaseFragment {
    private static final String TAG = "StylingDetailFragment";
    /**
     * Shared load listener for snap pages; it stays null until setupListeners runs at the end of
     * onCreateView.
     */
    private FailOverOnLoadListener<SnapListModel> mSnapPagerListener;

    /**
     * Set in reloadWithData from the "extra_mode" argument, and left null when that value matches
     * none of the MODE_ strings; LIKE mode suppresses the initial fetch in onResume.
     */
    public enum Mode {
        FOLLOW,
        ALL,
        LIKE,
        SEARCH
    }

    /**
     * Argument keys read by reloadWithData; EXTRAS_CURRENT_POSITION is also written back into the
     * stack entry params by setStackEntrySnapIndex.
     */
    public static final String EXTRAS_ID = "extras_id";
    public static final String EXTRA_SEARCH = "extra_search";
    public static final String EXTRAS_GET_URL = "extras_get_url";
    public static final String EXTRAS_POSITION_OF_START_OF_HAVING_DATA = "extras_position_of_start_of_having_data";
    public static final String EXTRAS_CURRENT_POSITION = "extras_current_position";
    public static final String EXTRAS_LIMIT_REQUEST = "extras_limit_request";
    public static final String EXTRAS_END_OF_FILE = "extras_end_of_file";
    public static final String EXTRAS_USE_BRIDGE_DATA_FOR_SNAPS = "extras_use_bridge_data_for_snap";
    /**
     * Values expected under the "extra_mode" argument key, mapped one to one onto Mode.
     */
    public static final String MODE_FOLLOW = "mode_follow";
    public static final String MODE_ALL = "mode_all";
    public static final String MODE_LIKE = "mode_like";
    public static final String MODE_SEARCH = "mode_search";

    private TCommonSettingModel mTabSetting;

    /**
     * Expects the clicked view's tag to be a ViewHolder, which instantiateItem sets on each page's
     * slide button; other views reach this listener only through a forwarder that passes that
     * button.
     */
    private View.OnClickListener mDetailOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switchDetailOverlay((ViewHolder) v.getTag());
        }
    };
    private ViewGroup mGroupLoading, mGroupBody, mGroupEmpty;
    private PullToRefreshViewPager mViewPager;
    private String mStylingId;
    public int mOffSetPosition;

    private RequestUrlUtil mRequestURL;
    private String mModeString;
    private SnapListModel.SnapData mCurrentSnapData;
    private SimpleDateFormat mFormat;
    public String mSearchCriteria;
    /**
     * Snap list read from the stack entry or the bridge field; the adapter gets a copy of it, not
     * this list itself.
     */
    private ArrayList<SnapListModel.SnapData> mSnaps;
    private Mode mMode;
    /**
     * Page size for pull-up requests; defaults to 20 when the argument is absent.
     */
    private int mLimitRquest;
    /**
     * Defaults to true when the argument is absent, so pull-up then ends the refresh without
     * sending a request.
     */
    private boolean mEndOfFile;
    /**
     * Server index of the first item held by the adapter; getCurrentStart adds the adapter count
     * to it to get the next request's start.
     */
    private int mPositionOfStartOfHavingData;
    /**
     * Current page index, taken from the arguments and updated on each selection; it restores the
     * page in onCreateView and picks the page whose overlay is reopened in instantiateItem.
     */
    private int mPosition;

    /**
     * Maps page position to the holder of each instantiated page; it is rebuilt in onCreateView
     * and nulled in onDestroyView, so the adapter checks it for null before use.
     */
    private HashMap<Integer, ViewHolder> mViewHolders;
    private SwipePhotoAdapter<SnapListModel.SnapData> mAdapter;

    /**
     * Whether the detail overlay is open; a page instantiated at mPosition reopens its overlay
     * when this is true, so the open state carries across page rebuilds.
     */
    private boolean mSlideOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTabSetting = AppConfig.getConfig().stylingSettings;
        mPositionOfStartOfHavingData = 0;
        // The adapter must exist before reloadWithData below, because that method fills it.
        mAdapter = new SwipePhotoAdapter<SnapListModel.SnapData>(getActivity(), R.layout.pager_styling_photo, mHICM);
        mFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.format_date));

        Bundle data = getArguments();
        // With no arguments the adapter stays empty and mMode stays null, so onResume sends the
        // first request.
        if (null != data) {
            Log.d(TAG, "has list");
            reloadWithData(data);
        } else {
            Log.d(TAG, "no list");
            mPositionOfStartOfHavingData = 0;
            mCurrentSnapData = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reloaded here in case the field is unset when the view is built.
        if (null == mTabSetting) {
            mTabSetting = AppConfig.getConfig().stylingSettings;
        }
        View view = inflater.inflate(R.layout.fragment_styling_detail, container, false);
        AppConfig.getConfig();
        // The header shows a back button instead of the menu; going back needs the activity to
        // implement StackEntry.StackEntryHolder, or the cast fails.
        view.findViewById(R.id.header_button_menu).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
        view.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StackEntry.StackEntryHolder) mActivity).popSubFragment();
            }
        });

        FrameLayout header = (FrameLayout) view.findViewById(R.id.group_title);
        ImageView imageInfo = (ImageView) view.findViewById(R.id.header_image_info);
        TextView textTitle = (TextView) view.findViewById(R.id.header_text_title);
        // A background image id takes precedence over the background color.
        if (null != mTabSetting.header.backgroundImage) {
            header.setBackground(getDrawableExtra(getResources(), mTabSetting.header.backgroundImage));
        } else {
            header.setBackgroundColor(mTabSetting.header.backgroundColor);
        }
        // A title image, when set, replaces the text title; otherwise the text is styled from the
        // header settings.
        if (null != mTabSetting.header.titleImage) {
            imageInfo.setVisibility(View.VISIBLE);
            imageInfo.setImageDrawable(getDrawableExtra(getResources(), mTabSetting.header.titleImage));
        } else {
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(mTabSetting.header.titleText);
            textTitle.setTextSize(mTabSetting.header.titleFontSize);
            textTitle.setTextColor(mTabSetting.header.titleFontColor);
        }

        mGroupLoading = (ViewGroup) view.findViewById(R.id.group_loading);
        mGroupBody = (ViewGroup) view.findViewById(R.id.group_body);
        mGroupEmpty = (ViewGroup) view.findViewById(R.id.body_empty);
        // Recreated on every view creation because onDestroyView clears and nulls it.
        mViewHolders = new HashMap<Integer, StylingDetailFragment.ViewHolder>();
        mViewPager = (PullToRefreshViewPager) view.findViewById(R.id.fragment_snap_detail_viewpager);
        mViewPager.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ViewPager>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG, "onPullDownToRefresh()");
                mViewPager.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ViewPager> refreshView) {
                Log.d(TAG, "onPullUpToRefresh");
                // With no URL or with the end reached, the handler only restores the body and
                // stops the spinner.
                if (mRequestURL == null || mEndOfFile) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    mViewPager.onRefreshComplete();
                } else {
                    // The start is the server offset plus the items already loaded, e.g. offset 40
                    // with 20 loaded gives start=60; mSnapPagerListener appends the response.
                    mRequestURL.putParam("start", getCurrentStart());
                    mRequestURL.putParam("limit", mLimitRquest);
                    mClient.requestGet(mRequestURL.getGetUrl(), SnapListModel.class, mSnapPagerListener);
                }
            }
        });

        // The adapter may already hold items added by reloadWithData in onCreate.
        mViewPager.getRefreshableView().setAdapter(mAdapter);
        mViewPager.getRefreshableView().setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Syncs the current snap and position, saves the position into the stack entry,
                // and sets the new page's like button from the cached like state.
                mCurrentSnapData = mAdapter.getItemAtPosition(position);
                mPosition = position;
                setStackEntrySnapIndex(position);
                if(mViewPager != null) {
                    ViewHolder oldViewHolder = mViewHolders.get(mOffSetPosition);
                    // mOffSetPosition keeps the last selected position for the next selection.
                    mOffSetPosition = position;
                    ViewHolder viewHolder = mViewHolders.get(position);
                    if (null != viewHolder) {
                        // An unknown (null) like state shows as unchecked; requestLikeInfo fills
                        // it in when the page is built.
                        viewHolder.buttonLike.setChecked((mCurrentSnapData.isLike() != null) ? mCurrentSnapData.isLike() : false);
                        viewHolder.buttonLike.setEnabled(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Logging waits until scrolling settles, so a fling across several pages logs only
                // the page it lands on.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    String publicAt = "";
                    String snapTitle = "";
                    String snapId = "";

                    // If no snap is current, the exception is caught and all three fields stay
                    // empty strings.
                    try {
                        publicAt = mCurrentSnapData.getPublic_at() != null ? mCurrentSnapData.getPublic_at() : "";
                        snapTitle = mCurrentSnapData.getTitle() != null ? mCurrentSnapData.getTitle() : "";
                        snapId = mCurrentSnapData.getId() != null ? mCurrentSnapData.getId() : "";
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // The extra text joins publishedAt, title and id with commas, e.g. empty date,
                    // title "Look" and id "42" give ",Look,42".
                    EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(), SendLogModelBuilder.getPageViewLogModel(SLConst.UAConst.Kind.PAGEVIEW, SLConst.UAConst.MediaContext.SNAP_DETAIL, SLConst.UAConst.TriggerOperation.SLIDE, SLConst.UAConst.Resouce.SNAP, snapId), publicAt + "," + snapTitle + "," + snapId);
                }
            }
        });
        // The saved position can lie beyond the loaded items, in which case no snap is current.
        mCurrentSnapData = mPosition < mAdapter.getCount() ? mAdapter.getItemAtPosition(mPosition) : null;
        mViewPager.getRefreshableView().setCurrentItem(mPosition);
        // The listener must exist before onResume sends its request; the refresh handler above
        // reads the field only when a pull-up occurs, so creating it last is enough.
        setupListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mViewPager) {
            // The adapter is detached before the holders are cleared, so the pager drops its pages
            // before their views are torn down.
            mViewPager.getRefreshableView().setAdapter(null);
            mViewPager = null;
        }
        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mCurrentSnapData = null;
        if (null != mViewHolders) {
            mViewHolders.clear();
            mViewHolders = null;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The tab menu is hidden while this detail screen is shown.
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
        // The initial fetch runs only when nothing is loaded and the mode is not LIKE; it uses the
        // base snaps URL with a fixed limit of 20, e.g. "?start=0&limit=20" when empty.
        if (adapterIsEmpty() && Mode.LIKE != mMode) {
            String url = AppConfig.getURLSnapsForGET() + "?start=" + getCurrentStart() + "&limit=" + 20;
            mClient.requestGet(url, SnapListModel.class, mSnapPagerListener);
        } else {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the like state only when it is unknown, disabling the button meanwhile; the result
     * is stored on the snap, and the button is updated only if that snap is still current, since
     * the user may have swiped away.
     */
    private void requestLikeInfo(final ToggleButton buttonLike, final SnapListModel.SnapData currentSnapData) {
        if(currentSnapData.isLike() == null) {
            buttonLike.setEnabled(false);
            String url = AppConfig.getURLSnapDetailBaseForGET() + currentSnapData.getId() + "?with=like";
            mClient.requestCachelessGet(url, SnapDetailModel.class, new FailOverOnLoadListener<SnapDetailModel>(getActivity(), mClient) {
                @Override
                public void onLoad(String url, SnapDetailModel model) {
                    Log.d(TAG, "onLoad()");
                    SnapListModel.SnapData data = model.getData();
                    currentSnapData.setLike(data.isLike());
                    // An identity comparison, so it matches only the same snap object that is now
                    // current.
                    if (currentSnapData == mCurrentSnapData) {
                        buttonLike.setEnabled(true);
                        buttonLike.setChecked(data.isLike() != null ? data.isLike() : false);
                    }
                }
            });
        }
    }

    /**
     * On success, appends every returned snap and notifies the pager; on success or failure, it
     * hides the loading view, shows the empty view only when nothing is loaded, and ends the
     * refresh. The view checks skip UI work when the view was destroyed while the request was
     * pending.
     */
    private void setupListeners(){
        mSnapPagerListener = new FailOverOnLoadListener<SnapListModel>(getActivity(), mClient) {
            @Override
            public void onLoad(String url, SnapListModel model) {
                Log.d(TAG, "onLoad()");
                for (SnapListModel.SnapData data : model.getData()) {
                    // Appending grows the adapter count, so the next getCurrentStart moves past
                    // these items.
                    mAdapter.add(data);
                }
                mAdapter.notifyDataSetChanged();
                if (mViewPager != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    if (adapterIsEmpty()) {
                        mGroupEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    mViewPager.onRefreshComplete();
                }
            }

            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean isConnectable) {
                // A failure keeps the items already loaded.
                super.onFailAccess(url, message, statusCode, isConnectable);
                if (mViewPager != null) {
                    mGroupLoading.setVisibility(View.GONE);
                    mGroupBody.setVisibility(View.VISIBLE);
                    if (adapterIsEmpty()) {
                        mGroupEmpty.setVisibility(View.VISIBLE);
                    } else {
                        mGroupEmpty.setVisibility(View.GONE);
                    }
                    mViewPager.onRefreshComplete();
                }
            }
        };
    }

    /**
     * Ignores taps while the drawer animates. Otherwise it toggles the overlay and the drawer
     * (through a click on its handle), hides the slide button while open and records the state in
     * mSlideOpen; opening also logs a focus action for mCurrentSnapData.
     */
    private void switchDetailOverlay(ViewHolder viewHolder) {
        if (viewHolder.slidingDrawer.isMoving()) {
            return;
        }
        if (viewHolder.slidingDrawer.isOpened()) {
            viewHolder.stylingOverlay.hide();
            viewHolder.groupSlidingHandle.performClick();
            viewHolder.button.setVisibility(View.VISIBLE);
            mSlideOpen = false;
        } else {
            viewHolder.stylingOverlay.show(mCurrentSnapData, getActivity(), mModeString);
            viewHolder.groupSlidingHandle.performClick();
            viewHolder.button.setVisibility(View.GONE);
            mSlideOpen = true;

            String snapId = mCurrentSnapData.getId() != null ? mCurrentSnapData.getId() : "";

            EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(SLConst.UAConst.Kind.FOCUS, SLConst.UAConst.MediaContext.SNAP_DETAIL_FULL, SLConst.UAConst.Resouce.SNAP, snapId));

        }
    }

    /**
     * E.g. offset 0 with 20 items loaded returns 20.
     */
    private int getCurrentStart() {
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    private boolean adapterIsEmpty() {
        return mAdapter.getCount() == 0;
    }

    @Override
    public void initUI() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * A stack position of -1 (the default) means the list comes from the bridge field. The bridge
     * field is cleared whenever a list was found, from either source.
     */
    @Override
    public void reloadWithData(Bundle data) {
        Log.d(TAG, "reloadWithData");
        int stackPosition = data.getInt("params_stack_position", -1);
        if (-1 != stackPosition) {
            Log.d("StackEntry", "using snap data from stack entry");
            mSnaps = ((StackEntry.StackEntryHolder) mActivity).getStackEntry(stackPosition).snapList;
        } else {
            Log.d("StackEntry", "using snap data from activity bridge");
            mSnaps = ActivityBridgeData.snaps;
        }
        if (null != mSnaps) {
            // The adapter receives its own copy, which replaces any list it already held.
            ArrayList<SnapListModel.SnapData> newList = new ArrayList<SnapListModel.SnapData>(mSnaps);
            mAdapter.addAll(newList);
            mAdapter.notifyDataSetChanged();
            ActivityBridgeData.snaps = null;
        }
        // The offset and the current page both default to 0.
        mPositionOfStartOfHavingData = data.getInt(EXTRAS_POSITION_OF_START_OF_HAVING_DATA, 0);
        mPosition = data.getInt(EXTRAS_CURRENT_POSITION, 0);
        mModeString = data.getString("extra_mode", "");
        mStylingId = data.getString(EXTRAS_ID);
        // Only SEARCH mode reads the search criteria.
        if (MODE_FOLLOW.equals(mModeString)) {
            mMode = Mode.FOLLOW;
        } else if (MODE_ALL.equals(mModeString)) {
            mMode = Mode.ALL;
        } else if (MODE_LIKE.equals(mModeString)) {
            mMode = Mode.LIKE;
        } else if (MODE_SEARCH.equals(mModeString)) {
            mMode = Mode.SEARCH;
            mSearchCriteria = data.getString(EXTRA_SEARCH);
        }
        // A styling id builds the URL from the detail base; otherwise a prebuilt GET URL is taken
        // from the arguments.
        mRequestURL = new RequestUrlUtil();
        if(mStylingId != null) {
            mRequestURL.setUrl(AppConfig.getURLSnapDetailBaseForGET() + mStylingId);
        } else {
            mRequestURL.setGetUrl(data.getString(EXTRAS_GET_URL));
        }
        mLimitRquest = data.getInt(EXTRAS_LIMIT_REQUEST, 20);
        mEndOfFile = data.getBoolean(EXTRAS_END_OF_FILE, true);
    }

    /**
     * Stores the page in the params of this fragment's stack entry at stackEntryPosition, so
     * rebuilding from that entry restores the page.
     */
    public void setStackEntrySnapIndex(int position) {
        StackEntry entry = ((StackEntry.StackEntryHolder) mActivity).getStackEntry(stackEntryPosition);
        entry.params.putInt(EXTRAS_CURRENT_POSITION, position);
    }

    /**
     * Loads the drawable without a theme.
     */
    private Drawable getDrawableExtra(Resources resources, int Id) {
        return ResourcesCompat.getDrawable(resources, Id, null);
    }

    /**
     * Holds one page's views and its snap; the constructor passes the snap to
     * stylingOverlay.requestUsingToData. clear() is called from destroyItem.
     */
    public class ViewHolder {
        public SnapListModel.SnapData modeldata;
        public ImageView brandLogo;
        public ImageView imageView;
        public ImageButton button;
        public SlidingDrawer slidingDrawer;
        public StylingOverlay stylingOverlay;
        public ViewGroup groupSlidingHandle;
        public ToggleButton buttonLike;
        public ArrayList<String> items;

        public ViewHolder(ImageButton button,
                          SlidingDrawer slidingDrawer, StylingOverlay
                          stylingOverlay, ViewGroup groupSlidingHandle, ToggleButton buttonLike,
                          ImageView brandLogo, ImageView imageView, SnapListModel.SnapData modelData) {
            this.button = button;
            this.slidingDrawer = slidingDrawer;
            this.stylingOverlay = stylingOverlay;
            this.groupSlidingHandle = groupSlidingHandle;
            this.buttonLike = buttonLike;
            this.brandLogo = brandLogo;
            this.imageView = imageView;
            this.modeldata = modelData;
            stylingOverlay.requestUsingToData(modelData);
        }

        /**
         * Detaches listeners and drawables before dropping the references, so the removed page's
         * views no longer point back into this fragment.
         */
        public void clear() {
            if (null != button) {
                button.setOnClickListener(null);
                button = null;
            }
            if (null != buttonLike) {
                buttonLike.setOnCheckedChangeListener(null);
                buttonLike = null;
            }
            groupSlidingHandle = null;
            slidingDrawer = null;
            stylingOverlay = null;
            if (null != brandLogo) {
                brandLogo.setImageDrawable(null);
                brandLogo = null;
            }
            if (null != imageView) {
                imageView.setImageDrawable(null);
                imageView = null;
            }
        }
    }

    /**
     * Pager adapter whose items are the inflated page views themselves, so isViewFromObject
     * compares the view to the returned object.
     */
    public class SwipePhotoAdapter<T> extends PagerAdapter {

        private LayoutInflater mInflater;
        private ArrayList<T> mList = new ArrayList<T>();
        private int mLayoutResource;
        private HttpImageCacheManager mHICM;

        public SwipePhotoAdapter(Context context, int layoutResource, HttpImageCacheManager httpImageCacheManager) {
            mLayoutResource = layoutResource;
            mHICM = httpImageCacheManager;
            mInflater = LayoutInflater.from(context);
        }

        public void add(final T data) {
            mList.add(data);
        }

        /**
         * Replaces the backing list with the given list instead of appending to it.
         */
        public void addAll(ArrayList<T> list) {
            mList = list;
        }

        /**
         * An index outside the list throws from ArrayList.get.
         */
        @SuppressWarnings("unchecked")
        public T getItemAtPosition(int position) {
            T t = null;
            if (null != mList) {
                t = mList.get(position);
            }
            return t;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v.equals(obj);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            T t = mList.get(position);
            SnapListModel.SnapData data;
            // An item that is not a SnapData gives a null data.
            if (t instanceof SnapListModel.SnapData) {
                data = (SnapListModel.SnapData) t;
            } else {
                data = null;
            }
            View view = mInflater.inflate(mLayoutResource, (ViewPager) container, false);
            SetTypeFaceUtil.setSANS_SERIF(view);

            final ToggleButton buttonLike = (ToggleButton) view.findViewById(R.id.detail_detail_button_like);
            // An unknown (null) like state shows as unchecked.
            buttonLike.setChecked((data.isLike() != null) ? data.isLike() : false);
            final SnapListModel.SnapData modeldata = data;
            buttonLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ToggleButton flips its state before calling the listener, so isChecked
                    // already holds the new state.
                    final boolean isChecked = ((ToggleButton) view).isChecked();
                    String snapId = modeldata.getId();
                    EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(), SendLogModelBuilder.getActionLogModel(isChecked ? SLConst.UAConst.Kind.LIKE : SLConst.UAConst.Kind.UNLIKE, SLConst.UAConst.MediaContext.SNAP_DETAIL, SLConst.UAConst.Resouce.SNAP, snapId));

                    // The model changes before the request. A failed request rolls back both the
                    // button and the model, while a response without status "OK" rolls back only
                    // the model.
                    modeldata.setLike(isChecked);
                    final SnapListModel.SnapData snapData = modeldata;
                    String url = AppConfig.getURLSnapLikeBaseForPOST() + snapId;
                    HashMap<String, String> params = new HashMap<String, String>();
                    if (isChecked) {
                        Log.d(TAG, "checked");
                        params.put("like", "true");
                    } else {
                        Log.d(TAG, "unchecked");
                        params.put("like", "false");
                    }
                    mClient.requestPut(url, BaseCacheModel.class, params, new FailOverOnLoadListener<BaseCacheModel>(getActivity(), mClient) {
                        @Override
                        public void onFailAccess(String url, String message, int statusCode, boolean isConnectable) {
                            super.onFailAccess(url, message, statusCode, isConnectable);
                            buttonLike.setChecked(isChecked != true);
                            if (null != snapData) {
                                snapData.setLike(isChecked != true);
                                snapData.setLiked(isChecked != true);
                            }
                        }

                        @Override
                        public void onLoad(String url, BaseCacheModel model) {
                            // On success it sets the "need_to_refresh_styling_like" flag in
                            // mSetting.
                            if (null != model && "OK".equals(model.getStatus())) {
                                Log.d(TAG, "like updated");
                                mSetting.setBoolean("need_to_refresh_styling_like", true);
                            } else {
                                snapData.setLike(isChecked != true);
                            }
                        }

                    });
                }
            });

            final ImageButton bt = (ImageButton) view.findViewById(R.id.pager_detail_button_slide);
            bt.setOnClickListener(mDetailOnClickListener);
            // Photo taps and overlay callbacks are forwarded as a click on the slide button, whose
            // tag holds the ViewHolder; a null view only marks the overlay open.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != v) {
                        mDetailOnClickListener.onClick(bt);
                    } else {
                        mSlideOpen = true;
                    }
                }
            };

            SlidingDrawer drawer = (SlidingDrawer) view.findViewById(R.id.slidingdrawer);
            StylingOverlay stylingOverlay = new StylingOverlay(getActivity(), view, listener);

            ViewGroup groupSlidingHandle = (ViewGroup) view.findViewById(R.id.handle);

            ImageView imageView = (ImageView) view.findViewById(R.id.pager_simple_photo_image);
            imageView.setOnClickListener(listener);

            ImageView brandImageLogo = (ImageView) view.findViewById(R.id.detail_brand_image_logo);
            TextView brandNameText = (TextView) view.findViewById(R.id.detail_brand_name_text);
            TextView updateTextText = (TextView) view.findViewById(R.id.detail_update_text);
            TextView shopNameText = (TextView) view.findViewById(R.id.detail_shop_name);
            TextView titleText = (TextView) view.findViewById(R.id.detail_title_text);

            // Each field is filled on its own, so one missing field is logged and cleared without
            // blocking the others. The first image shows a placeholder until the cache manager
            // loads it with a fade-in.
            if (null != data) {
                try {
                    ArrayList<ImageData> images = data.getImages();
                    String url = S3ImageUrl.changeToDefaultImage(images.get(0).getUrl());
                    imageView.setImageResource(R.drawable.nonimage);
                    mHICM.request(url, imageView, R.anim.image_faidin);
                } catch (Exception e) {
                    Log.e(TAG, "項目がありません。", e);
                }
                try {
                    brandNameText.setText(((BrandData) data.getBrands().get(0)).getName());
                } catch (Exception e) {
                    Log.e(TAG, "ブランド・ショップ名の項目がありません。", e);
                    brandNameText.setText("");
                }
                try {
                    shopNameText.setText(((ShopListModel.ShopData) data.getShops().get(0)).getName());
                } catch (Exception e) {
                    Log.e(TAG, "ブランド・ショップ名の項目がありません。", e);
                    shopNameText.setText("");
                }
                try {
                    titleText.setText(data.getTitle());
                } catch (Exception e) {
                    Log.e(TAG, "タイトル項目がありません。", e);
                    titleText.setText("");
                }
            }

            // The tag on the slide button is what mDetailOnClickListener reads back.
            ViewHolder holder = new ViewHolder(bt, drawer, stylingOverlay, groupSlidingHandle, buttonLike, brandImageLogo, imageView, modeldata);
            bt.setTag(holder);

            // Registered by position so onPageSelected can reach this page's like button.
            if (null != mViewHolders) {
                mViewHolders.put(position, holder);
            }

            // If the overlay was open, it is reopened on the current page when that page is
            // rebuilt.
            if (mPosition == position && mSlideOpen) {
                switchDetailOverlay(holder);
            }

            container.addView(view, 0);
            // Runs after the view is added; it sends a request only when the like state is still
            // unknown.
            requestLikeInfo(buttonLike, modeldata);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (null != mViewHolders) {
                ViewHolder holder = mViewHolders.remove(position);
                if (null != holder) {
                    holder.clear();
                }
            }
        }

        @Override
        public int getCount() {
            int count = 0;
            if (null != mList) {
                count = mList.size();
            }
            return count;
        }
    }
}
