/*
 * Takes a typed product number, checks that it is exactly BARCODE_CUT_SIZE characters long, and
 * sends it as a GET query whose reply is parsed into an ItemListModel. While the request runs, the
 * next button is disabled and a non-cancelable progress dialog covers the screen. The load
 * listener then dismisses the dialog, re-enables the button, and either opens
 * ItemPagingDetailFragment with the first returned item or shows a not-found message. onCreate
 * must run before onCreateView, because the listener built in setListener needs mClient, and
 * requestData can only be reached through the button wired there. The field's text size and the
 * soft keyboard follow its content, its focus, and the fragment's pause and resume.
 */
package com.seldezo.androidstudiotemplate;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.ScanLogManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;

import java.util.ArrayList;

public class ScanInputCodeFragment extends EFBaseFragment {

    private final String TAG = "ScanNumberViewFragment";
    /**
     * Used twice: as the LengthFilter cap on the input and as the minimum length the next button
     * accepts, so only exactly 11 characters get through.
     */
    private final int BARCODE_CUT_SIZE = 11;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the load callbacks use it for their button and message updates.
     */
    private final Handler mHandler = new Handler();
    private JsonCacheManager mClient;
    private FailOverOnLoadListener<ItemListModel> mItemListListener;
    private EditText mInputNumberEdit;
    private ImageButton mNextBtn;

