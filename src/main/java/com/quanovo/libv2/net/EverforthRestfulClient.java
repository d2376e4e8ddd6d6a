/*
 * Wraps RestfulClient for one service, attaching an OAuth Authorization header built from the
 * state kept by EverforthOAuth20StatusManager. Each request method creates a new RestfulClient per
 * call. It adds "<token_type> <access_token>" only when a non-empty access token is stored, and
 * turns on verbose mode from Log.isDebugMode. The token, login, logout and unregister methods post
 * through the same post method. The token and login methods decode the reply into
 * OAuthResponseModel, copy it into the shared OAuthStatusHolder and save it back. Fetching or
 * refreshing a token happens only in getAccessTokenByOAuthIfCanNotUseIt; the request methods never
 * do it themselves.
 */
package com.quanovo.libv2.net;

import android.content.Context;

import com.quanovo.libv2.model.BaseCacheModel;
import com.quanovo.libv2.model.HttpResponseModel;
import com.quanovo.libv2.model.OAuthResponseModel;
import com.quanovo.libv2.setting.EverforthOAuth20StatusManager;
import com.quanovo.libv2.util.Log;

import java.io.IOException;
import java.util.HashMap;

import net.arnx.jsonic.JSON;

import org.apache.http.client.ClientProtocolException;

/**
 * 
 * サービスの独自実装が必要な NW 通信Wrapper
 * 
 * OAuthのトークン発行とか、
 * 特定レスポンスの状態を読み取って処理するとか
 *
 */
public class EverforthRestfulClient {
	
	private static final String TAG = "EverforthRestfulClient";
	
	private final EverforthOAuth20StatusManager mOAuth;
	private static EverforthRestfulClient sInstance;
	
	/**
	 * Lazily creates one instance; the Context of the first call is the one kept.
	 */
	public static EverforthRestfulClient getInstance(Context context) {
		
		if(sInstance == null) {
			sInstance = new EverforthRestfulClient(context);
		}
		return sInstance;
	}	
	
	private EverforthRestfulClient(Context context) {
		mOAuth = EverforthOAuth20StatusManager.getInstance(context);
	}

	
	/*===============================================================================
	 * 
	 * レスポンスBodyが必要なAccess系
	 * 
	 *===============================================================================*/
	
