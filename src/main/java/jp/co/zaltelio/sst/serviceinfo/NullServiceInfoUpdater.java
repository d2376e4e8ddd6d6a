/*
 * Stands in for a real updater and sends no request: start posts a NullUpdaterNotifier to a
 * Handler bound to the calling thread, which later reports success to the listener.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;
import android.text.format.DateUtils;

/**
 * アップデータ呼出を無効にするダミーの実装。
 * start時に更新完了を通知するのみ。
 */
class NullServiceInfoUpdater implements ServiceInfoRequest {

	UpdateListener listener;
	ServiceInfoList storage;
	//ユーザーエージェント文字列に付加するサフィックス
	String suffix = null;
	long sstId = 0;
	long intervalMillis = DateUtils.HOUR_IN_MILLIS;

	@Override
	public void setSstId(long sstId) {
		this.sstId = sstId;
	}

	/**
	 * The given handler is ignored, so the listener must be set before the posted notifier runs on
	 * the caller's Looper.
	 */
	@Override
	public void start(Handler h) {
		//Create Dummy Handler
		new Handler()
		.post( new NullUpdaterNotifier(this) );
	}
	
	@Override
	public void setToken(String token)
	{
		suffix = token;
	}
	@Override
	public void setServiceList(ServiceInfoList storage) {
		this.storage = storage;
	}
	@Override
	public void setListener(UpdateListener listener){
		this.listener = listener;
	}
	@Override
	public boolean isRunning() {
		return false;
	}
	@Override
	public void cancel() {
	}
}
