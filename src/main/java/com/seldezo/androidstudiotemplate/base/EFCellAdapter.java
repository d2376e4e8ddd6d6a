package com.seldezo.androidstudiotemplate.base;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView用セルレイアウトに関するアダプター
 */
public class EFCellAdapter<T> extends ArrayAdapter<EFCellAdapter.CellDatas<T>> {

    /**
     * Column数別セル内データの構造体クラス
     * @param <T> データ型
     */
    public static class CellDatas<T> {
        private T[] cellDatas;
        /**
         * The count of filled slots from the left. Sequential adds write at this index.
         */
        private int mNum = 0;
        private int mNumColumns;

        public CellDatas(int numColumns) {
            mNumColumns = numColumns;
            // An Object array cast to T[]; it is handed out as Object[] (getCellDatas), since a
            // caller storing it in a concrete array type would throw ClassCastException.
            cellDatas = (T[]) new Object[numColumns];
            mNum = 0;
        }

        /**
         * まだセルにデータを切り直すことができますか？
         * @return 可能か否か
         */
        public boolean checkCellData() {
            return mNum < mNumColumns;
        }

        /**
         * まだセルのこの位置へデータを切り直すことができますか？
         * @param pos 判定位置
         * @return 可能か否か
         */
        public boolean checkCellData(int pos) {
            // An in-range position is reported as writable only when it is still empty.
            if(pos < mNumColumns) {
                return cellDatas[pos] == null;
            } else {
                return false;
            }
        }

        /**
         * セル内データを更新します
         * @param data  データ参照
         * @return  実行ステータス（成功 or 失敗）
         */
        public boolean setCellData(T data) {
            if(checkCellData()) {
                cellDatas[mNum] = data;
                mNum++;
                return true;
            }
            return false;
        }

        /**
         * セル内データをきりかえます
         * @param data  　データ参照
         * @param pos　  位置
         * @return  実行ステータス（成功 or 失敗）
         */
        public boolean setCellData(T data, int pos, boolean force) {
            // With force, only free space in the row is checked, not whether pos is in range.
            if(force && checkCellData()) {
                cellDatas[pos] = data;
                // Writing past the current count moves mNum to pos+1, which skips the slots in
                // between.
                if(mNum <= pos) {
                    mNum = pos + 1;
                }
                return true;
            }
            if(checkCellData(pos)){
                cellDatas[pos] = data;
                if(mNum <= pos) {
                    mNum = pos + 1;
                }
                return true;
            }
            return false;
        }

        /**
         * セルから対応データを取得します
         * @param pos 位置
         * @return データ参照
         */
        public T getCellData(int pos) {
            return cellDatas[pos];
        }

        /**
         * セルから全データ配列を取得します
         * @return データ参照
         */
        public Object[] getCellDatas() {
            return cellDatas;
        }
    }

    private ArrayList<T> datas = new ArrayList<>();

    // セルIDリスト
    private int[] cell_ids;

    public EFCellAdapter(Context context, int resource, int[] ids) {
        super(context, resource);
        cell_ids = ids;
    }

    public void addData(T data){
        List<T> list = new ArrayList<>();
        list.add(data);
        this.addDatas(list);
    }

    /**
     * セルにデータを追加します
     * @param lists データリスト
     */
    public void addDatas(List<T> lists) {
        // Fills the last row first, if it still has space, before creating new rows.
        CellDatas<T> cellDatas = null;
        if(getCount() > 0) {
            CellDatas<T> celled = getItem(getCount() - 1);
            if(celled != null) {
                if (celled.checkCellData()) {
                    cellDatas = celled;
                }
            }
        }
        for(T data : lists) {
            if(cellDatas == null || !cellDatas.checkCellData()) {
                // Row width equals the number of cell ids, one column per id.
                cellDatas = new CellDatas<>(cell_ids.length);
                // セルデータ一つを追加する
                add(cellDatas);
            }
            cellDatas.setCellData(data);
            datas.add(data);
        }
    }

    @Override
    public void clear() {
        super.clear();
        datas.clear();
    }

    public ArrayList<T> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<T> datas) {
        // The copy is needed because clear() below empties the list that was just stored, and
        // addDatas refills it from this copy.
        ArrayList<T> newDatas = new ArrayList<>(datas);
        this.datas = datas;
        // セットし直す都合上クリア
        clear();
        // セルに分けての追加
        addDatas(newDatas);
    }

    /**
     * Searches the flat data list, not the rows, so this is an item position, not a row position.
     */
    public int indexOf(T object) {
        return datas.indexOf(object);
    }

    public int getDatasCount() {
        return datas.size();
    }
}
