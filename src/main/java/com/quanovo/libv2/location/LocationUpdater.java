/*
 * Starts GPS and network location updates and records when each provider has delivered a fix,
 * optionally showing the latest coordinates in a TextView. onResumeForBackground calls onResume
 * and then runs an AsyncTask that polls every 3 seconds. It stops when both enabled providers have
 * reported, when the task is cancelled, or after about 30 seconds, and it then calls onPause. The
 * listeners and the task share mGPSupdate and mNTWupdate, which onResume resets. getLocation
 * chooses between the two last known fixes.
 */
package com.quanovo.libv2.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 位置情報の更新を楽に実装するクラス
 * 基本的な使い方はonCreateで初期化、onResumeでonResumeForBackground()を経由する
 *
 */
public class LocationUpdater {

	private static final String TAG = "LocationUpdater";

	/**
	 * Polling budget in milliseconds. Elapsed time is checked before each 3-second sleep, so the
	 * loop can run a little past this value.
	 */
	private final long MAX_TIME = 30000;//ミリ秒
	
	private boolean mCancel;
	/**
	 * Set by mGPSListener on its first non-null fix after onResume clears it, and read by the
	 * polling task.
	 */
	private boolean mGPSupdate;
	private boolean mNTWupdate;
	private final LocationManager mLM;
	private AsyncTask<Void,Void,Void> mBackground;
	/**
	 * Ignores null locations and writes to the text view only when one was passed to the
	 * constructor.
	 */
	private final LocationListener mGPSListener  = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	if(location != null){
	    		mGPSupdate = true;
	    		String s = "緯度:" + location.getLatitude() + " " +
						"経度:" + location.getLongitude() + " " +
						"精度:" + location.getAccuracy();
				if (mTextView != null) mTextView.setText(s);
	    	}
	    }
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private final LocationListener mNTWListener  = new LocationListener() {
	    public void onLocationChanged(Location location) {
	    	if(location != null){
	    		mNTWupdate = true;
	    		String s = "緯度:" + location.getLatitude() + " " +
						"経度:" + location.getLongitude() + " " +
						"精度:" + location.getAccuracy();
				if (mTextView != null) mTextView.setText(s);
	    	}
	    }
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	/**
	 * Optional display for the latest fix from either provider. It is null with the one-argument
	 * constructor, and the listeners then skip it.
	 */
	private final TextView mTextView;
	
    public LocationUpdater(Activity activity){
    	mLM = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    	mTextView = null;
    }
    
    public LocationUpdater(Activity activity, TextView textView){
    	mLM = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    	mTextView = textView;
    }

    /**
     * GPSService が有効かどうかをチェックする<br>
     * このメソッドではGPSが発動中かどうかは考慮されない
     * @return
     */
	public boolean checkGPSService() {
        // Reports only whether the provider is enabled in settings.
        return mLM.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

	//位置情報が取れるか MAX_TIME が過ぎるまで待ってから更新を止める
	public void onResumeForBackground(){
		// The listeners must be registered and the flags reset before the task starts polling
		// them.
		onResume();
		mBackground = new AsyncTask<Void,Void,Void>(){

			long time;
			boolean gpsFlg;
			boolean ntwFlg;
			@Override
			protected void onPreExecute(){
				super.onPreExecute();
				time = System.currentTimeMillis();
				gpsFlg = false;
				ntwFlg = false;
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				// Ends when both flags are set, the task is cancelled, or time runs out. A
				// disabled provider counts as done at once, so with both providers disabled the
				// loop exits after one pass and one sleep.
				while(!(gpsFlg && ntwFlg) && !isCancelled()
						&& MAX_TIME >= System.currentTimeMillis() - time){
					if (mLM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						// Needs both a fix seen by the listener since onResume and a non-null last
						// known location.
						if(mGPSupdate && mLM.getLastKnownLocation(LocationManager.GPS_PROVIDER)!=null){
							gpsFlg = true;
						}
					}else{
						gpsFlg = true;
					}
					if (mLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						if(mNTWupdate && mLM.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)!=null){
							ntwFlg = true;
						}
					}else{
						ntwFlg = true;
					}
					try {
						// An interrupt, such as from cancel(true), is printed, and the loop
						// condition then sees isCancelled and ends.
						Thread.sleep( 3000L );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void v){
				super.onPostExecute(v);
				// When not cancelled, the task stops the listeners itself through onPause.
				if( !isCancelled() ){
					onPause();
				}
			}
			
		};
		mBackground.execute();
	}
	
	public void onResume(){
		// Cleared so the polling task waits for fresh fixes rather than ones delivered before this
		// resume.
		mGPSupdate = false;
		mNTWupdate = false;
		if (mLM.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			// Updates at most every 3000 ms and every 1 metre of movement. Disabled providers are
			// not registered.
			mLM.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					3000, 1, mGPSListener);
		}
		if (mLM.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLM.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					3000, 1, mNTWListener);
		}
	}
	
	/**
	 * Returns the GPS fix unless the network fix is more than 3 minutes newer. Example: network at
	 * GPS time plus 2 minutes returns GPS, and plus 4 minutes returns network. If one fix is null
	 * the other is returned, which may also be null.
	 */
	public Location getLocation(){
		Location location2 = mLM.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location location3 = mLM.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		
		if(location2 == null) return location3;
		if(location3 == null) return location2;
		
		// 1000 * 60 * 3 = 180000 ms.
		if(location2.getTime() + 1000 * 60 * 3 > location3.getTime()){
			return location2;
		}else{
			return location3;
		}
	}
	
	public void onPause(){
		// Cancels any polling task before unregistering both listeners.
		if(mBackground!=null) mBackground.cancel(true);
		if(mLM!=null){
			if(mGPSListener!=null)mLM.removeUpdates(mGPSListener);
			if(mNTWListener!=null)mLM.removeUpdates(mNTWListener);
		}
	}
}
