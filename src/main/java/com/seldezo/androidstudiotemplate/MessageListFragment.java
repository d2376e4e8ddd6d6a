/*
 * Shows a paged list of messages fetched as JSON, with pull-down refresh, loading more rows on
 * scroll, a mark-all-read action and a detail screen opened on tap. onCreate builds the HTTP
 * clients, the adapter and the base list URL. onCreateView wires the views and then calls
 * setupListeners, which must happen before any request because requestListData passes the listener
 * stored there. Every request, whether first page, next page, refresh or reload after
 * mark-all-read, ends in showList, which appends rows, decides whether the list has ended and
 * switches between the loading, body and empty groups. The flags mLoading, mEndOfFile and
 * mPullToRefresh are shared by all these paths to stop overlapping requests and to decide where
 * the next page starts.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.dialog.CustomDialog;
import com.seldezo.androidstudiotemplate.model.MessageAdapter;
import com.seldezo.androidstudiotemplate.model.MessageData;
import com.seldezo.androidstudiotemplate.model.MessageListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.Log;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 通知
 *
 */
public class MessageListFragment extends EFBaseFragment {
    /**
     * Tag for the debug logs in onResume and in the mark-all-read listener.
     */
    private static final String TAG = "MessageListFragment";

    /** メッセージ一覧 */
    public static final String MODE_MESSAGE     = "mode_message";

    /** フォロー一覧 */
    public static final String MODE_FOLLOW      = "mode_follow";

    /** options. Show Header. */
    public static final String EXTRA_SHOW_TITLE = "extra_show_title";

    /** options. Show Menu. */
    public static final String EXTRA_SHOW_MENU = "extra_show_menu";

    private boolean mEnableTitle  = true;
    private boolean mEnableMenu   = true;
    /**
     * Chooses in onCreateView between pull-down refresh and no refresh; nothing in this class sets
     * it to false.
     */
    private boolean mEnableRefreash = true;
    /**
     * Set by the pull gesture: the next request starts at 0 and clears the endpoint cache, and
     * showList replaces rows instead of appending, then resets the flag.
     */
    private boolean mPullToRefresh;
    /**
     * When true, scroll paging stops, the footer spinner stays hidden and showList marks the list
     * ended after any response.
     */
    private boolean mOnceRequest;
    private boolean mShowByAppBrowzer;
    /**
     * Page size sent as "limit"; a page shorter than this marks the end of the list.
     */
    private int mLimitRquest;
    /**
     * True once a page comes back short or empty; blocks further scroll requests until
     * requestListData or a reset clears it.
     */
    private boolean mEndOfFile;
    /**
     * True from requestListData until showList runs; stops scroll and pull from starting a second
     * request.
     */
    private boolean mLoading;
    private PullToRefreshListView mList;
    private JsonCacheManager mClient;
    private HttpImageCacheManager mHICM;
    private RequestPoolManager mRPM;
    private AppSettingManager mSetting;
    private MessageAdapter<MessageData> mAdapter;
    private String mModeString;
    private ViewGroup mGroupLoading;
    private ViewGroup mGroupBody;
    private ViewGroup mGroupEmpty;
    private ViewGroup mFooterLoading;
    private ViewGroup mFooterBottom;
    private ImageButton mAllReadBtn;
    /**
     * Receives every list page, not only the first, and forwards it to showList.
     */
    private FailOverOnLoadListener<MessageListModel> mMessageListAtFirstListener;
    /**
     * Receives the mark-all-read POST result and reloads the list from the start on success.
     */
    private FailOverOnLoadListener<BaseCacheModel> mMessageAllReadListener;
    private RequestUrlUtil mRequestURL;
    private RequestUrlUtil mRequestURL2;

    /**
     * Offset added to the adapter count to get the next "start"; nothing in this class assigns it,
     * so it keeps the int default of 0.
     */
    private int mPositionOfStartOfHavingData;

    /**
     * コンストラクタ
     */
    public MessageListFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All managers are built from the application context rather than the activity itself.
        mClient = JsonCacheManagerBuilder.build(getActivity().getApplicationContext());
        mHICM = new HttpImageCacheManager(getActivity().getApplicationContext());
        mSetting = new AppSettingManager(getActivity().getApplicationContext());
        // Shared pool that showList checks for pending follow requests.
        mRPM = RequestPoolManager.getInstance(getActivity().getApplicationContext(), mClient);

