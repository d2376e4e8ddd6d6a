/*
 * Refreshes the stored service list from the server at most once per GMT+9 calendar day, using one
 * HttpServiceInfoLoader at a time. setServiceList must be called before start or startWithHandler,
 * since both read the storage; start sends without any check, while startWithHandler first
 * compares dates. The loader reports back through onResult or onError, and both ignore any loader
 * except the current one. On success the local time and the server date are written to storage
 * before the listener is told.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.zaltelio.log.TimeSource;

public class DefaultServiceInfoUpdater implements
		ServiceInfoLoader.ServiceInfoListener,
		ServiceInfoRequest{

	ServiceInfoList storage;	
	UpdateListener listener;
	HttpServiceInfoLoader request;
	Handler handler;
	//ユーザーエージェント文字列に付加するサフィックス
	String suffix = null;
	long sstId = 0;
	long intervalMillis = DateUtils.HOUR_IN_MILLIS;
	
	@Override
	public void setSstId(long sstId) {
		this.sstId = sstId;
	}
	
	@Override
	public void start(Handler h) {
		handler = h;
		this.startRequest();
	}
	@Override
	public void setToken(String token)
	{
		suffix = token;
	}
	@Override
	public void onResult(ServiceInfoLoader loader, String serverDate) {
		if(request != loader)
		{
			return;
		}
		// Clearing request lets a later startRequest build a new loader, since startRequest sends
		// nothing while one is pending.
		request.setListener(null);
		request = null;
		//要求成功
		//date, serverDateを保存
		Date date = TimeSource.now();
		storage.setDate(date, serverDate);
		
		if(listener != null)
		{
			listener.onUpdated(this);
		}
	}

	@Override
	public void onError(ServiceInfoLoader loader,
			ServiceInfoLoader.ServiceInfoException exception) {
		if(request != loader)
		{
			return;
		}
		request.setListener(null);
		request = null;
		if(listener != null)
		{
			listener.onUpdateError(this, exception);
		}
	}
	
	@Override
	public void setListener(UpdateListener listener){
		this.listener = listener;
	}
	@Override
	public void setServiceList(ServiceInfoList storage) {
		this.storage = storage;
	}
	
	@Override
	public boolean isRunning() {
		return startWithHandler(new Handler());
	}
	@Override
	public void cancel() {
		handler = null;
		if(request != null)
		{
			request.cancel();
			request.setListener(null);
			request = null;
		}
	}
	public boolean startWithHandler(Handler handler) {
		
		this.handler = handler;
		//日付チェックを行う
		//更新が必要な場合のみ要求を開始する
		if(isUpdateNeeded())
		{
			startRequest();
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * True when no date is recorded, when the stored time is later than now, or when the two fall
	 * on different GMT+9 days; for example, stored 23:50 and now 00:10 the next day gives true.
	 */
	boolean isUpdateNeeded(){
		Calendar now = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT+9:00"));
		Calendar d = GregorianCalendar.getInstance(TimeZone.getTimeZone("GMT+9:00"));
		if( storage.getDate() == null )
		{
			return true;
		}
		else
		{
			//更新日の記録があるとき
			//更新処理済みのDateをセットする
			now.setTime(TimeSource.now());
			d.setTime(storage.getDate());
		}
		//同日かどうかをチェック
		return now.get(Calendar.YEAR) != d.get(Calendar.YEAR) 
			|| now.get(Calendar.MONTH)!= d.get(Calendar.MONTH) 
			|| now.get(Calendar.DAY_OF_MONTH) != d.get(Calendar.DAY_OF_MONTH)
			|| now.getTimeInMillis() < d.getTimeInMillis();
	}
	
	void startRequest(){
		//0. リストを取得
		if(request == null){
			
			ArrayList list = storage.getServices();
			request = new HttpServiceInfoLoader();
			request.setListener(this);
			if(suffix != null)
			{
				request.setToken(suffix);
			}
			request.setServiceList(storage);
			request.setSstId(sstId);
			request.send(handler, list, null,true,storage.getServerDate());
		}
	}
}
