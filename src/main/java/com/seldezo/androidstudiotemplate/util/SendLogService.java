/*
 * An IntentService that runs each delivered Intent on its worker thread, where onHandleIntent does
 * nothing with it.
 */
package com.seldezo.androidstudiotemplate.util;

import android.app.IntentService;
import android.content.Intent;

public class SendLogService extends IntentService {

	
	public SendLogService() {
		super("com.example.sampleapp.util.send_log_service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

	}
}
