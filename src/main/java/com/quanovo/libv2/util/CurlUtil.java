/*
 * Turns an HTTP request plus a separate header map into one curl command line piped into jq, and
 * writes it with Log.d under the tag CurlUtil_CURL; every Exception is caught inside.
 */
package com.quanovo.libv2.util;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * HttpUriRequestをcurlコマンド形式に変換してログに出力する
 */
public class CurlUtil {
	private static final String TAG = "CurlUtil";

	/**
	 * リクエストのヘッダ情報からcurlコマンド形式に変換して出力
	 * @param request リクエスト
	 * @param headers ヘッダ
	 * @param method メソッドを出力するかどうか
	 */
	public static void curl(HttpUriRequest request,
			HashMap<String, String> headers, boolean method) {
		try {

			String params = "";
			// Headers come from the map argument, not from the request, and appear in HashMap
			// iteration order, which is unspecified.
			if (headers != null && headers.size() > 0) {
				try {
					Iterator<String> it = headers.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						String value = headers.get(key);
						params += " -H \"" + key + " : " + value + "\"";
					}
				} catch (Exception e) {
					Log.d(TAG + "_CURL", "[Bearer] Output failed");
				}
			}

			// リクエストのメソッド(GET or POST)について
			String methodType = "";
			// Each part is built in its own try, so a failing part stays empty and the rest still
			// print; with method false or a null request no -X is emitted.
			if (request != null && method) {
				try {
					methodType = " -X " + request.getMethod();
				} catch (Exception e) {
					Log.d(TAG + "_CURL", "[Method] Output failed");
				}
			}

			// リクエストのURLとパラメータ
			String url = "";
			if (request != null) {
				try {
					url = " \"" + request.getURI().toASCIIString() + "\"";
				} catch (Exception e) {
					Log.d(TAG + "_CURL", "[URL] Output failed");
				}
			}

			// Parts appear as method, URL, headers, e.g. curl -X GET "<uri>" -H "Accept : json" |
			// jq .
			Log.d(TAG + "_CURL", "HTTP Curl : " + "curl" + methodType + url
					+ params + " | jq .");
		} catch (Exception e) {
			Log.d(TAG + "_CURL", "Curl Output failed");
		}
	}
}
