/*
 * Wraps the views of one tab in a tab bar together with the fragment it shows. A click on the
 * toggle button is reported to the listener with the tab's index. The owner then drives the tab's
 * look through setSelected, setHasNew and setEnabled. The selected flag and a free-form tag string
 * are kept here for the owner to read back.
 */
package com.quanovo.libv2.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.quanovo.libv2.fragment.EFBaseFragment;

public class EFMainTab {

	public static interface EFMainTabListener {
		public void onTabClicked(int index);
	}

	public EFBaseFragment fragment;

	private ImageView mBackground;
	private ToggleButton mToggleButton;
	private ImageView mNewIcon;
    private String mNewIconTag = "";
	private int mIndex;
	private EFMainTabListener mListener;
	private boolean mVisible;

	public EFMainTab(EFMainTabListener listener, EFBaseFragment fragment,
			ImageView background, ToggleButton tabButton,
			ImageView newIcon, int index) {
		mListener = listener;
		this.fragment = fragment;
		mBackground = background;
		mToggleButton = tabButton;
		mNewIcon = newIcon;
		mIndex = index;

		// Only mIndex is passed on, so marking this tab selected is left to whoever handles
		// onTabClicked and calls setSelected.
		mToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onTabClicked(mIndex);
			}
		});
		
		// The NEW icon starts hidden and appears only after setHasNew(true).
		mNewIcon.setVisibility(View.GONE);
	}

    // タブのアイコンの状態を変更する
	public void setSelected(boolean selected) {
		mVisible = selected;
		mBackground.setSelected(selected);
		mToggleButton.setSelected(selected);
		// setChecked overrides the state the ToggleButton flips to on its own when clicked, so
		// checked always ends equal to selected.
		mToggleButton.setChecked(selected);
	}

	public boolean isVisible() {
		return mVisible;
	}

	// タブにNEWアイコンが出るかどうかを決める
	public void setHasNew(boolean hasNew) {
		mNewIcon.setVisibility(hasNew ? View.VISIBLE : View.GONE);
	}

	public String getNewIconTag() {
		return mNewIconTag;
	}

	public void setNewIconTag(String mNewIconTag) {
		this.mNewIconTag = mNewIconTag;
	}
	// 各タブの有効・無効を決める
	public void setEnabled(boolean enabled) {
		mToggleButton.setEnabled(enabled);
	}

}
