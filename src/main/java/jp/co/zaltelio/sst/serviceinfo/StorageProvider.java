/*
 * Chooses one ServiceInfoList from the storage type in SstConfig on the first call and caches it;
 * later calls return the same object whatever context they pass.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.content.Context;

import jp.lanlebex.config.SstConfig;

/**
 * Singleton ServiceInfoList Object.
 * 
 */
public class StorageProvider {
	static ServiceInfoList storage = null;
	
	public static synchronized ServiceInfoList getStorage(Context context )
	{
		if(storage==null){
			switch( SstConfig.getInstance().getStorageType() ){
			case TYPE_DEFAULT:
				storage = ServiceInfoDatabase.getInstance(context);
				break;
			case TYPE_STATIC:
				storage = StaticServiceInfoStorage.getInstance(context);
				// Any other type leaves storage null, so null is returned and the choice is tried
				// again on the next call.
				break;
			}
		}
		
		return storage;
	}
	
	
}
