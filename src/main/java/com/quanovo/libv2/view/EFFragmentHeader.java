package com.quanovo.libv2.view;

import android.view.View;

import com.quanovo.libv2.fragment.EFBaseFragment;
import com.seldezo.androidstudiotemplate.R;

/**
 * The header of a fragment's view (common_header): the left button (header_button_back) calls
 * fragment.onClickLeftButton and the right button (header_button_menu) calls
 * fragment.onClickRightButton. It is built in onViewCreated, after onCreateView, so a button the
 * fragment already gave a listener keeps it. A view without a header, or without one of the
 * buttons, is left as it is.
 */
public class EFFragmentHeader {

	/**
	 * Kept for the click listeners, so the fragment stays referenced for as long as its buttons
	 * do.
	 */
	private final EFBaseFragment mFragment;

	public EFFragmentHeader(View root, EFBaseFragment fragment) {
		this.mFragment = fragment;

		// findViewById searches the whole fragment view, so the first header_button_back found
		// anywhere under root is wired.
		View left = root.findViewById(R.id.header_button_back);
		if (left != null && !left.hasOnClickListeners()) {
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onClickLeftButton(v);
				}
			});
		}

		View right = root.findViewById(R.id.header_button_menu);
		if (right != null && !right.hasOnClickListeners()) {
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragment.onClickRightButton(v);
				}
			});
		}
	}
}