        Bundle args = getArguments();
        // With no arguments the title and menu stay enabled and the mode stays null.
        if (args != null) {
            mEnableTitle = args.getBoolean(EXTRA_SHOW_TITLE, true);
            mEnableMenu = args.getBoolean(EXTRA_SHOW_MENU, true);
            mModeString = args.getString("extra_mode");
        }

        // The adapter lives as long as the fragment, not its view, so rows survive view
        // recreation; onResume decides whether to refill it.
        mAdapter = new MessageAdapter<MessageData>(
                getActivity(), R.layout.list_row_message_adapter, mHICM, null);

        // Base URL of the list; "start" and "limit" are added before each request.
        mRequestURL = new RequestUrlUtil();
        mRequestURL.setUrl(AppConfig.getURLMessageListForGET());
        mRequestURL.putParam("_execution_mode", "production");
        mRequestURL.putParam("with", "content");

        mLimitRquest = 40;

        // While false, a tap opens the detail fragment.
        mShowByAppBrowzer = false;

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message_list, container, false);

        // The menu button is hidden here, although a click listener is still attached further
        // down.
        v.findViewById(R.id.header_button_menu).setVisibility(View.GONE);
        ImageView headerImage =
                (ImageView)v.findViewById(R.id.header_image_info);
        headerImage.setVisibility(View.VISIBLE);
        headerImage.setImageResource(R.drawable.header_ttl_message);

        // Starting state: only the loading group shows; body, empty view and the all-read button
        // wait for showList.
        mGroupLoading = (ViewGroup)v.findViewById(R.id.group_loading);
        mGroupLoading.setVisibility(View.VISIBLE);
        mGroupBody = (ViewGroup)v.findViewById(R.id.group_body);
        mGroupBody.setVisibility(View.GONE);
        mGroupEmpty = (ViewGroup)v.findViewById(R.id.body_empty);
        mGroupEmpty.setVisibility(View.GONE);
        mAllReadBtn = (ImageButton) v.findViewById(R.id.all_as_read_button);
        mAllReadBtn.setVisibility(View.GONE);
        if (mEnableTitle) {
            v.findViewById(R.id.group_title).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.group_title).setVisibility(View.GONE);
        }

        // In menu mode there is no back button; otherwise back pops this fragment off the back
        // stack.
        if (mEnableMenu) {
            v.findViewById(R.id.header_button_back).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.header_button_back).setVisibility(View.VISIBLE);
            v.findViewById(R.id.header_button_back).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
            );
        }
        // Logs a mark-all action, then asks for confirmation; the POST runs only if the dialog
        // reports action 0.
        mAllReadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EverforthSendLog.getInstance(getActivity()).sendAction(getActivity(),
                        SendLogModelBuilder.getMarkActionLogModel(
                                SLConst.UAConst.Kind.MARKALL,
                                SLConst.UAConst.MediaContext.MESSAGE_LIST,
                                SLConst.UAConst.TriggerOperation.SELECTION,
                                SLConst.UAConst.Resouce.MESSAGE,
                                SLConst.UAConst.Indication.READ));
                allAsRead();
            }
        });

        mList = (PullToRefreshListView)v.findViewById(R.id.fragment_message_list_list);
        mList.setShowIndicator(false);
        mList.setFadingEdgeLength(0);
        mList.getRefreshableView().setScrollingCacheEnabled(false);

        // The footer is added as not selectable, so taps on it do not reach the item listener.
        View footer = inflater.inflate(R.layout.list_footer_cell, null);
        mList.getRefreshableView().addFooterView(footer, null, false);

        mFooterLoading = (ViewGroup)footer.findViewById(R.id.list_footer_loading);
        // The footer spinner shows only while more pages can still arrive.
        mFooterLoading.setVisibility(mOnceRequest || mEndOfFile ? View.GONE : View.VISIBLE);

        mFooterBottom = (ViewGroup)footer.findViewById(R.id.list_footer_bottom);
        mFooterBottom.setVisibility(mEnableMenu ? View.VISIBLE : View.GONE);

        if (mEnableRefreash) {
            mList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            // A pull while no request is in flight restarts the list from 0; during a request the
            // refresh is completed at once so the indicator does not keep spinning.
            mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!mLoading) {
                        mPullToRefresh = true;
                        requestListData();
                        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
                    } else {
                        mList.onRefreshComplete();
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    //nop
                }
            });
        } else {
            mList.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        v.findViewById(R.id.header_button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EFBaseActivity)getActivity()).sideMenuOpen(v);
            }
        });

        // Loads the next page when the last row comes into view, e.g. first visible 30 plus 10
        // visible equals a total of 40.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // An empty adapter is left to onResume and showList, so scrolling never starts the
                // first load.
                if (adapterIsEmpty()) return;

                if (totalItemCount > 0
                        && totalItemCount == firstVisibleItem + visibleItemCount) {
                    // All three flags must be clear, so one page is in flight at a time and
                    // nothing loads after the end.
                    if (!mOnceRequest && !mLoading && !mEndOfFile) {
                        requestListData();
                        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                                SendLogModelBuilder.getListViewLogModel(
                                        SLConst.UAConst.Kind.LISTVIEW,
                                        SLConst.UAConst.MediaContext.MESSAGE_LIST,
                                        SLConst.UAConst.TriggerOperation.SCROLL,
                                        SLConst.UAConst.Resouce.MESSAGE,
                                        ""));
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (mEnableMenu) {
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (mEnableMenu) {
                        }
                        break;
                }
            }
        });

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The row is looked up on the inner ListView using the position that ListView
                // reported.
                MessageData data = (MessageData) ((ListView) mList
                        .getRefreshableView()).getItemAtPosition(position);

                if (!mShowByAppBrowzer) {
                    // The full message goes to the detail screen through the static bridge field,
                    // while its id and mimetype go in the arguments.
                    ActivityBridgeData.messageData = data;
                    EverforthSendLog.getInstance(getActivity()).sendViewWithAction(getActivity(),
                            SendLogModelBuilder.getPageViewLogModel(
                                    SLConst.UAConst.Kind.PAGEVIEW,
                                    SLConst.UAConst.MediaContext.MESSAGE_DETAIL,
                                    SLConst.UAConst.TriggerOperation.SELECTION,
                                    SLConst.UAConst.Resouce.MESSAGE,
                                    data.getId()),
                            data.getPublic_at() + "," +
                                    data.getTitle() + "," +
                                    data.getId());

                    Fragment fragment = new MessageDetailFragment();
                    Bundle args = new Bundle();
                    args.putString("extra_id", data.getId());
                    args.putString("extra_mimetype", data.getMimetype());

                    fragment.setArguments(args);
                    ((EFBaseActivity)getActivity()).showFragment(fragment);
                } else {
                    if(getActivity() != null)
                        ((EFBaseActivity)getActivity()).checkNewStatus();
                }
            }
        });
        mList.setAdapter(mAdapter);

        // Must run before any requestListData; onResume, which sends the first request, comes
        // after onCreateView.
        setupListeners();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the adapter and listeners and drops view references; later callbacks check
        // mList for null before touching views.
        mList.getRefreshableView().setAdapter(null);
        mList.setAdapter(null);
        mList.setOnRefreshListener((PullToRefreshBase.OnRefreshListener2<ListView>) null);
        mList.setOnScrollListener(null);
        mList.setOnItemClickListener(null);
        mList = null;

        mGroupBody = null;
        mGroupEmpty = null;
        mGroupLoading = null;
        mFooterLoading = null;
        mFooterBottom = null;
    }

    @Override
    public void reloadWithData(Bundle bundle) {

    }

    @Override
    public void initUI() {

    }

    /**
     * Returns false, so key events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs a list view on every start; in no-menu mode the tab menu is hidden now and shown
        // again in onStop.
        sendTabViewUserAction(SLConst.UAConst.TriggerOperation.REFRESH);
        if (!mEnableMenu && getActivity() != null)
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mEnableMenu && getActivity() != null)
            ((EFBaseActivity) getActivity()).setVisibleTabMenuWithAnim(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // clear data
        if(isReload() && !mLoading) {
            mAdapter.clear();
            mLoading = false;
            mEndOfFile = false;
            // The client is asked to clear entries starting with the list's clear URL, so the
            // reload does not reuse earlier pages.
            mClient.clearStartWith(mRequestURL.getClearUrl());
        }

        // request data or show 'loading'
        if (adapterIsEmpty() || mPullToRefresh) {
            mGroupLoading.setVisibility(View.VISIBLE);
            mGroupBody.setVisibility(View.GONE);
            mGroupEmpty.setVisibility(View.GONE);
        }

        // Fetches only when empty and idle; if rows exist and no pull is running, the body is
        // shown directly.
        if (adapterIsEmpty() && !mLoading) {
            requestListData();
        } else if (!mPullToRefresh && !adapterIsEmpty()) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            mGroupEmpty.setVisibility(View.GONE);
            mAllReadBtn.setVisibility(View.VISIBLE);
        }

        // The push id is read and then reset to an empty string, so a push message opens only
        // once.
        String message_id = mSetting.getString("contentlinkage_push_resource_id");
        mSetting.setString("contentlinkage_push_resource_id", "");
        if (message_id.length() > 0) {
            showMessageFromPush(message_id);
        }

        mAdapter.notifyDataSetChanged();
    }


    /**
     * mLoading is set before the request so scroll and pull callbacks do not start another request
     * before showList runs.
     */
    private void requestListData() {
        mLoading = true;
        mEndOfFile = false;

        // A pull clears the cached endpoint so the refresh fetches fresh data.
        if (mPullToRefresh) {
            mClient.clearEndpoint(mRequestURL.getClearUrl());
        }

        // E.g. with offset 0 and 40 rows loaded this sends start=40&limit=40; a pull always sends
        // start=0.
        mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
        mRequestURL.putParam("limit", mLimitRquest);

        mClient.requestGet(
                mRequestURL.getGetUrl(),
                MessageListModel.class,
                mMessageListAtFirstListener);
    }

    private void setupListeners() {
        // Both success and failure end in showList, which clears mLoading and stops the spinners.
        mMessageListAtFirstListener = new FailOverOnLoadListener<MessageListModel>(
                getActivity(), mClient) {
            @Override
            public void onLoad(String url, MessageListModel model) {
                Log.d("TAG", "onLoad()");
                showList(model.getData());
            }

            @Override
            public void onFailAccess(String url, String error, int code, boolean cache) {
                super.onFailAccess(url, error, code, cache);
                Log.d("TAG", "onFailAccess()");
                // A null list keeps the current rows and only resets the loading state and views.
                showList(null);
            }
        };

        mMessageAllReadListener = new FailOverOnLoadListener<BaseCacheModel>(
                getActivity(), mClient) {
            @Override
            public void onLoad(String url, BaseCacheModel model) {
                Log.d(TAG, "mMessageAllReadListener onLoad()");

                // Same reset as in onResume: empty rows, clear flags and cached pages, then fetch
                // again.
                mAdapter.clear();
                mLoading = false;
                mEndOfFile = false;
                mClient.clearStartWith(mRequestURL.getClearUrl());

                // The view may be destroyed while the POST was in flight.
                if (mList != null) {
                    mGroupLoading.setVisibility(View.VISIBLE);
                    mGroupBody.setVisibility(View.GONE);
                    mGroupEmpty.setVisibility(View.GONE);
                }

                // The adapter was just cleared, so outside a pull this start equals the offset
                // alone.
                mRequestURL.putParam("start", mPullToRefresh ? 0 : getCurrentStart());
                mRequestURL.putParam("limit", mLimitRquest);

                mClient.requestGet(mRequestURL.getGetUrl(), MessageListModel.class,
                        mMessageListAtFirstListener);
            }

            @Override
            public void onFailAccess(String url, String error, int code, boolean cache) {
                super.onFailAccess(url, error, code, cache);
                Log.d("TAG", "onFailAccess()");
                showList(null);
            }
        };
    }

    private void showList(List<MessageData> list) {
        // Returns before clearing mLoading when the fragment is no longer attached.
        if (!isAdded()) {
            return;
        }
        if (list != null) {
            // A pull replaces the rows instead of appending to them.
            if (mPullToRefresh) {
                mEndOfFile = false;
                mAdapter.clear();
            }

            // Warns with a dialog when the list is still empty and the pool holds a brand or shop
            // follow request.
            if (adapterIsEmpty() && (mRPM.contains("brand_follow") || mRPM.contains("shop_follow")) && isActive()) {
                CustomDialog mCustomDialog = new CustomDialog();
                mCustomDialog.setResouce(R.layout.dialog_alert_common2);
                mCustomDialog.setMessage(getString(R.string.warning_readonly));
                mCustomDialog.show(getFragmentManager(), getTag());
            }

            // End of list when nothing came back or the page is short: with limit 40, 25 rows end
            // the list while 40 rows allow another page.
            boolean addFlag = false;
            int count = 0;
            for (MessageData info : list) {
                mAdapter.add(info);
                addFlag = true;
                count++;
            }
            if (!addFlag || mOnceRequest) {
                mEndOfFile = true;
            } else {
                if (mLimitRquest > count) {
                    mEndOfFile = true;
                }
            }
            if(getActivity() != null)
                ((EFBaseActivity)getActivity()).checkNewStatus();

        }

        // Runs on both success and failure, so new scroll requests are allowed again.
        mLoading = false;
        mAdapter.notifyDataSetChanged();

        // With no view only the pull flag is reset, so the next request is not treated as a
        // refresh.
        if (mList != null) {
            mGroupLoading.setVisibility(View.GONE);
            mGroupBody.setVisibility(View.VISIBLE);
            // An empty list shows the empty view and hides mark-all-read, which needs rows to act
            // on.
            if (adapterIsEmpty()) {
                mGroupEmpty.setVisibility(View.VISIBLE);
                mAllReadBtn.setVisibility(View.GONE);
            } else {
                mGroupEmpty.setVisibility(View.GONE);
                mAllReadBtn.setVisibility(View.VISIBLE);
            }
            mFooterLoading.setVisibility(mEndOfFile || mOnceRequest
                    ? View.GONE : View.VISIBLE);
            // Ends the pull indicator and returns later requests to appending mode.
            if (mPullToRefresh) {
                mPullToRefresh = false;
                mList.onRefreshComplete();
            }
        } else {
            mPullToRefresh = false;
        }
    }


    /**
     * Next "start" index: the offset plus the rows already held.
     */
    private int getCurrentStart() {
        return mPositionOfStartOfHavingData + mAdapter.getCount();
    }

    private boolean adapterIsEmpty() {
        // Also true before onCreate has built the adapter.
        return mAdapter == null || mAdapter.getCount() == 0;
    }

    private boolean isReload() {
        // Always true, so onResume always clears and reloads when idle.
        return true;
    }

    /**
     * Shows a confirmation dialog; only action 0 sends the POST, any other action just closes it.
     */
    private void allAsRead() {
        CustomDialog mCustomDialog = new CustomDialog();
        mCustomDialog.setResouce(R.layout.dialog_alert_message_all_read);
        mCustomDialog.setTitle(R.string.message_all_as_read_title);
        mCustomDialog.setMessage(R.string.message_all_as_read);
        mCustomDialog.setOnClickCustomDialog(new CustomDialog.onClickCustomDialogListener() {
            @Override
            public void onClickCustomDialog(CustomDialog.CustomAction customAction) {
                switch (customAction.action) {
                    case 0:
                        // A new URL object each time, so parameters do not build up across taps.
                        mRequestURL2 = new RequestUrlUtil();
                        mRequestURL2.setUrl(AppConfig.getURLMessageAllasReadForPOST());
                        mRequestURL2.putParam("_execution_mode", "production");

                        // Posts with a null body; the result goes to mMessageAllReadListener,
                        // which reloads the list.
                        mClient.requestPost(
                                mRequestURL2.getGetUrl(),
                                BaseCacheModel.class, null,
                                mMessageAllReadListener);
                        break;
                    default:
                        break;
                }
            }
        });
        mCustomDialog.show(getFragmentManager(), getTag());
    }

    /**
     * Logs a list view with the given trigger; called from onStart and from a pull refresh.
     */
    public void sendTabViewUserAction(String triggerOp) {
        EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
                SendLogModelBuilder.getListViewLogModel(
                        SLConst.UAConst.Kind.LISTVIEW,
                        SLConst.UAConst.MediaContext.MESSAGE_LIST,
                        triggerOp,
                        SLConst.UAConst.Resouce.MESSAGE,
                        ""));
    }

    /**
     * Opens the detail with only the id, without a mimetype and without setting the bridge message
     * data.
     */
    public void showMessageFromPush(String data) {
        Fragment fragment = new MessageDetailFragment();
        Bundle args = new Bundle();
        args.putString("extra_id", data);
        fragment.setArguments(args);
        ((EFBaseActivity)getActivity()).showFragment(fragment);
    }

}
