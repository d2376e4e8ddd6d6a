/*
 * Shows a modal on a transparent background with an optional title, an image loaded through
 * Picasso and a close button. Tapping the image opens its link in an in-app browser pushed onto
 * TopActivity's sub-fragment stack, then dismisses the modal. onCreate copies the three argument
 * strings into fields before onCreateView reads them. The host activity must be a TopActivity for
 * the image tap to work.
 */
package com.seldezo.androidstudiotemplate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seldezo.androidstudiotemplate.base.StackEntry;
import com.squareup.picasso.Picasso;

public class StartupModalDialogFragment extends DialogFragment {

    /**
     * Argument keys the creator uses with setArguments; onCreate reads all three, and a missing
     * key leaves its field null.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_IMAGE_URL = "key_image_url";
    public static final String KEY_LINK = "key_link";

    private String title;
    private String imageUrl;
    private String link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_startup_modal_dialog, container, false);

        //ダイアログの背景を透過させる
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //view連携
        TextView headerText = view.findViewById(R.id.headerText);
        final ImageView modalImageView = view.findViewById(R.id.modalImageView);
        ImageView closeButton = view.findViewById(R.id.closeButton);

        //各要素の当て込み
        //title
        headerText.setText(title != null ? title.replace("\\n", "\n") : null);
        // A null or empty title hides the header so it takes no space.
        if(title != null && title.length() != 0) {
            headerText.setVisibility(View.VISIBLE);
        }else{
            headerText.setVisibility(View.GONE);
        }
        //imageUrl
        Picasso.get().load(imageUrl).into(modalImageView);
        ViewTreeObserver observer = modalImageView.getViewTreeObserver();
        // The listener stays registered, so it runs on every layout pass of the view tree.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // imageViewサイズ取得
                int imageViewWidth = modalImageView.getWidth();
                int imageViewheight = modalImageView.getHeight();

                // スケール倍率を算出
                float scale = (float) 1;
                // Before the view is measured, its height or width is zero. The scale then stays
                // 1, so with height 0 and width 240 the view becomes 240 high, a square.
                if (imageViewheight != 0 && imageViewWidth != 0) {
                    scale = (float) imageViewheight / imageViewWidth;
                }

                //スケール倍率を元にViewのパラメータを更新
                final ViewGroup.LayoutParams layoutParams = modalImageView.getLayoutParams();
                // Example: with a width of 300 and a scale of 1, the height is set to 300. Only a
                // changed height is set, since setting it lays the view out again.
                int height = (int) ((imageViewWidth) * (scale));
                if (layoutParams.height != height) {
                    layoutParams.height = height;

                    //新しくセットアップ
                    modalImageView.setLayoutParams(layoutParams);
                }
            }
        });

        //クリックイベント connect
        modalImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty link makes the image tap do nothing and leaves the dialog open.
                if(link != null && link.length() >= 1) {
                    Bundle args = new Bundle();
                    args.putString("url", link);

                    InAppBrowzerFragmentForOnlineStore fragment = new InAppBrowzerFragmentForOnlineStore();
                    fragment.setArguments(args);

                    ((TopActivity) getActivity()).addSubFragment(new StackEntry("InAppBrowzerFragmentForOnlineStore", args));
                    StartupModalDialogFragment.this.dismiss();
                }
            }
        });

        //ダイアログ消す
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartupModalDialogFragment.this.dismiss();
            }
        });


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all three fields stay null: the header is hidden and the image ignores
        // taps.
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(KEY_TITLE);
            imageUrl = bundle.getString(KEY_IMAGE_URL);
            link = bundle.getString(KEY_LINK);
        }
    }
}
