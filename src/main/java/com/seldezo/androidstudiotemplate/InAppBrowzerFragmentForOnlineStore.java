package com.seldezo.androidstudiotemplate;

import android.os.Bundle;

import com.seldezo.androidstudiotemplate.util.EverforthSendLog;
import com.seldezo.androidstudiotemplate.util.SLConst;
import com.seldezo.androidstudiotemplate.util.SendLogModelBuilder;

/**
 * 외부Browzer에서 오픈해야 하는 경우, 내부 Browzer에서 해당 페이지를 호출해야 하는 경우 어플리케이션 내부에서 WEB을 사용할 경우 동작하는 browz
 * er 
 */
public class InAppBrowzerFragmentForOnlineStore extends InAppBrowzerFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	
	/**
	 * Called from the parent's onStart, so one view is logged every time the fragment starts, not
	 * once per page.
	 */
	@Override
	public void sendUAForBrowser() {
		EverforthSendLog.getInstance(getActivity()).sendView(getActivity(),
				SendLogModelBuilder.getPageViewLogModelWithResourceName(
						SLConst.UAConst.Kind.BROWSE, SLConst.UAConst.MediaContext.ONLINESHOP, "",
						SLConst.UAConst.Resouce.URL, "", mURL));
	}

}
