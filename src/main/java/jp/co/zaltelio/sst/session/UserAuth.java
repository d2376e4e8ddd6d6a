/*
 * Logs in with a single StringHttpTask started with the key from setKey. On a JSON reply holding
 * userId, it stores the id in the "sst" SharedPreferences and in memory. The request field both
 * limits it to one login at a time and separates the current reply from stale ones, and callback
 * is cleared after each reply. load and loadUserId restore a saved id, and logout removes it.
 * getInstance keeps one shared instance and the context from its first call.
 */
package jp.co.zaltelio.sst.session;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.zaltelio.http.HttpException;
import jp.co.zaltelio.http.ResultListener;
import jp.co.zaltelio.http.StringHttpTask;
import jp.co.zaltelio.http.Task;
import jp.co.zaltelio.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuth implements ResultListener, Session {
	StringHttpTask request;
	AuthCallback callback;
	Context context;
	String key = null;
	boolean loggedIn;
	long userId;
	static UserAuth instance;

	UserAuth(Context context) {
		this.context = context;
	}

	@Override
	public void load() {
		loadUserId();
	}

	public static UserAuth getInstance(Context context) {
		if(instance == null) {
			instance = new UserAuth(context);
		}
		return instance;
	}

	void saveUserId(long id) {
		SharedPreferences prefs = context.getSharedPreferences("sst", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("userid", id);
		// commit writes synchronously before the in-memory fields change.
		ed.commit();
		loggedIn = true;
		userId = id;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void onResult(Task task, int head, Object result) {
		String str = (String)result;
		onResponse(task, head, str);
	}

	public void onResponse(Task task, int head, String resp) {
		// Replies from a cancelled or replaced task stop here; clearing request afterwards lets
		// login start a new task.
		if(request != task) { return; }
		request.setListener(null);
		request = null;

		try {
			JSONObject json = new JSONObject(resp);
			// getLong throws JSONException when userId is missing or not numeric, which turns the
			// reply into a parse error.
			long id = json.getLong("userId");
			saveUserId(id);
			if(callback != null) {
				callback.onLoginSuccess(this);
			}
		} catch(JSONException e) {
			Logger.info(e.toString());
			if(callback != null) {
				callback.onLoginError(this, new ParseException2("Response parse error", e));
			}
		}

		callback = null;
	}

	@Override
	public void onFailure(Task task, HttpException e) {
		if(request != task) { return; }
		request.setListener(null);
		request = null;
		if(callback != null) {
			callback.onLoginError(this, new NetworkException("Network error", e));
		}
		callback = null;
	}

	@Override
	public void login(AuthCallback callback) {
		// While a request is pending, this call does nothing and the earlier callback stays
		// registered.
		if(request == null) {
			request = new StringHttpTask();
			request.setListener(this);
			request.start(key);
			this.callback = callback;
		}
	}

	@Override
	public long getUserId() {
		return userId;
	}

	@Override
	public boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public void cancel() {
		if(request != null) {
			request.cancel();
			request.setListener(null);
			request = null;
		}
	}

	@Override
	public void logout() {
		SharedPreferences prefs = context.getSharedPreferences("sst", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.remove("userid");
		ed.commit();
		loggedIn = false;
		userId = 0;
	}

	public void loadUserId() {
		SharedPreferences prefs = context.getSharedPreferences("sst", Context.MODE_PRIVATE);
		if(prefs.contains("userid")) {
			try {
				// A value of another type stored under userid throws ClassCastException; returning
				// then leaves loggedIn and userId as they were.
				userId = prefs.getLong("userid", 0);
			} catch(ClassCastException e) {
				return;
			}
			loggedIn = true;
		} else {
			loggedIn = false;
		}
	}
}
