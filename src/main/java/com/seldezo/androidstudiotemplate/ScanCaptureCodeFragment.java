/*
 * Reads product numbers from the camera preview and opens the first matching item. Frames flow
 * from onPreviewFrame, which decodes them with zxing, to requestData, which sends the lookup and
 * shows a progress dialog. The result goes to mItemListListener: a hit opens the detail screen,
 * and a miss shows a message. The flag mLookingUp is shared across these steps: it is set before
 * each lookup so frames are dropped, and it is cleared when the not-found message is dismissed or
 * the screen resumes. The preview needs both the camera, opened in onResume or on the permission
 * grant, and the surface, so both paths call startPreview.
 */
package com.seldezo.androidstudiotemplate;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.seldezo.androidstudiotemplate.model.ItemListModel;
import com.seldezo.androidstudiotemplate.util.ActivityBridgeData;
import com.seldezo.androidstudiotemplate.util.JsonCacheManagerBuilder;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.seldezo.androidstudiotemplate.util.ScanLogManager;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.fragment.EFBaseFragment;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Camera screen: reads a product barcode from the camera's preview frames with zxing, cuts it to
 * the product number's length, looks the item up and opens the first matching item's detail view,
 * as ScanInputCodeFragment does with a typed number.
 */
public class ScanCaptureCodeFragment extends EFBaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final String TAG = "ScanCameraViewFragment";
    /** The product number's length: a longer code read is cut to it, a shorter one is not a product number. */
    private final int BARCODE_CUT_SIZE = 11;
    /**
     * Handler() binds to the looper of the thread that builds the fragment; showNotFound posts its
     * dialog through it.
     */
    private final Handler mHandler = new Handler();
    /**
     * One reader serves every frame; it is reset after each decode attempt, whether or not that
     * attempt succeeds.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private FailOverOnLoadListener<ItemListModel> mItemListListener;
    private ProgressDialog mProgressDialog;
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private Camera mCamera;
    // 読み取ったコードの検索中はフレームを読まない
    private boolean mLookingUp;
    /**
     * Nothing in this class clears it, so the permission is requested at most once per fragment
     * instance.
     */
    private boolean mPermissionAsked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before onCreateView, because setListener there hands mClient to the listener.
        mClient = JsonCacheManagerBuilder.build(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_scan_camera, container, false);
        mHolder = ((SurfaceView) ret.findViewById(R.id.scan_camera_preview)).getHolder();
        // Registering the callback lets surfaceCreated and surfaceDestroyed keep mHasSurface
        // current.
        mHolder.addCallback(this);
        setListener();
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the item found, reading starts again.
        mLookingUp = false;
        // Runtime permissions exist from API 23 on; on older versions the camera permission is
        // granted at install.
        if (Build.VERSION.SDK_INT > 22
                && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Asked once per screen; the camera opens on the grant.
            if (!mPermissionAsked) {
                mPermissionAsked = true;
                // The same request code, 1120, is checked in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1120);
            }
            return;
        }
        openCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty grantResults. A grant that arrives while the fragment
        // is not resumed opens nothing, and the next onResume opens the camera instead.
        if (requestCode == 1120 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The callback is removed first so that no frame reaches onPreviewFrame after the
            // camera is released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void openCamera() {
        // Guards against a second open when both onResume and the permission result call this
        // method.
        if (mCamera != null) return;
        try {
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            // On failure mCamera stays null, and startPreview then returns at once.
            Log.e(TAG, "camera not available", e);
        }
        // Covers the case where the surface was created before the camera opened.
        startPreview();
    }

    /** The preview starts once both the camera and the preview's surface are there. */
    private void startPreview() {
        if (mCamera == null || !mHasSurface) return;
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
            return;
        }
        // Every preview frame from here on goes to onPreviewFrame.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * A preview frame (NV21: its first width x height bytes are the luminance) is searched for a
     * barcode; a product number read is looked up.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mLookingUp) return;
        // The preview size is read again on each frame, and the full frame is passed to zxing as
        // its area (left 0, top 0, width by height, not mirrored).
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code;
        try {
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
            code = result.getText();
        } catch (ReaderException e) {
            // No barcode in this frame, so the method waits for the next one.
            return;
        } finally {
            mReader.reset();
        }
        Log.d(TAG, "code read: " + code);
        // For example, a 13-character read "1234567890123" is cut to "12345678901", while an
        // 8-character read is ignored and scanning goes on.
        if (code.length() < BARCODE_CUT_SIZE) return;
        // Set before the request goes out, so frames that arrive during the lookup are dropped.
        mLookingUp = true;
        requestData(code.substring(0, BARCODE_CUT_SIZE));
    }

    private void setListener() {
        // As ScanInputCodeFragment's lookup; after the not-found message reading goes on, after
        // the item found once this screen shows again.
        mItemListListener = new FailOverOnLoadListener<ItemListModel>(getActivity(), mClient) {
            @Override
            public void onFailAccess(String url, String message, int statusCode, boolean connectFailed) {
                super.onFailAccess(url, message, statusCode, connectFailed);
                showNotFound();
            }

            @Override
            public void onLoad(String s, ItemListModel itemListModel) {
                dismissProgress();
                // Null or empty data counts as not found, just like a failed request.
                if (itemListModel.getData() != null && itemListModel.getData().size() > 0) {
                    // The first item's id is recorded under the "pref_scan_item_manager" log.
                    new ScanLogManager(getActivity(), "pref_scan_item_manager")
                            .addScanId(itemListModel.getData().get(0).getId());

                    ArrayList<ItemListModel.ItemData> items = new ArrayList<>();
                    items.add(itemListModel.getData().get(0));
                    // The chosen item is handed on as a one-item list in the static
                    // ActivityBridgeData.items. mLookingUp stays true until onResume runs again.
                    ActivityBridgeData.items = items;

                    Bundle extras = new Bundle();
                    extras.putString("extra_mode", "extras_mode_like");
                    Fragment nextFragment = new ItemPagingDetailFragment();
                    nextFragment.setArguments(extras);
                    ((EFBaseActivity) getActivity()).showFragment(nextFragment);
                } else {
                    showNotFound();
                }
            }
        };
    }

    private void showNotFound() {
        dismissProgress();
        // Posted instead of shown right away, so the dialog opens from the handler's looper after
        // the current callback has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageDialog.showMessage(getFragmentManager(), getString(R.string.error_scan_notfound),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Closing the message is the only point, apart from onResume,
                                // where frame reading starts again.
                                mLookingUp = false;
                            }
                        });
            }
        });
    }

    private void dismissProgress() {
        // Safe to call when no dialog is shown; setting the field to null makes repeat calls do
        // nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void requestData(String number) {
        RequestUrlUtil itemDataUrlUtil = new RequestUrlUtil();
        itemDataUrlUtil.setUrl(AppConfig.getURLItemsForGET());
        itemDataUrlUtil.putParam("product_number", number);
        itemDataUrlUtil.putParam("company_id", 4);
        itemDataUrlUtil.putParam("with", "product,powertypeinstance,content,like");
        mClient.requestFastGet(itemDataUrlUtil.getGetUrl(), ItemListModel.class, mItemListListener);

        // Any earlier dialog is dismissed first, so at most one progress dialog is held at a time.
        dismissProgress();
        mProgressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the dialog stays up until onLoad or showNotFound dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.loading_label));
        mProgressDialog.show();
    }

    @Override
    public void initUI() {
    }

    @Override
    public void reloadWithData(Bundle data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
