/*
 * Binds list rows in which each row holds one or more cells, one per view id in listOfCellId, and
 * each cell shows one ContentData. A cell shows a thumbnail, title, brand-and-shop text, a date
 * and a NEW marker. getItem returns a CellDatas group for the row, and a slot with no data is
 * hidden. Cell clicks reach the ListView through AdapterOnClickListener as performItemClick calls,
 * while isEnabled turns off selection of whole rows. Thumbnails load through
 * HttpImageCacheManager, whose callback maps each bitmap onto a photo box sized from the screen
 * width.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.base.EFCellAdapter;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.drampicker.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class BlogCellAdapter extends EFCellAdapter<ContentData> {
    @SuppressWarnings("unused")
    private static final String TAG = "BlogCellAdapter";
    /**
     * Layout inflated for each new row; it must contain every id in mCellResId.
     */
    private int mResource;
    private LayoutInflater mInflater;
    private HttpImageCacheManager mHICM;
    private NewStatusManager mNewMan;
    /**
     * Formats publication dates as a four-digit year, month and day separated by dots.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Ids of the cells inside one row. Its length sets how many items a row shows and sizes every
     * array in ViewHolder.
     */
    private int[] mCellResId;

    /**
     * With this value at 0 and a horizontal count of 1, the computed photo width equals the full
     * screen width.
     */
    private static final int CELL_PADDING_AND_MARGIN = 0;
    private static final int LIST_ROW_PADDING = 0;
    private static final int BLOG_GRID_CELL_HORIZONTAL_COUNT = 1;

    /**
     * Photo width divided by height. For example, a 1080 px wide screen gives 1080 / 1.484 =
     * 727.8, truncated to 727 px high.
     */
    private static final double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 1.484;

    /**
     * One instance is attached to each cell and reused across binds; only position changes. The
     * value -1 marks an empty cell, and the click is then ignored. The parent passed in must be a
     * ListView, because onClick casts it.
     */
    public static class AdapterOnClickListener implements android.view.View.OnClickListener {
        private ViewGroup parent;
        public int position;

        public AdapterOnClickListener(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public void onClick(View v) {
            if (position >= 0) {
                ((ListView) parent).performItemClick(v, position, v.getId());
            }
        }
    }

    /**
     * The handler may be null, in which case no NEW marker is ever shown.
     */
    public BlogCellAdapter(Context context, int textViewResourceId, int[] listOfCellId, HttpImageCacheManager hiam, NewStatusHandler handler) {
        super(context, textViewResourceId, listOfCellId);
        mInflater = LayoutInflater.from(context);
        mResource = textViewResourceId;
        mHICM = hiam;
        mHandler = handler;
        mCellResId = listOfCellId;
    }

    /**
     * 表示データ
     */
    public class ViewHolder {
        /**
         * Declared as an inner class so that its arrays can be sized from the adapter's
         * mCellResId; it can only be created after the constructor has set that field.
         */
        public ViewGroup[] cell = new ViewGroup[mCellResId.length];
        public ImageView[] thumb = new ImageView[mCellResId.length];
        public ImageView[] logo = new ImageView[mCellResId.length];
        public ImageView[] category = new ImageView[mCellResId.length];
        public TextView[] title = new TextView[mCellResId.length];
        public TextView[] shop = new TextView[mCellResId.length];
        public TextView[] date = new TextView[mCellResId.length];
        public ImageView[] newIcon = new ImageView[mCellResId.length];
        public AdapterOnClickListener[] listener = new AdapterOnClickListener[mCellResId.length];
    }

    /*
     * NEWマークをつけるかどうかを判定するコールバック。
     */
    public interface NewStatusHandler {
        /**
         * Receives the content id and returns whether that item gets the NEW marker.
         */
        boolean isNew(String id);
    }

    private NewStatusHandler mHandler;

    /**
     * The photo size is recomputed from the system display metrics on every call, but it is
     * applied to the thumbnails only when a row is first inflated.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //１セル当たりの画像表示領域の横幅算出
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        //セルのパディングとマージンを除いたサイズ
        int photoWidth = (int) ((screenWidth - Util.getDisplayScale(getContext()) * (CELL_PADDING_AND_MARGIN)) / BLOG_GRID_CELL_HORIZONTAL_COUNT);

        //写真の縦サイズ
        int photoHeight = (int) (photoWidth / PHOTO_WIDTH_DIV_HEIGHT_RATIO);
        Timber.d("photoSize: %d x %d", photoWidth, photoHeight);

        ViewHolder holder;
        // A new row looks up each cell's subviews, attaches a click listener and sizes the
        // thumbnail. A recycled row reuses the ViewHolder stored in its tag, so none of that setup
        // is repeated.
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            convertView = mInflater.inflate(mResource, null);
            holder = new ViewHolder();
            for (int i = 0; i < mCellResId.length; i++) {
                holder.cell[i] = (ViewGroup) convertView.findViewById(mCellResId[i]);
                holder.thumb[i] = (ImageView) holder.cell[i].findViewById(R.id.grid_cell_content_image);

                //title
                holder.title[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_title);
                //date
                holder.date[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_date);
                //newマーク
                holder.newIcon[i] = (ImageView) holder.cell[i].findViewById(R.id.grid_cell_content_image_new);

                //ブランド・店舗
                holder.shop[i] = (TextView) holder.cell[i].findViewById(R.id.grid_cell_content_text_brand_and_shop);
                // set the click listener for the cell views
                holder.listener[i] = new AdapterOnClickListener(parent);
                // The listener is set once per cell; later binds only update its position field.
                holder.cell[i].setOnClickListener(holder.listener[i]);

                //ブログカテゴリー画像
                holder.category[i] = (ImageView) holder.cell[i].findViewById(R.id.number_haikei);

                //写真のviewの縦横サイズを設定 (the fade-in listener scales the photo to these)
                holder.thumb[i].getLayoutParams().width = photoWidth;
                holder.thumb[i].getLayoutParams().height = photoHeight;
            }
            convertView.setTag(holder);
        } else {
            // if it's recycled
            holder = (ViewHolder) convertView.getTag();
        }

        @SuppressWarnings("unchecked")
        CellDatas<ContentData> cds = (CellDatas) getItem(position);
        if (cds != null) {
            for (int i = 0; i < mCellResId.length; i++) {

                //body data for cell
                ContentData cd = cds.getCellData(i);
                if (cd != null) {
                    holder.cell[i].setVisibility(View.VISIBLE);
                    // The click position comes from indexOf(cd) rather than the row position,
                    // because one row holds several items.
                    holder.listener[i].position = indexOf(cd);

                    //title
                    if (cd.getTitle() != null) {
                        holder.title[i].setText(cd.getTitle());
                    }

                    //カプセルで表示するテキストを生成
                    StringBuilder sb = new StringBuilder();
                    String brandText = "";
                    //ブランド優先
                    //ブランド追加
                    if (cd.getBrands() != null && cd.getBrands().size() > 0 && cd.getBrands().get(0).getName() != null && cd.getBrands().get(0).getName().length() > 0) {
                        brandText = cd.getBrands().get(0).getName() + "　";
                    }
                    //店舗つけたし
                    if (cd.getShops() != null && cd.getShops().size() > 0 && cd.getShops().get(0).getName() != null) {
                        sb.append(cd.getShops().get(0).getName());
                    }
                    //すべての合成 店舗もしくは店舗＋ブランド
                    brandText += sb.toString();
                    //ブランドもしくは店舗カプセルにブランドと店舗をセット
                    holder.shop[i].setText(brandText);

                    //new mark
                    if (mHandler == null) {
                        // The marker is shown only when a handler exists and isNew returns true
                        // for this id.
                        holder.newIcon[i].setVisibility(View.GONE);
                    } else if (!mHandler.isNew(cd.getId())) {
                        holder.newIcon[i].setVisibility(View.GONE);
                    } else {
                        holder.newIcon[i].setVisibility(View.VISIBLE);
                    }
                    //date
                    Date date = cd.getPublicAtInDate();
                    if (date != null) {
                        String str = mDateFormat.format(date);
                        holder.date[i].setText(str);
                    }

                    // The placeholder is set before the request, so a recycled cell does not keep
                    // showing the previous item's photo while loading.
                    holder.thumb[i].setImageResource(R.drawable.nowloading);
                    //photo
                    try {
                        List<ImageData> images = cd.getImages();
                        if (images != null && images.size() > 0) {
                            //capsule thumb
                            String url = S3ImageUrl.changeToHighImage(images.get(0).getUrl());
                            mHICM.request(url, holder.thumb[i], R.anim.image_faidin);

                            //アニメーションでfadeinする
                            mHICM.request(url, holder.thumb[i], null, R.anim.image_faidin, new HttpImageCacheManager.OnLoadImageListener() {
                                @Override
                                public boolean onLoadImage(Bitmap bitmap, boolean isCache, String imageUrl, ImageView view, View v, Animation anim) {
                                    if (bitmap != null) {

                                        // The bitmap is mapped to the box size stored in the
                                        // view's layout params in getView.
                                        float imageW = bitmap.getWidth();
                                        float imageH = bitmap.getHeight();
                                        float viewW = view.getLayoutParams().width;
                                        float viewH = view.getLayoutParams().height;
                                        Matrix m = view.getImageMatrix();
                                        //現在の画像処理行列をコピー
                                        float vh = viewH / imageH;    //新しく決まった縮小率vhによってviewWは(imageW - viewW / vh)の切り取りが必要になる。
                                        // Since vh = viewH / imageH, the top of the source
                                        // rectangle, imageH - viewH / vh, works out to 0, so the
                                        // whole bitmap is mapped onto the view. For example, an
                                        // 800×600 bitmap in a 1080×727 box is scaled by 1.35
                                        // across and by about 1.21 down.
                                        m.setRectToRect(new RectF(0, imageH - (viewH / vh), imageW, imageH),
                                                //変換元[左上]
                                                new RectF(0, 0, viewW, viewH),
                                                //変換先[左上]
                                                Matrix.ScaleToFit.FILL);
                                        //縮小拡大・平行移動の処理
                                        view.setImageMatrix(m);
                                        //ImageViewに適用
                                        view.setScaleType(ImageView.ScaleType.MATRIX);    //カスタム

                                        if (view != null) {
                                            view.setImageBitmap(bitmap);
                                        }
                                    }
                                    return true;    //set thumbnail
                                }

                                @Override
                                public boolean onFailDownload(final String requestUrl, ImageView view, View v, Animation anim) {
                                    return false;
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failure while requesting the photo is logged, and binding moves on to
                        // the next cell; the text already set stays.
                        Log.e(TAG, e.getMessage(), e);
                    }

                } else {
                    //それ以上cellが無いので隠し要素とする
                    holder.cell[i].setVisibility(View.INVISIBLE);
                    // An empty cell stays in the layout as INVISIBLE, and its listener ignores
                    // clicks.
                    holder.listener[i].position = -1;
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returns false for every position, so rows cannot be selected as wholes; clicks arrive
        // only through the cell listeners.
        return false;
    }
}
