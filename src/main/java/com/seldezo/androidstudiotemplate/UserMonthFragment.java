/*
 * Lets the user pick a birth month from a drum-picker dialog and sends it to the profile update
 * endpoint. Each onResume fetches the current user with its cached endpoint cleared, and
 * userListener writes that user's month into the single row added to userMonthArea. Tapping the
 * row opens showDialog, whose picker reports choices into mPositions; confirming copies the chosen
 * month to the row and enables the register button. The register button turns that month into a
 * birthday string and posts it. resetListener then closes the progress dialog and goes back on
 * success, or only closes it on failure.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.model.UserModel;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.view.ChoicesDrumPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserMonthFragment extends EFBaseFragment {
    private static final String TAG = "MembersFragment";
    private ImageView btnReg;
    /**
     * Guards against opening a second picker dialog. It is set when the row is tapped and cleared
     * by either dialog button, which are the only way out because the dialog is not cancelable.
     */
    private boolean isOpenDialog = false;
    
    private AlertDialog mAlertDialog;
    private final List<ViewGroup> inputItemList = new ArrayList<ViewGroup>();
    /**
     * Filled anew from R.array.mont_list on each onCreateView; entries are expected to be a number
     * followed by "月", as getUserMonthText builds.
     */
    private final List<String> monthList = new ArrayList<String>();
    
    private ProgressDialog mProgressDialog;
    private UserModel.UserData user;
    
    private JsonCacheManager.OnLoadListener<BaseCacheModel> resetListener;
    private FailOverOnLoadListener<UserModel> userListener;
    private ViewGroup userMonthArea = null;
    
    /**
     * Latest positions reported by the picker, with index 0 used as the index into monthList. It
     * is kept across dialog openings, so a reopened picker starts at the last choice.
     */
    private int[] mPositions;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);	    
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_user_month, container, false);
        
        btnReg = (ImageView) view.findViewById(R.id.btn_reg);
        // Stays disabled until a month is confirmed in the dialog, so a post can only follow a
        // choice.
        btnReg.setEnabled(false);
        
        String[] monthArray = getResources().getStringArray(R.array.mont_list);
        monthList.clear();
        monthList.addAll(Arrays.asList(monthArray));
        
        userMonthArea = (ViewGroup)view.findViewById(R.id.user_month_area);

        userMonthArea.addView(createInputItem(view, inflater, userMonthArea, getString(R.string.set_user_month_text)));
        
        // キャンセルボタン
        view.findViewById(R.id.btn_no_reg).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		goBack();
	    	}
	    });
        
        // 編集ボタン
        view.findViewById(R.id.btn_reg).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		RequestUrlUtil requestUrl = new RequestUrlUtil();
	    		requestUrl.setUrl(AppConfig.getURLUpdateProfileForPOST());
	    		
	    		HashMap<String, String> params = new HashMap<String, String>();

                // Removes "月" from the chosen entry and formats the number with a fixed year and
                // day. For example, "4月" gives 4 and then "1900-04-01", and "11月" gives
                // "1900-11-01".
                String birthday = String.format("1900-%02d-01", Integer.valueOf(monthList.get(mPositions[0]).replaceAll("月", "")));
                params.put("birthday", birthday);               
                // The progress dialog shown next is non-cancelable, so the screen stays blocked
                // until resetListener dismisses it on success or failure.
                mClient.requestPost(requestUrl.getUrl(), BaseCacheModel.class, params, resetListener);
	    		
	    		// 処理中ダイアログ表示
                mProgressDialog.show();
	    	}
	    });
        
        // Created after the click listeners are attached but before any click can run, so the
        // register handler finds it set.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.send_label));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        
        setupListeners();
        return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();        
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
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Runs on every resume, so the shown month is refreshed each time the screen returns to
        // the front.
        requestListData();
    }
    
    private void requestListData() {

        RequestUrlUtil requestUrl = new RequestUrlUtil();
        requestUrl.setUrl(AppConfig.getURLUserBaseForGET() + "_current");
        
        // The cached entry for this URL is cleared before each request so the user data is loaded
        // anew.
        mClient.clearEndpoint(requestUrl.getUrl());
        mClient.requestGet(requestUrl.getUrl(), UserModel.class, userListener);
    }
    
    private void setupListeners() {
        userListener = new FailOverOnLoadListener<UserModel>(getActivity(), mClient) 
        {
            @Override
            public void onLoad(String url, UserModel data) 
            {
                Log.d(TAG, "mUserListener.onLoad()");
                // Stored for getUserMonth, which showDialog also uses to preselect the user's
                // month when no choice has been made yet.
                user = data.getData();
                
                // 選択状態を画面へ反映
                if(getUserMonth() != null) {
                    // Reached only when the user has a birthday; otherwise the row keeps its title
                    // text.
                    TextView selectName = (TextView) userMonthArea.findViewById(R.id.detail_search_name);
                    selectName.setText(getUserMonthText());
                }
            }
                       
        };
        
        resetListener  = new JsonCacheManager.OnLoadListener<BaseCacheModel>()
        {      
            @Override
            public void onLoad(String arg0, BaseCacheModel model)
            {   
                mProgressDialog.dismiss();
                // On success the screen closes; on failure only the progress dialog is dismissed,
                // so the user can retry with the same choice.
                goBack();
            }
            @Override
            public void onFailAccess(String arg0, String errorMessage, int errorCode, boolean dataIsNull)
            {
                mProgressDialog.dismiss();
            }
            
        };
    }
    
    /**
     * 検索条件の各項目
     * @param view
     * @param inflater
     * @param parent
     * @param title
     * @return
     */
    private ViewGroup createInputItem(View view, LayoutInflater inflater, ViewGroup parent, String title) {
        ViewGroup vg;
        vg = (ViewGroup) inflater.inflate(R.layout.user_month_month, parent, false);
        TextView userMonth = (TextView) vg.findViewById(R.id.detail_search_name);
        userMonth.setText(title);

        vg.setEnabled(true);
        vg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // ２回クリック防止
                if(isOpenDialog == false){
                    isOpenDialog = true;
                    showDialog();
                }
                
            }
        });       
        return vg;
    }
       
    public void showDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewGroup nullParent = null;
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.dialog_search, nullParent);

        // AlertDialogの作成
        mAlertDialog = new AlertDialog.Builder(getActivity())
            .setView(viewGroup)
            .setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mAlertDialog != null){
                        mAlertDialog.dismiss();
                    }
                    isOpenDialog = false;
                    
                    // 編集ボタンを押せるようにステータスを変更する
                    btnReg.setEnabled(true);
                    
                    // 選択状態を画面へ反映
                    TextView currentName = (TextView) userMonthArea.findViewById(R.id.detail_search_name);
                    // Shows the entry at the picker's first position, as last reported by
                    // onSelectChanged.
                    currentName.setText(monthList.get(mPositions[0]));
                }

            })
            .setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(mAlertDialog != null){
                        mAlertDialog.dismiss();
                    }
                    isOpenDialog = false;
                }

            }).create();
        
        ChoicesDrumPicker choicesDrumPicker = (ChoicesDrumPicker) viewGroup.findViewById(R.id.dialog_choices_drum_picker);
        choicesDrumPicker.setTextFontSize(14);
        choicesDrumPicker.setDataList(monthList);
        choicesDrumPicker.creat();
        choicesDrumPicker.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {
            @Override
            public void onSelectChanged(String[] outputs, int[] positions) {
                mPositions = positions;
            }
        });
        
        // Preselects the last reported position if there is one. Otherwise it looks up the user's
        // month by its text in monthList, so a birthday in April searches for "4月". indexOf gives
        // -1 when that text is not an entry.
        if(mPositions != null && mPositions.length > 0) {
            int index = mPositions[0];             
            choicesDrumPicker.setChoice(index, 0);
        } else if(getUserMonth() != null) {
            choicesDrumPicker.setChoice(monthList.indexOf(getUserMonthText()), 0);
        }

        // Makes the dialog window's own background transparent, leaving only what dialog_search
        // draws.
        mAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    private String getUserMonthText(){
        return getUserMonth() + "月";
    }
    
    private String getUserMonth(){
        String format = null;
        if(user != null && user.getBirthday() != null) {
            // Pattern "M" gives the month without a leading zero, such as "4" for April and "12"
            // for December. getUserMonthText appends "月" to this form.
            format = new SimpleDateFormat("M").format(user.getBirthday());
        }
        return format;
    }

    @Override
    public void reloadWithData(Bundle data) {
        
    }


    @Override
    public void initUI() {
        
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
    
}
