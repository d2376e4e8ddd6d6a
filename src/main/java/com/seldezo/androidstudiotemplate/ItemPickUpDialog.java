/*
 * Displays a full-screen, untitled, transparent dialog with a content item's title, first image
 * and HTML body. showMessage() passes the data through a static field that onCreateDialog()
 * consumes; after recreation the saved JSON is used instead. The image and the WebView load
 * independently, and the image stays hidden until both have finished. Links in the body open an
 * in-app browser and close the dialog.
 */
package com.seldezo.androidstudiotemplate;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.seldezo.androidstudiotemplate.model.ContentData;
import com.seldezo.androidstudiotemplate.model.ImageData;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.setting.AppSettingManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;

import java.util.ArrayList;

import net.arnx.jsonic.JSON;

public class ItemPickUpDialog extends DialogFragment {
    /**
     * Handoff slot written by showMessage() and cleared in onCreateDialog(); it holds data only
     * between those two calls.
     */
    public static ContentData contentData;
	private ImageView mImageView;
	private ContentData mPickUpData;
    private AppSettingManager mSetting;
    /**
     * Set when a bitmap arrives; together with mLoadWebView it makes whichever load finishes
     * second reveal the image.
     */
    private boolean mLoadImageView;
    private boolean mLoadWebView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mSetting = new AppSettingManager(getActivity());

        // The static field is consumed and cleared, so each showMessage() supplies fresh data. A
        // dialog recreated without showMessage() reads its data back from the saved state.
        mPickUpData = contentData;
        contentData = null;
        if (savedInstanceState != null) {
            mPickUpData = JSON.decode(savedInstanceState.getString("pickup_data"), ContentData.class);
        }
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The second setFlags call, with a value of 0 and the dim mask, clears dimming so the
        // screen behind stays undimmed.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_item_pickup);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageButton buttonBack = (ImageButton)dialog.findViewById(R.id.dialog_button_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setData(dialog);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as JSON so onCreateDialog() can decode it when the dialog is rebuilt.
        outState.putString("pickup_data", JSON.encode(mPickUpData));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setData(Dialog dialog) {
    	// mPickUpData must be non-null here; a missing title leaves the layout's title text as it
    	// is.
    	if (mPickUpData.getTitle() != null) {
			TextView itemTitle = (TextView) dialog.findViewById(R.id.dialog_item_pickup_title);
			itemTitle.setText(mPickUpData.getTitle());
		}
		mImageView = (ImageView)dialog.findViewById(R.id.dialog_item_pickup_image_thrumb);
		// Hidden at first and made visible only once both the image and the page have loaded.
		mImageView.setVisibility(View.GONE);
    	setImage(mImageView);
    	WebView contentView = (WebView) dialog.findViewById(R.id.dialog_item_pickup_webview);
		setDetailWebView(contentView);
    }

	private void setImage(ImageView imageView) {
		final HttpImageCacheManager httpCache = new HttpImageCacheManager(getActivity());
		ArrayList<ImageData> images = mPickUpData.getImages();
		if (images != null && images != null) {
			if (images.size() > 0 && images.get(0).getUrl() != null) {
                final ImageView imageV = imageView;
					// Only the first image is used, with its URL passed through
					// S3ImageUrl.changeToDefaultImage() before the request.
					String url = S3ImageUrl.changeToDefaultImage(images.get(0).getUrl());
					httpCache.request(url, imageV, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
						@Override
						public boolean onLoadImage(Bitmap bmp, boolean isCache, String url, ImageView view, View parentView, Animation anim) {
							if (bmp != null) {
								// The bitmap's width over height is passed to the InBoxImageView
								// so it can size itself, e.g. 800 by 600 gives about 1.33.
								float ratio = (float)bmp.getWidth() / (float)bmp.getHeight();
								if (view != null) {
									((InBoxImageView)view).setWidthDivHeightRatio(ratio);
									view.setImageBitmap(bmp);
								}
                                mLoadImageView = true;
                                // Reveals the image only if the page finished first; otherwise
                                // onPageFinished() reveals it.
                                if (mLoadWebView) {
                                    view.setVisibility(View.VISIBLE);
                                }
							}
							return true;
						}

						@Override
						public boolean onFailDownload(String url, ImageView view, View parentView, Animation anim) {
							// A failed download leaves the image hidden.
							return false;
						}
					});
			}
		}
	}

    private void setDetailWebView(WebView contentView) {
        contentView.setVerticalScrollbarOverlay(true);    // スクロールバーをコンテンツに重ねて表示

        // リンクはアプリ内ブラウザで開く
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link, whatever its scheme, is shown in the in-app browser via TopActivity,
                // which the host activity must be.
                Fragment fragment = new InAppBrowzerFragment();
                Bundle args = new Bundle();
                args.putString("title", "");
                args.putString("url", url);
                fragment.setArguments(args);
                TopActivity act = (TopActivity) getActivity();
                act.showFragment(fragment);
                // The dialog closes once the browser is shown, and returning true stops the
                // WebView from navigating.
                dismiss();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Mirrors the image callback: if the bitmap is already in, the image is shown now.
                mLoadWebView = true;
                if (mLoadImageView) {
                    mImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        String content = mPickUpData.getContent();
        if (content != null) {
            String header = mSetting.getString("pref_wrapper_header");
            String footer = mSetting.getString("pref_wrapper_footer");

            String contentHtml = content;
            // The content is loaded as-is, without the wrapper header or footer; with null content
            // nothing is loaded.
            contentView.loadDataWithBaseURL(null, contentHtml, "text/html", "UTF-8", null);

            contentView.setBackgroundColor(0);
        }
    }

    /**
     * Null data is ignored, so no dialog is shown; otherwise the data is parked in the static
     * field that onCreateDialog() reads.
     */
    public static void showMessage(FragmentManager fragmentManager, ContentData contentData) {
        if (contentData != null) {
            ItemPickUpDialog.contentData = contentData;
            ItemPickUpDialog dialog = new ItemPickUpDialog();
            dialog.show(fragmentManager, "");
        }
    }
}
