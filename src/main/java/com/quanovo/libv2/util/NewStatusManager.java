/*
 * Tracks which item ids should show a NEW mark, using two SharedPreferences files that map id to
 * the item's timestamp in milliseconds: one for ids still new and one with a consumed_ prefix for
 * ids already seen. An id is registered only if neither file has it, and consume moves it to the
 * consumed file. checkLifeTime prunes the new file by the given lifetime and the consumed file
 * after 60 days. Multi-step edits of both files hold the lock on mPref.
 */
package com.quanovo.libv2.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanovo.libv2.model.NewIconShowable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewStatusManager {

	private final static String TAG = "NewStatusManager";
	
	private final long mLifeTime;
	
	private final String mPrefName;
	private final SharedPreferences mPref;
	
	private final static String CONSUMED_PREFIX = "consumed_";
	private final String mConsumedPrefName;
	private final SharedPreferences mConsumedPref;
	/**
	 * The long literal keeps 1000*60*60*24*60 = 5,184,000,000 from overflowing int.
	 */
	private final static long CONSUMED_LIFE_LIMIT = 1000l * 60 * 60 * 24 * 60; // 60 days
	
	public NewStatusManager(Context context, String prefName, long lifetime) {
		this.mLifeTime = lifetime;
		mPrefName = prefName;
		mPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		mConsumedPrefName = CONSUMED_PREFIX + prefName;
		mConsumedPref = context.getSharedPreferences(mConsumedPrefName, Context.MODE_PRIVATE);
		checkLifeTime();
	}
	
	public void registAll(ArrayList<NewIconShowable> newStatusManageModel) {
		synchronized(mPref) {
			SharedPreferences.Editor editor = mPref.edit();
			for (Iterator iterator = newStatusManageModel.iterator(); iterator.hasNext();) {
				NewIconShowable model = (NewIconShowable) iterator.next();
				String id = model.getId();
				
				Log.d(TAG, mPrefName + " check id: " + id);
				// Checking the consumed file too means an id already seen is not made new again
				// until its consumed entry expires.
				if (!mConsumedPref.contains(id) && !mPref.contains(id)) {
					Date createdAt = model.getPublicAtOrCreatedAtInDate();
					if (createdAt == null) {
						Log.d(TAG, "irigal data: " + model.toVerboseString());
						continue;
					}
					Log.d(TAG, mPrefName + " ConsumedPref and Pref do not contain this id, regist it. id: " + id + ", date: " + createdAt.toLocaleString());
					long time = createdAt.getTime();
					editor.putLong(id, time);
				}
			}
			editor.commit();
		}
		// Pruning after the commit drops items registered here whose date is already older than
		// the lifetime.
		checkLifeTime();
	}

	public void regist(String id, Date date) {
		if (mConsumedPref.contains(id)) {
			return;
		} else if (mPref.contains(id)) {
			return;
		}
		
		synchronized(mPref) {
			SharedPreferences.Editor editor = mPref.edit();
			long time = date.getTime();
			editor.putLong(id, time);
			editor.commit();
		}
	}
	
	public void consume(String id) {
		// Ids not currently new, including expired ones, are not recorded as consumed, so
		// registAll may register them again.
		if (mPref.contains(id)) {
			synchronized(mPref) {
				Log.d(TAG, "consume new status, id: " + id);
				// The stored item time is carried over, so the 60-day limit for consumed ids
				// counts from the item's date, not from when it was consumed.
				long limit = mPref.getLong(id, 0);
				SharedPreferences.Editor editor = mPref.edit();
				editor.remove(id);
				editor.commit();
				SharedPreferences.Editor consumedEditor = mConsumedPref.edit();
				consumedEditor.putLong(id, limit);
				consumedEditor.commit();
			}
		}
	}
	
	/**
	 * 期限内のNEWステータスの数
	 * @return NEWステータスの数
	 */
	public int count() {
		checkLifeTime();
		Map<String, ?> all = mPref.getAll();

		return all.size();
	}
	
	public boolean isNew(String id) {
		Map<String, ?> all = mPref.getAll();
		Set<String> intSet = all.keySet();
		for (int i = 0; i < intSet.size(); i++) {
			String key = (String)intSet.toArray(new String[]{})[i];
			Object value = all.get(key);
			Log.d(TAG, key + " => " + value);
		}

		Log.d(TAG, "has id: " + id + " is " + mPref.contains(id));
		// No pruning happens here, so an id past its lifetime still reads as new until
		// checkLifeTime next runs.
		return mPref.contains(id);
	}
	
	public void clear() {
		synchronized (mPref) {
			SharedPreferences.Editor prefEditor = mPref.edit();
			prefEditor.clear();
			prefEditor.commit();
			
			SharedPreferences.Editor consumedEditor = mConsumedPref.edit();
			consumedEditor.clear();
			consumedEditor.commit();
		}
	}
	
	/**
	 * Only the new file is emptied, so unlike clear the ids are not marked consumed and a later
	 * registAll can add them again.
	 */
	public void forgetCurrentNewIcon() {
		synchronized (mPref) {
			SharedPreferences.Editor editor = mPref.edit();
			Map<String, ?> all = mPref.getAll();
			Set<String> keySet = all.keySet();
			for (String key : keySet) {
				editor.remove(key);
			}
			editor.commit();
		}
	}
	
	public void checkLifeTime() {
		synchronized (mPref) {
			{
				Iterator<String> idlist = mPref.getAll().keySet().iterator();
				// Example: lifetime 100,000 ms at now = 1,000,000 gives limit 900,000; an id
				// stored at 850,000 is removed, one at 950,000 is kept.
				long limit = System.currentTimeMillis() - mLifeTime;
				SharedPreferences.Editor editor = mPref.edit();
				while (idlist.hasNext()) {
					String id = idlist.next();
					long date = mPref.getLong(id, 0);
					if (limit > date) {
						editor.remove(id);
					}
				}
				editor.commit();
			}
			
			{
				Iterator<String> consumedIdlist = mConsumedPref.getAll().keySet().iterator();
				long consumedLimit = System.currentTimeMillis() - CONSUMED_LIFE_LIMIT;
				SharedPreferences.Editor consumedEditor = mConsumedPref.edit();
				while (consumedIdlist.hasNext()) {
					String id = consumedIdlist.next();
					long date = mConsumedPref.getLong(id, 0);
					if (consumedLimit > date) {
						consumedEditor.remove(id);
					}
				}
				consumedEditor.commit();
			}
		}
	}
	
	public void verbose() {
		for (String id : mPref.getAll().keySet()) {
			Log.d(TAG, mPrefName + " id: " + id + ", limit: " + mPref.getLong(id, 0));
		}
		for (String id : mConsumedPref.getAll().keySet()) {
			Log.d(TAG, mConsumedPrefName + " id: " + id + ", limit: " + mConsumedPref.getLong(id, 0));
		}
	}
}