    private ProgressDialog mProgressDialog;
    /**
     * Set from the EXTRAS_SHOW_TITLE argument in onCreate and read in onCreateView to choose
     * between the header and the camera-button spacer.
     */
    private boolean mEnableTitle = false;
    private InputMethodManager mInputMethodManager;
    /**
     * The two sizes, in sp, are assigned in onCreateView and swapped by the text watcher: 18 when
     * the field has text, 12 when it is empty.
     */
    private float mInputRealSize;
    private float mInputHintSize;
    public static final String EXTRAS_SHOW_TITLE = "extra_show_title";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in onCreateView because the load listener built in setListener
        // is handed this client.
        mClient = JsonCacheManagerBuilder.build(getActivity());
        Bundle b = getArguments();
        // Without arguments the title stays disabled, so the header is hidden.
        if (null != b) {
            mEnableTitle = b.getBoolean(EXTRAS_SHOW_TITLE,false);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View ret = null;
        mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        ret = inflater.inflate(R.layout.fragment_scan_number, container, false);

        // With the title enabled, the header and its back button are shown and the spacer is
        // removed; otherwise the reverse.
        if (mEnableTitle) {
            ret.findViewById(R.id.group_headcap).setVisibility(View.VISIBLE);
            ret.findViewById(R.id.scan_cameraView_btn_space).setVisibility(View.GONE);
            ret.findViewById(R.id.header_button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        } else {
            ret.findViewById(R.id.group_headcap).setVisibility(View.GONE);
            ret.findViewById(R.id.scan_cameraView_btn_space).setVisibility(View.VISIBLE);
        }

        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(BARCODE_CUT_SIZE);

        mInputNumberEdit = (EditText) ret.findViewById(R.id.scan_number_input_text);
        // The filter drops characters past 11, so a pasted 13-character string is cut to its first
        // 11.
        mInputNumberEdit.setFilters(filterArray);

        mInputRealSize = 18.0f;
        mInputHintSize = 12.0f;

        // Starts at the hint size because the field is empty when the view is created.
        mInputNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

        mInputNumberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Checks the full new text, so deleting the last character drops the size back to
                // 12sp and typing the first raises it to 18sp.
                if (charSequence.length() == 0) {
                    mInputNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,mInputHintSize);
                } else {
                    mInputNumberEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP,mInputRealSize);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mInputMethodManager.showSoftInput(mInputNumberEdit,0);


        // The keyboard follows focus: it is forced open when the field gains focus and hidden when
        // it loses it.
        mInputNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mInputMethodManager.showSoftInput(view,InputMethodManager.SHOW_FORCED);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
                }


            }
        });

        // Must be assigned before setListener, which attaches the click handler to it.
        mNextBtn = (ImageButton) ret.findViewById(R.id.scan_number_next_btn);

        setListener(ret);
        return ret;

    }

    private void setListener(View v) {
        // This second listener on the same back button replaces the one set in onCreateView, so a
        // tap pops the activity's support fragment back stack.
        View btnClose = v.findViewById(R.id.header_button_back);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder)mInputNumberEdit.getText();

                Log.d(TAG,"text length : " + spannableStringBuilder.length());

                // Example: "1234567890" has 10 characters, so 11 > 10 shows the input error and
                // sends nothing; with 11 characters the check is false and the request proceeds.
                if (BARCODE_CUT_SIZE > spannableStringBuilder.length()) {
                    MessageDialog.showMessage(getFragmentManager(),getString(R.string.error_scan_imput));
                    return;
                }

                // Stays disabled until a callback re-enables it, so a second tap cannot send
                // another request while one is pending.
                mNextBtn.setEnabled(false);
                requestData(spannableStringBuilder.toString());
            }
        });

        // Both callbacks clear mProgressDialog so that requestData finds it null next time, and
        // both end with the next button enabled again.
        mItemListListener = new FailOverOnLoadListener<ItemListModel>(getActivity(),mClient) {
            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean connectFailed) {
                super.onFailAccess(url, message, statusCode, connectFailed);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // The button and the message are updated through mHandler rather than directly
                // inside the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mNextBtn.setEnabled(true);
                        MessageDialog.showMessage(getFragmentManager(),getString(R.string.error_scan_notfound));
                    }
                });
            }


            @Override
            public void onLoad(String s, ItemListModel itemListModel) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // Only the first item is used even when several come back; null or empty data is
                // handled as not found.
                if (itemListModel.getData() != null && itemListModel.getData().size() > 0) {

                    // Records the first item's id with a ScanLogManager stored under the
                    // preference name given here.
                    new ScanLogManager(getActivity(), "pref_scan_item_manager")
                            .addScanId(itemListModel.getData().get(0).getId());

                    mNextBtn.setEnabled(true);

                    ArrayList<ItemListModel.ItemData> items = new ArrayList<>();
                    items.add(itemListModel.getData().get(0));
                    // The item reaches the next screen through the static
                    // ActivityBridgeData.items, which replaces any previous list, not through the
                    // Bundle.
                    ActivityBridgeData.items = items;

                    Bundle extras = new Bundle();
                    extras.putString("extra_mode", "extras_mode_like");
                    Fragment nextFragment = new ItemPagingDetailFragment();
                    nextFragment.setArguments(extras);
                    ((EFBaseActivity) getActivity()).showFragment(nextFragment);

                } else {
                    // obj領域にdataなし
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mNextBtn.setEnabled(true);
                            MessageDialog.showMessage(getFragmentManager(),getString(R.string.error_scan_notfound));
                        }
                    });
                }

            }


        };
    }

    private void requestData(String number) {
        RequestUrlUtil itemDataUrlUtil = new RequestUrlUtil();
        itemDataUrlUtil.setUrl(AppConfig.getURLItemsForGET());

        // The typed number is sent as product_number, together with the fixed company_id and with
        // parameters.
        itemDataUrlUtil.putParam("product_number",number);
        itemDataUrlUtil.putParam("company_id",4);
        itemDataUrlUtil.putParam("with","product,powertypeinstance,content,like");
        // The reply arrives later, in onLoad or onFailAccess of mItemListListener.
        mClient.requestFastGet(itemDataUrlUtil.getGetUrl(), ItemListModel.class,mItemListListener);

        // Dismisses any dialog still referenced before a new one is created, so mProgressDialog
        // holds at most one.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the dialog stays until a callback dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.loading_label));
        mProgressDialog.show();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus is requested after a 500 ms delay, and through the focus listener this also forces
        // the keyboard open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputNumberEdit.requestFocus();
            }
        },500);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment leaves the foreground, matching the focus listener.
        mInputMethodManager.hideSoftInputFromWindow(mInputNumberEdit.getWindowToken(),0);
    }




    @Override
    public void initUI() {

    }

    @Override
    public void reloadWithData(Bundle data) {

    }

    /**
     * Returns false for every key code.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
