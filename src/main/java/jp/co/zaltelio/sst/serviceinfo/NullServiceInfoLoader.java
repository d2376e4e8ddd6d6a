/*
 * Answers every load without contacting a server: it ignores the arguments and posts an
 * empty-string result through NullCallbackNotifier. The listener therefore hears back
 * asynchronously, as it would from the HTTP loader. Token, list and SST ID are only stored.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;

/**
 * 
 * サービス情報サーバと通信しないクラス
 * 
 *
 */
class NullServiceInfoLoader implements ServiceInfoLoader {
	ServiceInfoListener listener;
	ServiceInfoList serviceList;
	String token;
	long sstId;

	NullServiceInfoLoader() {
		this.listener = null;
		this.token = null;
		this.sstId = 0;
	}

	@Override
	public void cancel() {}

	@Override
	public void load(Handler handler, int formatId, int serviceId, String query, boolean embedded, String date) {
		notifyEmpty();
	}

	@Override
	public void setListener(ServiceInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	@Override
	public void setServiceList(ServiceInfoList list) {
		this.serviceList = list;
	}

	@Override
	public void setSstId(long sstId) {
		this.sstId = sstId;
	}

	void notifyEmpty() {
		// new Handler() binds to the calling thread's Looper, so the result arrives on that thread
		// after load has returned.
		new Handler().post(new NullCallbackNotifier(this));
	}
}
