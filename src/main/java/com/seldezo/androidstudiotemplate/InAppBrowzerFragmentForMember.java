/*
 * Runs the in-app browser unchanged except for page-view logging, which reports the member media
 * context instead of the app-browser context.
 */
package com.seldezo.androidstudiotemplate;

import android.os.Bundle;

import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;

public class InAppBrowzerFragmentForMember extends InAppBrowzerFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The returned Bundle is discarded; arguments are read in the parent's onCreate.
		getArguments();
	}
	
	@Override
	public void sendUAForBrowser() {
		EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
				SendLogModelBuilder.getPageViewLogModelWithResourceName(
						SLConst.UAConst.Kind.BROWSE, SLConst.UAConst.MediaContext.MEMBER, "",
						SLConst.UAConst.Resouce.URL, "", mURL));
	}

}
