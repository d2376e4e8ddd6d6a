/*
 * Wraps an Apache HttpResponse, reading its headers into a name-to-value map and its body into a
 * string in the constructor. Bodies whose Content-Type mentions xml, html or plain go through
 * RSSUtil.RSStoJson first. If that gives null, or for any other type, the raw body text is kept. A
 * body starting with "[" is wrapped under a "data" key. The Cache-Control max-age header supplies
 * a lifetime for getLifeLimitInLong.
 */
package com.quanovo.libv2.model;

import com.quanovo.libv2.util.RSSUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * レスポンスを自由に加工できるようにする歪んだクラス
 *
 */
public class HttpResponseModel {

	private static final String TAG = "HttpResponseModel";

	private String jsonString;

	private Header[] headers;
	private Map<String, String> headerValues;
	HttpResponse resoinse;
	private HttpEntity entity;
	
	public HttpResponseModel(HttpResponse obj) throws ClientProtocolException {
		try {
			resoinse = obj;

			//ヘッダーの抜き出し
			headers = resoinse.getAllHeaders();
			headerValues = new HashMap<String,String>();
			// Headers with the same name overwrite each other in the map, so only the last value
			// is kept.
			if(headers != null)
				for(Header header : headers)
					headerValues.put(header.getName(), header.getValue());
			entity = resoinse.getEntity();

			jsonString = null;
			// The lookup is case-sensitive, so a header named "content-type" does not match.
			String contentType = (String) headerValues.get("Content-Type");
			if( contentType != null && (
					contentType.indexOf("xml") >= 0 ||
					contentType.indexOf("html") >= 0 ||
					contentType.indexOf("plain") >= 0 ) ){
				jsonString = RSSUtil.RSStoJson(entity);
			}

			//jsonがnull = not RSS - とする
			if( jsonString == null ){
				// Reached when the RSS conversion was skipped or returned null.
				jsonString = EntityUtils.toString(entity);
			}
			
			if(jsonString != null && jsonString.startsWith("[")){
				// Example: body [1,2] becomes {"data":[1,2]}.
				jsonString = String.format("{\"data\":%s}", jsonString);
			}
		} catch (RuntimeException ex) {
			// IOExceptions become ClientProtocolException, the checked type the constructor
			// declares.
			throw new RuntimeException(ex);
		} catch (IOException ex) {
			throw new ClientProtocolException(ex);
		}
	}
	
	public String getJsonString() {
		return jsonString;
	}
	
	public void setJsonString(String jsonString) {
		this.jsonString = jsonString;
	}


	//ヘッダー情報のget set
	public Header[] getHeaders() {
		return headers;
	}


	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}


	public Map<String, String> getHeaderValues() {
		return headerValues;
	}


	public void setHeaderValues(Map<String, String> headerValues) {
		this.headerValues = headerValues;
	}


	/**
	 * 取得したヘッダーからヘッダーの値を返します<br>
	 * @param tag
	 * @return
	 */
	public String getHeaderValue(String tag){
		// Exact, case-sensitive name match, returning null when the header is absent.
		return (String) headerValues.get(tag);
	}


	/**
	 * Lifelimit[sec.]をmax-ageからとる Cache-Control:public, max-age=120 等のときに
	 * @return 無いときはnull
	 */
	public String getLifelimit() {
		String cacheControl = (String) headerValues.get("Cache-Control");
		if(cacheControl != null){
			// Example: "public, max-age=120" yields "public" and "max-age=120", and the second
			// splits into "max-age" and "120". Directives with no "=" or with more than one are
			// skipped.
			String[] tmps = cacheControl.split(",");
			for(String tmp : tmps){
				String[] tmp2 = tmp.trim().split("=");
				if(tmp2 != null && tmp2.length == 2){
					if("max-age".equals(tmp2[0])){
						return tmp2[1];
					}
				}
			}
		}
		return null;
	}
	
	public long getLifeLimitInLong(){
		if(getLifelimit() == null ){
			// Returns 0 without a max-age, whereas BaseCacheModel returns the current time in that
			// case.
			return 0;
		}else{
			long now = System.currentTimeMillis();
			// A non-numeric max-age throws NumberFormatException. Example: 120 gives now + 120000.
			long lifelimit = Long.valueOf(getLifelimit()) * 1000L;
			long endtimestamp = now + lifelimit;
			return endtimestamp;
		}
	}


}
