/*
 * Shows a dialog with a multi-column drum picker, one column per ChoiceData, where each column's
 * first row is its title and the rest are its items. Callers fill the column list before showing.
 * onCreateDialog turns each entry into a column, preselects the stored choices and records the
 * picker positions as they change. On the positive button, the positions become choices. An
 * optional check listener can reject them, which restores the old choices and opens a fresh
 * dialog; otherwise the click listener gets the list.
 */
package com.seldezo.androidstudiotemplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.quanovo.libv2.view.ChoicesDrumPicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoicesDrumPickerDialog extends DialogFragment {


    /**
     * Called on the positive button with the new choices already written in; returning true
     * rejects them.
     */
    private OnCheckFailedListener onCheckFailedListener;

    public interface OnCheckFailedListener{
        boolean OnCheckFailed(ArrayList<ChoiceData> choiceDatas);
    }

    public interface OnClickListener {
        void onPositiveButtonClick(ArrayList<ChoiceData> choiceDatas);
        void onNegativeButtonClick(ArrayList<ChoiceData> choiceDatas);
    }
    private OnClickListener onClickListener;

    /**
     * One picker column: a title shown as the first row, the items, and choice as an index into
     * the items, where -1 means nothing is chosen.
     */
    public class ChoiceData{
        private String title;
        private List<String> datas;
        private int choice;

        /**
         * Leaves datas null, so setDatas must be called before the dialog is built, because
         * onCreateDialog adds every column's items.
         */
        public ChoiceData(){
            title = "選択してください。";
            choice = -1;
        }

        public ChoiceData(String title,List<String> items,int choice){
            this.title = title;
            this.datas = items;
            this.choice = choice;
        }
        public ChoiceData(String title,String items[],int choice){
            this.title = title;
            this.datas = Arrays.asList(items);
            this.choice = choice;
        }

        /**
         * Returns null for any choice outside the item range, including -1.
         */
        public String getData(){
            if(datas != null && choice >= 0 && choice < datas.size()){
                return datas.get(choice);
            }
            return null;
        }

        public List<String> getDatas() {
            return datas;
        }

        public void setDatas(List<String> datas) {
            this.datas = datas;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getChoice() {
            return choice;
        }

        public void setChoice(int choice) {
            this.choice = choice;
        }

        /**
         * indexOf gives -1 when the text is not among the items, which reads as no choice; datas
         * must be non-null here.
         */
        public void setChoice(String choice){
            this.choice = datas.indexOf(choice);
        }
    }
    private ArrayList<ChoiceData> mChoiceDatas;
    /**
     * Filled by the picker's change callback: the shown positions once the picker is shown, then
     * every change.
     */
    private int[] mPositions;
    /**
     * Kept so that the button handlers can dismiss the dialog.
     */
    private Dialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
       //ここでAndroidのスクリーンに乗っているViewに
        // InflaterでFragmentのViewを流し込む
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup nullParent = null;
        View content = inflater.inflate(R.layout.dialog_choices_drum_picker, nullParent);
        builder.setView(content);
        builder.setPositiveButton(R.string.search_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cache saves the previous choices so they can be put back if the check fails; the
                // loop relies on mPositions having been reported, with one entry per column.
                int[] cache = new int[mPositions.length];
                boolean isChecked = false;
                for(int i=0;i< mPositions.length;i++){
                    cache[i] = mChoiceDatas.get(i).getChoice();
                    // Position 0 is the title row, so one is subtracted; for example, position 2
                    // becomes choice 1, the second item, and the title becomes -1.
                    mChoiceDatas.get(i).setChoice(mPositions[i] - 1);
                }
                if(onCheckFailedListener != null){
                    isChecked = onCheckFailedListener.OnCheckFailed(mChoiceDatas);
                }
                // True means the check failed: the old choices are restored, and a new dialog with
                // the same list object and listeners is shown so the user can choose again.
                if(isChecked){
                    for(int i=0;i< mPositions.length;i++){
                        mChoiceDatas.get(i).setChoice(cache[i]);
                    }
                    ChoicesDrumPickerDialog choicesDrumPickerDialog = new ChoicesDrumPickerDialog();
                    choicesDrumPickerDialog.setChoiceDatas(mChoiceDatas);
                    choicesDrumPickerDialog.setOnClickListener(onClickListener);
                    choicesDrumPickerDialog.setOnCheckFailedListener(onCheckFailedListener);
                    choicesDrumPickerDialog.show(getActivity().getSupportFragmentManager(),null);
                }else{
                    if(onClickListener != null){
                        onClickListener.onPositiveButtonClick(mChoiceDatas);
                    }
                    if(mDialog != null){
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });

        // Choices are not updated here, so the listener gets the choices the list had before.
        builder.setNegativeButton(R.string.search_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(onClickListener != null){
                    onClickListener.onNegativeButtonClick(mChoiceDatas);
                }
                if(mDialog != null){
                    mDialog.dismiss();
                }
            }
        });

        ChoicesDrumPicker choicesDrumPicker =
                content.findViewById(R.id.dialog_choices_drum_picker);
        choicesDrumPicker.setTextFontSize(14);
        List<String> datas = new ArrayList<>();
        // datas is cleared and refilled for each column with the title first, matching the
        // minus-one offset used on the positive button; after the loop it holds only the last
        // column's rows.
        for(ChoiceData choiceData:mChoiceDatas){
            datas.clear();
            datas.add(choiceData.getTitle());
            datas.addAll(choiceData.getDatas());
            choicesDrumPicker.setDataList(datas);
        }
        choicesDrumPicker.creat();

        for(int i=0;i<mChoiceDatas.size();i++){
            // One is added for the title row, so a stored choice of -1 shows the title and a
            // choice of 0 shows the first item.
            int choice = mChoiceDatas.get(i).getChoice()+1;
            if( choice < 0 && choice > datas.size() ){
                choice = 0;
            }
            choicesDrumPicker.setChoice(choice,i);
        }

        choicesDrumPicker.setOnChoiceChangedListener(new ChoicesDrumPicker.onChoiceChangedListener() {
            @Override
            public void onSelectChanged(String[] data, int[] positions) {
                mPositions = positions;
            }
        });

        // datas always includes the last column's title, so it is empty only when mChoiceDatas is
        // empty; in that case a toast is shown and mDialog is returned unchanged.
        if(datas.size() > 0){
            mDialog = builder.create();
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses and outside touches cannot close it, so only the two buttons end it.
            mDialog.setCancelable(false);
            mDialog.show();
        }else{
            Toast.makeText(getActivity(),"データが取得出来ませんでした。",
                    Toast.LENGTH_SHORT).show();
        }
        return mDialog;
    }

    public ArrayList<ChoiceData> getChoiceDatas() {
        return mChoiceDatas;
    }

    public void setChoiceDatas(ArrayList<ChoiceData> choiceDatas) {
        mChoiceDatas = choiceDatas;
    }

    /**
     * Replaces the whole list with a single column; the overloads below first build that column
     * from a title, items and a choice.
     */
    public void setChoiceData(ChoiceData choiceData){
        mChoiceDatas = null;
        addChoiceData(choiceData);
    }

    public void setChoiceData(String title,String items[],int choice){
        ChoiceData choiceData = new ChoiceData(title,items,choice);
        mChoiceDatas = null;
        addChoiceData(choiceData);
    }

    public void setChoiceData(String title,List<String> items,int choice){
        ChoiceData choiceData = new ChoiceData(title,items,choice);
        mChoiceDatas = null;
        addChoiceData(choiceData);
    }

    /**
     * These single-column helpers read only the first entry and return null or -1 when there is
     * none.
     */
    public String getData(){
        if(mChoiceDatas != null && mChoiceDatas.size() > 0){
            return mChoiceDatas.get(0).getData();
        }
        return null;
    }

    public List<String> getDatas() {
        if(mChoiceDatas != null && mChoiceDatas.size() > 0){
            return mChoiceDatas.get(0).getDatas();
        }
        return null;
    }

    public int getChoice(){
        if(mChoiceDatas != null && mChoiceDatas.size() > 0){
            return mChoiceDatas.get(0).getChoice();
        }
        return -1;
    }

    /**
     * Creates the list on first use, so columns added after a setChoiceData call are appended
     * after that column.
     */
    public void addChoiceData(ChoiceData choiceData){
        if(mChoiceDatas == null){
            mChoiceDatas = new ArrayList<>();
        }
        mChoiceDatas.add(choiceData);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnCheckFailedListener(OnCheckFailedListener onCheckFailedListener){
        this.onCheckFailedListener = onCheckFailedListener;
    }
}
