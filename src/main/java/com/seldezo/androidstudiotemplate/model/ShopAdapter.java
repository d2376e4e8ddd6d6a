package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.util.DistanceUtil;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.RequestPoolManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.S3ImageUrl;

/**
 * Shop list adapter. Each row layout (list_row_shop*) holds only the views it shows, so every
 * view is bound only when the layout has it. The follow toggle is wired only when a follow
 * listener is given.
 */
public class ShopAdapter extends ArrayAdapter<ShopListModel.ShopData> {

    private final static String TAG = "ShopAdapter";

    public interface OnClickFollowListener {
        /**
         * Returning true means the new follow state is stored on the ShopData; returning false
         * keeps the old state.
         */
        boolean judgeToChangeFollowing(final String shopId, final boolean newFollowStatus);
    }

    private final int mResource;
    private final OnClickFollowListener mListener; //フォローonoffイベント
    private final HttpImageCacheManager mHICM;
    private final LayoutInflater mInflater;
    private final RequestPoolManager mRPM;

    //ToggleButtonボタンのクリックリスナー
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every row; the row's shop comes from the button's tag, set on
            // each bind.
            if (mListener != null) {
                // The tag is the ShopData bound in getView.
                ShopListModel.ShopData sd = (ShopListModel.ShopData) v.getTag();
                ToggleButton b = (ToggleButton) v;

                //店舗の変更前状態を取得
                boolean beforeFollowing = isFollowing(sd);
                // The button has already flipped its own checked state by now, so the old state is
                // read from the data, not from the button.
                if (mListener.judgeToChangeFollowing(sd.getId(), !beforeFollowing)) {
                    // Both flags are set together because isFollowing counts either one; setting
                    // only one would leave an unfollowed shop shown as followed.
                    sd.setFollow(!beforeFollowing);
                    sd.setFollowed(!beforeFollowing);
                }
                // The state is read again, so the toggle shows the state that was kept.
                b.setChecked(isFollowing(sd));
            }
        }
    };

    /**
     * フォロー・アンフォローの処理を追加したコンストラクタ
     *
     * @param context
     * @param ResourceId  一行分に配置されたxmlファイルのリソースid
     * @param mLisnter    フォロー・アンフォローの制御イベント
     * @param mHICM       画像アプリケーション
     * @param mRequestPM  店舗のreq,is情報（ローカルデータベース上）
     */
    public ShopAdapter(Context context, int ResourceId, OnClickFollowListener mLisnter, HttpImageCacheManager mHICM, RequestPoolManager mRequestPM) {
        super(context, ResourceId);
        this.mInflater = LayoutInflater.from(context);
        this.mResource = ResourceId;
        this.mListener = mLisnter;
        this.mHICM = mHICM;
        this.mRPM = mRequestPM;
    }

    /**
     * フォローの処理を追加しないコンストラクタ
     */
    public ShopAdapter(Context context, int ResourceId, HttpImageCacheManager hicm, RequestPoolManager rpm) {
        // Without a listener the follow button is neither looked up nor bound.
        this(context, ResourceId, null, hicm, rpm);
    }

    public ShopAdapter(Context context, int ResourceId, HttpImageCacheManager hicm) {
        // Without a pool, isFollowing goes by the shop's flags alone.
        this(context, ResourceId, null, hicm, null);
    }

    /**
     * Either follow flag counts; a pending request in the pool overrides both.
     */
    private boolean isFollowing(ShopListModel.ShopData sd) {
        // A null flag counts as not following.
        boolean following = Boolean.TRUE.equals(sd.isFollow()) || Boolean.TRUE.equals(sd.isFollowed());
        if (mRPM != null) {
            // The pool's answer wins, with the flags' result as its default.
            following = mRPM.isFollow(sd.getId(), following);
        }
        return following;
    }

    //1行に表示されるデータ
    private class ViewHolder {
        ImageView logo;
        TextView name;
        TextView brand;
        TextView address;
        TextView distance;
        TextView stock;
        ToggleButton followButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            holder.logo = (ImageView) view.findViewById(R.id.list_row_shop_image_logo);
            holder.name = (TextView) view.findViewById(R.id.list_row_shop_text_name);
            holder.brand = (TextView) view.findViewById(R.id.list_row_shop_text_brand);
            holder.address = (TextView) view.findViewById(R.id.list_row_shop_text_address);
            holder.distance = (TextView) view.findViewById(R.id.list_row_shop_text_distance);
            holder.stock = (TextView) view.findViewById(R.id.list_row_shop_text_stock);
            //follow
            if (mListener != null) {
                holder.followButton = (ToggleButton) view.findViewById(R.id.list_row_shop_button_follow);
                holder.followButton.setOnClickListener(mOnClickListener);
            }
            // A recycled row reuses these lookups. mListener never changes, so a recycled holder
            // matches this adapter.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ShopListModel.ShopData sd = this.getItem(position);
        if (sd != null) {
            // An exception while binding is logged, and the row is shown as far as it got.
            try {
                //ShopName
                if (holder.name != null) {
                    holder.name.setText(sd.getName());
                }
                // Only the first brand is shown; callers drop the brands where they are not shown.
                boolean hasBrand = sd.getBrands() != null && sd.getBrands().size() > 0;
                if (holder.brand != null) {
                    holder.brand.setText(hasBrand && sd.getBrands().get(0).getName() != null ? sd.getBrands().get(0).getName() : "");
                }
                //BrandImage
                if (holder.logo != null) {
                    // The placeholder is set first so a recycled row does not keep the last shop's
                    // logo while the new one loads.
                    holder.logo.setImageResource(R.drawable.nonimage);
                    if (hasBrand && sd.getBrands().get(0).getImageData(0) != null) {
                        // The first image of the first brand, as a thumbnail URL.
                        String thumb50 = S3ImageUrl.changeToThumbImage(sd.getBrands().get(0).getImageData(0).getUrl());
                        mHICM.request(thumb50, holder.logo, R.anim.image_faidin);
                    }
                }
                // Address as on the detail screen, without the zip code.
                if (holder.address != null) {
                    String address = "";
                    if (sd.getRegion_name() != null) address += sd.getRegion_name();
                    if (sd.getAddress1() != null) address += sd.getAddress1();
                    if (sd.getAddress2() != null) address += sd.getAddress2();
                    holder.address.setText(address);
                }
                // Callers clear the distance when there is no location, which formats to "".
                if (holder.distance != null) {
                    holder.distance.setText(DistanceUtil.format(sd.getDistance()));
                }
                // Stock of the item asked for (first product), marked only when there is none.
                if (holder.stock != null) {
                    // A first product with stock 0 or less shows the mark, and no products hides
                    // it. GONE keeps a recycled row from showing a stale mark.
                    if (sd.getProducts() != null && sd.getProducts().size() > 0
                            && sd.getProducts().get(0).getStock_quantity() <= 0) {
                        holder.stock.setVisibility(View.VISIBLE);
                        holder.stock.setText(Html.fromHtml(getContext().getString(R.string.stock_free)));
                        holder.stock.setTextColor(Color.RED);
                    } else {
                        holder.stock.setVisibility(View.GONE);
                    }
                }
                //follow
                if (mListener != null) {
                    // Rebound on every call, since a recycled button may carry another shop.
                    holder.followButton.setTag(sd);
                    holder.followButton.setChecked(isFollowing(sd));
                }
                // 偶数行の色変え
                if (AppConfig.getConfig().isEvenLineColor && position % 2 != 0) {
                    // The two-argument getColor, with a theme, is used from N up; older versions
                    // take the one-argument form.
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
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return view;
    }
}
