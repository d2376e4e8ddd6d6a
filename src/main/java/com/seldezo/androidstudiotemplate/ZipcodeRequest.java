/*
 * Looks up the address for a postal code over HTTP and hands the result to an OnLoadListener.
 * requestAddress first rejects empty or short input with a message dialog. Otherwise it shows a
 * spinner and sends a GET through the JsonCacheManager, with mZipcodeAddressListener (built once
 * in the constructor) as the callback. That listener closes the spinner. A single hit goes
 * straight to onLoad; several hits let the user pick one from a drum picker, and no hits show a
 * message and then report onFailAccess. mZipcode is shared so that every dismiss callback can
 * report the most recently requested code.
 */
package com.seldezo.androidstudiotemplate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.seldezo.androidstudiotemplate.model.ZipcodeAddressModel;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.JsonCacheManager;

import java.util.ArrayList;

/**
 * 郵便番号検索
 */
public class ZipcodeRequest {

    /**
     * Callback for the lookup outcome; onLoad receives one chosen address split into prefecture
     * code number, postal code and three address parts.
     */
    public interface OnLoadListener {
        void onLoad(int prefcodeNo, String zipcode, String address1, String address2, String address3);
        void onFailAccess(String zipcode);
    }

    private FragmentActivity mActivity;
    private JsonCacheManager mClient;
    private OnLoadListener mListener;

    private ProgressDialog mProgressDialog;
    private String mZipcode;

    /**
     * Built once by setupListeners and reused for every request; it reads and clears
     * mProgressDialog from whichever request is running.
     */
    private FailOverOnLoadListener<ZipcodeAddressModel> mZipcodeAddressListener;

    public ZipcodeRequest(FragmentActivity activity, JsonCacheManager client, OnLoadListener onLoadListener) {
        mActivity = activity;
        mClient = client;
        mListener = onLoadListener;

        // Must run before any requestAddress call, because the request passes
        // mZipcodeAddressListener, which would otherwise still be null.
        setupListeners();
    }

    public void requestAddress(String zipcode) {
        // Stored before validation so the dismiss listeners below can report even rejected input;
        // a later call overwrites it, so a dialog dismissed afterwards reports the newer value.
        mZipcode = zipcode;

        // Only emptiness and length are checked; any string of 7 or more characters, digits or
        // not, goes on to the request.
        if (zipcode == null || "".equals(zipcode)) {
            MessageDialog.showMessage(mActivity.getSupportFragmentManager(),
                    "郵便番号を入力してください。",
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (mListener != null) {
                                mListener.onFailAccess(mZipcode);
                            }
                        }
                    });

            // No request and no spinner on rejected input; the caller only hears back through
            // onFailAccess after the user dismisses the message.
            return;
        } else if (zipcode.length() < 7) {
            MessageDialog.showMessage(mActivity.getSupportFragmentManager(),
                    "郵便番号が7桁未満です。",
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (mListener != null) {
                                mListener.onFailAccess(mZipcode);
                            }
                        }
                    });

            return;
        }

        // A fresh spinner per request, kept in the field so the response listener can dismiss it
        // and null it out.
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setMessage("取得中...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until one of the listener callbacks dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        String url = "http://zipcloud.ibsnet.co.jp/api/search?zipcode="
                + zipcode;
        Log.d("TEST", url);
        mClient.requestGetNonToken(url, ZipcodeAddressModel.class,
                mZipcodeAddressListener);
    }

    private void setupListeners() {
        // Uses the application context rather than the activity for the fail-over base class.
        mZipcodeAddressListener = new FailOverOnLoadListener<ZipcodeAddressModel>(mActivity.getApplicationContext(), mClient) {
            @Override
            public void onLoad(String url, final ZipcodeAddressModel model) {
                // The base class handles the response first; the spinner is closed before any
                // dialog or callback so the two never overlap.
                super.onLoad(url, model);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                // A null model ends here, with the spinner closed and no listener callback.
                if(model != null) {
                    if(model.getResults() != null && model.getResults().size() > 0) {
                        // Exactly one match is delivered immediately, with no user interaction.
                        if(model.getResults().size() == 1) {
                            if(mListener != null) {
                                ZipcodeAddressModel.Address address = model.getResults().get(0);
                                mListener.onLoad(address.getPrefcodeNo(),
                                        address.getZipcode(),
                                        address.getAddress1(),
                                        address.getAddress2(),
                                        address.getAddress3());
                            }
                        } else {
                            ChoicesDrumPickerDialog dialog = new ChoicesDrumPickerDialog();

                            ArrayList<String> list = new ArrayList<String>();
                            for(ZipcodeAddressModel.Address address : model.getResults()) {
                                // Labels join address1, address2 and address3 with no separator;
                                // they are added in result order, so a picker index maps straight
                                // back into getResults.
                                list.add(address.getAddress1() + address.getAddress2() + address.getAddress3());
                            }
                            // The initial selection of -1 means nothing is preselected.
                            dialog.setChoiceData("住所を選択", list, -1);

                            dialog.setOnClickListener(new ChoicesDrumPickerDialog.OnClickListener() {
                                @Override
                                public void onPositiveButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choiceData) {
                                    // The first choice entry's index selects the address; a
                                    // negative index means nothing was picked, so no callback
                                    // fires.
                                    int position = choiceData.get(0).getChoice();
                                    if(position >= 0 && mListener != null) {
                                        ZipcodeAddressModel.Address address = model.getResults().get(position);
                                        mListener.onLoad(address.getPrefcodeNo(),
                                                address.getZipcode(),
                                                address.getAddress1(),
                                                address.getAddress2(),
                                                address.getAddress3());
                                    }
                                }

                                // Cancelling the picker reports nothing to OnLoadListener.
                                @Override
                                public void onNegativeButtonClick(ArrayList<ChoicesDrumPickerDialog.ChoiceData> choiceData) {
                                }
                            });
                            dialog.show(mActivity.getSupportFragmentManager(), null);
                        }
                    } else {
                        // Empty or missing results: the server's message is shown if it has one,
                        // otherwise a fixed not-found text, and onFailAccess follows once it is
                        // dismissed.
                        String message = model.getMessage();
                        if(message == null) {
                            message = "該当する郵便番号が見つかりませんでした。";
                        }

                        MessageDialog.showMessage(mActivity.getSupportFragmentManager(), message,
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (mListener != null) {
                                            mListener.onFailAccess(mZipcode);
                                        }
                                    }
                                });
                    }
                }
            }

            @Override
            public void onFailAccess(String url, String message, int code, boolean succeededQueue) {
                super.onFailAccess(url, message, code, succeededQueue);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
            }
        };
    }
}
