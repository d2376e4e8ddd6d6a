/*
 * Adapter for a list of BrandData rows, each showing the brand name, an optional logo and, when a
 * follow listener is given, a follow toggle. Follow state comes from RequestPoolManager.isFollow
 * when a manager is present, and otherwise from the item's isFollowed and isFollow flags. A tap on
 * the toggle asks the listener whether to apply the opposite state and flips both flags only if
 * the answer is true. The button is then reset from the same state source, so a refused change
 * leaves it as it was. Rows at odd positions can get an alternate background, depending on
 * AppConfig.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

public class BrandAdapter extends ArrayAdapter<BrandData> {

    private final static String TAG = "BrandFollowArrayAdapter";

    public interface OnClickFollowListener {
        boolean judgeToChangeFollowing(final String brandId, final boolean newFollowStatus);    //true if you need to call setFollowing(). false if you need to cancel setting(NG status).
    }

    private final int mResource;
    /**
     * When this is null, getView neither looks up nor binds the follow button.
     */
    private final OnClickFollowListener mListener; //フォローonoffイベント
    private final HttpImageCacheManager mHICM;
    /**
     * False by default, in which case the logo view is left untouched.
     */
    private boolean showBrandLogo = false;
    private final LayoutInflater mInflater;
    /**
     * Null unless the five-argument constructor is used; follow state then comes from the item's
     * own flags alone.
     */
    private final RequestPoolManager mRPM;

    //ToggleButtonボタンのクリックリスナー
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                // The tag is set in getView to the row's current BrandData, so the click acts on
                // the right item even in a recycled row.
                BrandData bd = ((BrandData) v.getTag());
                ToggleButton b = (ToggleButton) v;

                //ブランドの変更前状態を取得
                boolean beforeFollowing;
                if (mRPM != null) {
                    // The manager is passed the item's own combined flags as its second argument.
                    beforeFollowing = mRPM.isFollow(bd.getId(), bd.isFollowed() || bd.isFollow());
                } else {
                    beforeFollowing = bd.isFollowed() || bd.isFollow();
                }

                // Example: if the state before the tap is false, the listener is asked about true.
                // If it returns true, both flags become true; if it returns false, they stay
                // false.
                if (mListener.judgeToChangeFollowing(bd.getId(), !beforeFollowing)) {
                    bd.setFollow(!beforeFollowing);
                    bd.setFollowed(!beforeFollowing);
                }
                //ブランドの状態でボタンチェックの状態を変化
                boolean nowFollowing;
                if (mRPM != null) {
                    // The state is recomputed the same way after the possible change, so the
                    // button shows whatever now resolves.
                    nowFollowing = mRPM.isFollow(bd.getId(), bd.isFollowed() || bd.isFollow());
                } else {
                    nowFollowing = bd.isFollowed() || bd.isFollow();
                }
                // ToggleButton flips its own checked state before onClick runs; this call
                // overrides that, which undoes the flip when the change was refused.
                b.setChecked(nowFollowing);
            }
        }
    };

    /**
     * フォロー・アンフォローの処理、機能を追加したコンストラクタ。
     * データはBrandDeta
     *
     * @param context
     * @param ResourceId  一行分に配置されたxmlファイルのリソースid
     * @param mLisnter    フォロー・アンフォローの制御イベント
     * @param mHICM       画像アプリケーション
     * @param mRequestPM  ブランドのreq,is情報（ローカルデータベース上）
     */
    public BrandAdapter(Context context, int ResourceId, OnClickFollowListener mLisnter, HttpImageCacheManager mHICM, RequestPoolManager mRequestPM) {
        // Full constructor; the manager passed here takes part in every follow-state check.
        super(context, ResourceId);
        this.mInflater = LayoutInflater.from(context);
        this.mResource = ResourceId;
        this.mListener = mLisnter;
        this.mHICM = mHICM;
        this.mRPM = mRequestPM;
    }

    /**
     * フォローの処理を追加したコンストラクタ
     * データはBrandDeta
     *
     * @param context
     * @param ResourceId  一行分に配置されたxmlファイルのリソースid
     * @param mLisnter    フォロー・アンフォローの制御イベント
     * @param mHICM       画像アプリケーション
     * */
    public BrandAdapter(Context context, int ResourceId, OnClickFollowListener mLisnter, HttpImageCacheManager mHICM) {
        super(context, ResourceId);
        this.mInflater = LayoutInflater.from(context);
        this.mResource = ResourceId;
        this.mListener = mLisnter;
        this.mHICM = mHICM;
        this.mRPM = null;
    }

    /**
     * フォローの処理を追加しないコンストラクタ。
     * データはBrandDeta
     *
     * @param context
     * @param ResourceId  一行分に配置されたxmlファイルのリソースid
     * @param hicm        画像アプリケーション
     */
    public BrandAdapter(Context context, int ResourceId, HttpImageCacheManager hicm) {
        // Passes a null listener, so rows built by this adapter show no working follow button.
        this(context, ResourceId, null, hicm);
    }

    //1行に表示されるデータ
    private class ViewHolder {
        ImageView logo;
        TextView title;
        ToggleButton followButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            // if it's not recycled, initialize some attributes
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.list_row_simple_allow_text);

            holder.logo = (ImageView) view.findViewById(R.id.list_row_brand_follow_image_logo);
            holder.title = (TextView) view.findViewById(R.id.list_row_brand_follow_text_title);
            //follow
            if (mListener != null) {
                // The button is looked up only when a listener exists; the binding below checks
                // the same condition, so it never touches the null field.
                holder.followButton = (ToggleButton) view.findViewById(R.id.list_row_brand_follow_button_follow);
                holder.followButton.setOnClickListener(mOnClickListener);
            }

            view.setTag(holder);
        } else {
            // if it's recycled
            holder = (ViewHolder) view.getTag();
        }

        //content data(取り出すデータ)
        BrandData cd = this.getItem(position);
        Log.d(TAG, "BrandData: " + cd);
        if (cd != null) {
            try {
                //BrandName
                if (holder.title != null) {
                    holder.title.setText(cd.getName());
                }
                //BrandImage
                if (holder.logo != null && showBrandLogo) {
                    // The placeholder is set first, then the first image's URL is converted by
                    // changeToThumbImage and requested.
                    holder.logo.setImageResource(R.drawable.nonimage);
                    if (cd.getImageData(0) != null) {
                        String thumb50 = S3ImageUrl.changeToThumbImage(cd.getImageData(0).getUrl());
                        mHICM.request(thumb50, holder.logo, R.anim.image_faidin);
                    }
                }
                //follow
                if (mListener != null) {
                    holder.followButton.setTag(cd);
                    boolean following;
                    if (mRPM != null) {
                        // The same resolution as in the click handler, so the bound state and the
                        // state after a tap agree.
                        following = mRPM.isFollow(cd.getId(), cd.isFollowed() || cd.isFollow());
                    } else {
                        following = cd.isFollowed() || cd.isFollow();
                    }
                    if (following) {
                        holder.followButton.setChecked(true);
                    } else {
                        holder.followButton.setChecked(false);
                    }
                }
                // With the config flag on, positions 1, 3, 5 and so on get the shaded color, and
                // all others are set to white explicitly so that a recycled view does not keep the
                // wrong color.
                if (AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
                    // The getColor overload that takes a theme is used from API level N; older
                    // levels use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg, null));
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.even_number_rows_bg));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white, null));
                    } else {
                        view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
                    }
                }
            } catch (Exception e) {
                // Any failure while binding is logged, and the row is still returned with whatever
                // was set before the failure.
                Log.e(TAG, e.getMessage(), e);
            }


        }

        return view;
    }
}