	public String get(String url) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			// The header value is the stored token type, a space and the access token, for example
			// "Bearer abc123" when token_type is Bearer and access_token is abc123.
			placeholder.put("Authorization", getTokenType() + " " + getAccessToken());
			client = new RestfulClient("", "", placeholder);
		} else {
			client = new RestfulClient();
		}
		client.setVerboseMode(Log.isDebugMode);
		return client.get(url, null);
	}
	
	public HttpResponseModel getResponse(String url) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("Authorization", getTokenType() + " " + getAccessToken());
			client = new RestfulClient("", "", placeholder);
		} else {
			client = new RestfulClient();
		}
		Log.d(TAG, "Authorization: " + getTokenType());
		client.setVerboseMode(Log.isDebugMode);

		// Returns RestfulClient's response model instead of only a body string.
		return client.getResponse(url, null);
	}
	
	public HttpResponseModel getResponseNonToken(String url) throws ClientProtocolException, IOException {

		// Never sends an Authorization header; the log line only reports the stored token type.
		RestfulClient client = new RestfulClient();
		Log.d(TAG, "Authorization: " + getTokenType());
		client.setVerboseMode(Log.isDebugMode);

		return client.getResponse(url, null);
	}
	
	public String post(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("Authorization", getTokenType() + " " + getAccessToken());
			client = new RestfulClient("", "", placeholder);
		} else {
			client = new RestfulClient();
		}
		client.setVerboseMode(Log.isDebugMode);
		return client.post(url, params);
	}
	
	public String postLTSV(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("Authorization", getTokenType() + " " + getAccessToken());
			// Content-Type text/plain is set only together with the token; without a token the
			// default client is used with no extra headers.
			placeholder.put("Content-Type", "text/plain");
			client = new RestfulClient("", "", placeholder);
		} else {
			client = new RestfulClient();
		}
		client.setVerboseMode(Log.isDebugMode);
		return client.postLTSV(url, params);
	}
	
	public String postLog(String url, HashMap<String, String> placeholder) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> header = new HashMap<String, String>();
			header.put("Authorization", getTokenType() + " " + getAccessToken());
			header.put("Content-Type", "text/plain");
			client = new RestfulClient("", "", header);
		} else {
			client = new RestfulClient();
		}
		client.setVerboseMode(Log.isDebugMode);
		// The payload must be under the key logPayload; if it is absent, payload.length() below
		// throws NullPointerException.
		String payload = placeholder.get("logPayload");

		Log.d("EverforthSendLog", "EverforthRestfulClient received log payload - length " + payload.length());
		
		return client.postLog(url, payload);
	}
	
	public String put(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		
		RestfulClient client;
		if(hasAccessToken()) {
			HashMap<String, String> placeholder = new HashMap<String, String>();
			placeholder.put("Authorization", getTokenType() + " " + getAccessToken());
			client = new RestfulClient("", "", placeholder);
		} else {
			client = new RestfulClient();
		}
		client.setVerboseMode(Log.isDebugMode);
		return client.put(url, params);
	}
	
	
	
	/*===============================================================================
	 * 
	 * Access Tokenの解析、申請、再申請系
	 * 
	 *===============================================================================*/
	
	private boolean hasAccessToken() {
		
		// Only the empty string counts as having no token; the value is read fresh from the
		// manager on each call.
		return !"".equals(mOAuth.get().access_token);
	}
	
	private boolean isExpiredAccessToken() {
		
		return mOAuth.get().isExpiredAccessToken();
	}
	
	/**
	 * Synchronized so that concurrent callers go through this check one at a time. Returns true
	 * when a request was made: with no token a new one is requested, with an expired token a
	 * refresh is done, otherwise it returns false without network access. Exceptions from either
	 * request propagate.
	 */
	public synchronized boolean getAccessTokenByOAuthIfCanNotUseIt(String clientNewTokenUrl, String refreshAccessTokenUrl, 
																	String password, String tag) throws ClientProtocolException, IOException {
		
		if(!hasAccessToken()) {
			
			getNewAccessToken(clientNewTokenUrl, password, tag);
			return true;
		} 
		if(isExpiredAccessToken()) {
			
			refreshAccessToken(refreshAccessTokenUrl, password, tag);
			return true;
		}
		return false;										
	}
	
	public void getNewAccessToken(String clientAuthUrl, String password, String tag) throws ClientProtocolException, IOException {
		
		Log.d("EverforthRestfulClient", "getNewAccessToken()");
		
		HashMap<String, String> placeholder = new HashMap<String, String>();
		OAuthStatusHolder status = mOAuth.get();
		// The password argument is sent as client_id and tag as client_secret, along with the
		// device uuid from the stored state.
		placeholder.put("client_id", password);
		placeholder.put("client_secret", tag);
		placeholder.put("uuid", status.uuid);
		placeholder.put("ostype", "android");
		
		// Goes through post(), so if any token is already stored it is sent in the Authorization
		// header as well.
		String repo = post(clientAuthUrl, placeholder);
		
		OAuthResponseModel model = JSON.decode(repo, OAuthResponseModel.class);
		model.updateOAuthStatusHolder(status);
		// Set after updateOAuthStatusHolder, so this value wins over anything copied from the
		// response; the updated holder is then saved.
		status.auth_status = "pref_auth_status_uuid";
		mOAuth.set(status);
	}
	
	/**
	 * Exchanges the stored refresh token for a new token and stores it; auth_status is kept.
	 */
	public void refreshAccessToken(String refreshAccessUrl, String password, String tag) throws ClientProtocolException, IOException {
		
		Log.d("EverforthRestfulClient", "refreshAccessToken()");
		
		HashMap<String, String> placeholder = new HashMap<String, String>();
		OAuthStatusHolder status = mOAuth.get();
		placeholder.put("client_id", password);
		placeholder.put("client_secret", tag);
		placeholder.put("uuid", status.uuid);
		// Unlike getNewAccessToken, this also sends the stored access and refresh tokens.
		placeholder.put("access_token", status.access_token);
		placeholder.put("refresh_token", status.refresh_token);
		placeholder.put("ostype", "android");

		String repo = post(refreshAccessUrl, placeholder);
		OAuthResponseModel model = JSON.decode(repo, OAuthResponseModel.class);
		model.updateOAuthStatusHolder(status);
		mOAuth.set(status);
	}
	
	
	/*===============================================================================
	 * 
	 * 外部サービスのデータを使うなら必要な AuthUser系
	 * 
	 *===============================================================================*/
	
	public OAuthResponseModel login(String url, String clientId, String clientSecret, 
									HashMap<String, String> params) throws ClientProtocolException, IOException {
		
		OAuthStatusHolder status = mOAuth.get();
		// Writes grant_type, the client credentials and uuid into the caller's map, so the
		// caller's params change and any keys of the same name they passed are replaced.
		params.put("grant_type", "password");
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("uuid", status.uuid);
		
		String repo = post(url, params);
		Log.d(TAG, "Login success");
		OAuthResponseModel model = JSON.decode(repo, OAuthResponseModel.class);
		// Unlike logout, there is no success check: the state is updated from any decodable reply,
		// then auth_status is set and saved.
		model.updateOAuthStatusHolder(status);
		status.auth_status = "pref_auth_status_logined";
		mOAuth.set(status);
		return model;
	}
	
	public BaseCacheModel logout(String logoutUrl, String clientId, String clientSecret) throws ClientProtocolException, IOException {
		
		HashMap<String, String> params = new HashMap<String, String>();
		OAuthStatusHolder status = mOAuth.get();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("uuid", status.uuid);
		
		String repo = post(logoutUrl, params);
		Log.d(TAG, "Login success: " + repo);
		BaseCacheModel model = JSON.decode(repo, BaseCacheModel.class);
		
		// Stored OAuth state is reset only when the server reports success; on failure the tokens
		// stay and the model is still returned.
		if(model.isSuccess()) {
			mOAuth.reset();
		}
		return model;
	}
	
	public BaseCacheModel unregister(String unregisterUrl, String clientId, String clientSecret) throws ClientProtocolException, IOException {
		
		HashMap<String, String> params = new HashMap<String, String>();
		OAuthStatusHolder status = mOAuth.get();
		params.put("client_id", clientId);
		params.put("client_secret", clientSecret);
		params.put("uuid", status.uuid);
		
		String repo = post(unregisterUrl, params);
		Log.d(TAG, "Login success: " + repo);
		BaseCacheModel model = JSON.decode(repo, BaseCacheModel.class);
		// Same reset rule as logout.
		if(model.isSuccess()) {
			mOAuth.reset();
		}
		return model;
	}
	
	
	/*===============================================================================
	 * 
	 * Util系
	 * 
	 *===============================================================================*/
	
	private String getAccessToken() {
		
		return mOAuth.get().access_token;
	}
	
	private String getTokenType() {
		
		return mOAuth.get().token_type;
	}
}
