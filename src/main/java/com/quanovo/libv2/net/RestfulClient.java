/*
 * Sends GET, POST and PUT requests through Apache HttpClient. The reply comes back as a UTF-8
 * string, as a stream handed to a listener, or as an HttpResponseModel. Each public method builds
 * its request: a query string through withQuery, a form body through withForm, or a text body. It
 * then passes the request to execute, which adds the stored headers, logs a curl command in
 * verbose mode, and runs the request on a new DefaultHttpClient. checkStatus turns any non-2xx
 * status into an exception before the body is read. The only shared state is the header map, fixed
 * at construction, and the verbose flag.
 */
package com.quanovo.libv2.net;

import android.util.Base64;

import com.quanovo.libv2.model.HttpResponseModel;
import com.quanovo.libv2.util.CurlUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP の素の通信クラス (Apache HttpClient)
 *
 * A reply outside 2xx throws HttpResponseException whose message holds the URL and, after
 * "body: ", the reply body; callers read the status code and that body from it.
 */
public class RestfulClient {

	/**
	 * Used for both the connect timeout and the socket read timeout. A request can wait up to 30 s
	 * to connect and then up to 30 s between arriving packets.
	 */
	private static final int TIMEOUT_MSEC = 30 * 1000;

	/**
	 * A copy of the caller's headers, plus Authorization when credentials were given. Only the
	 * constructor writes it, and execute reads it for every request.
	 */
	private final HashMap<String, String> mHeaders;
	private boolean mVerbose;

	public RestfulClient() {
		// Empty user and password, so no Authorization header is added.
		this("", "", new HashMap<String, String>());
	}

	/**
	 * Empty user and password send no Basic authorization; every entry of headers is sent as a
	 * request header.
	 */
	public RestfulClient(String user, String password, HashMap<String, String> headers) {
		// Copied so that adding Authorization leaves the caller's map untouched, and later changes
		// to that map do not reach requests. A null headers map makes the HashMap constructor
		// throw NullPointerException.
		mHeaders = new HashMap<String, String>(headers);
		// One non-empty value is enough: user "" with password "p" sends the credentials ":p".
		if (!"".equals(user) || !"".equals(password)) {
			// NO_WRAP keeps the Base64 text on one line inside the header value. For example,
			// "u:p" encodes to "dTpw", which gives "Basic dTpw".
			String basic = Base64.encodeToString((user + ":" + password).getBytes(), Base64.NO_WRAP);
			// put overwrites any Authorization entry that came in headers, so the Basic
			// credentials win.
			mHeaders.put("Authorization", "Basic " + basic);
		}
	}

	/**
	 * On, every request is also written to the log as a curl command.
	 */
	public void setVerboseMode(boolean verbose) {
		mVerbose = verbose;
	}

	/**
	 * body() checks the status before reading, so a non-2xx reply throws instead of returning its
	 * text.
	 */
	public String get(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		return body(execute(new HttpGet(withQuery(url, params))), url);
	}

	/**
	 * Hands the reply body to the listener as a stream, on the calling thread.
	 */
	public void get(String url, HashMap<String, String> params, OnAccessListener listener) throws ClientProtocolException, IOException {
		HttpResponse response = execute(new HttpGet(withQuery(url, params)));
		// The status is checked before the entity is opened, so the listener only ever sees a 2xx
		// body.
		checkStatus(response, url);
		InputStream in = response.getEntity().getContent();
		try {
			listener.onAccess(new BufferedInputStream(in), url);
		} finally {
			// The stream is closed here even if the listener throws. The listener must finish
			// reading before it returns.
			in.close();
		}
	}

	public HttpResponseModel getResponse(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		HttpResponse response = execute(new HttpGet(withQuery(url, params)));
		checkStatus(response, url);
		return new HttpResponseModel(response);
	}

	/**
	 * Sends the parameters as a UTF-8 form body. Null parameters send an empty form.
	 */
	public String post(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		return body(execute(withForm(new HttpPost(url), params)), url);
	}

	public String put(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		return body(execute(withForm(new HttpPut(url), params)), url);
	}

	/**
	 * Sends the parameters as one LTSV line (key:value pairs joined by tabs) in a text body.
	 */
	public String postLTSV(String url, HashMap<String, String> params) throws ClientProtocolException, IOException {
		// Key order follows HashMap iteration and is unspecified. For example, {a=1, b=2} may give
		// "a:1\tb:2" or "b:2\ta:1". Null parameters send an empty body.
		StringBuilder ltsv = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (ltsv.length() > 0) ltsv.append('\t');
				ltsv.append(entry.getKey()).append(':').append(entry.getValue());
			}
		}
		return postLog(url, ltsv.toString());
	}

	/**
	 * Sends the payload as it is, as a text/plain body.
	 */
	public String postLog(String url, String payload) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(payload, HTTP.UTF_8);
		// Replaces the content type set by the StringEntity constructor, so the charset is stated
		// in the header.
		entity.setContentType("text/plain; charset=UTF-8");
		post.setEntity(entity);
		return body(execute(post), url);
	}

	private HttpResponse execute(HttpUriRequest request) throws ClientProtocolException, IOException {
		// setHeader replaces any header of the same name already on the request.
		for (Map.Entry<String, String> header : mHeaders.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		if (mVerbose) {
			// Logged before sending, so the command appears even when the request then fails.
			CurlUtil.curl(request, mHeaders, true);
		}
		// A new client per request: no connection or cookie store is shared between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_MSEC);
		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MSEC);
		// Network errors and timeouts propagate to the caller as IOException.
		return client.execute(request);
	}

	private String body(HttpResponse response, String url) throws IOException {
		checkStatus(response, url);
		HttpEntity entity = response.getEntity();
		// A reply without an entity, such as a 204, gives "".
		return entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
	}

	private void checkStatus(HttpResponse response, String url) throws IOException {
		int status = response.getStatusLine().getStatusCode();
		// Any status outside 200 to 299, for example 404 or 500, throws.
		if (status < 200 || status >= 300) {
			HttpEntity entity = response.getEntity();
			// Reading the error body consumes the entity before the exception leaves this method.
			String body = entity == null ? "" : EntityUtils.toString(entity, HTTP.UTF_8);
			throw new HttpResponseException(status, "HTTP " + status + " " + url + " body: " + body);
		}
	}

	private static HttpUriRequest withForm(HttpEntityEnclosingRequestBase request, HashMap<String, String> params)
			throws IOException {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// Values are percent-encoded in UTF-8; for example, "a b" is sent as "a+b".
		request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return request;
	}

	private static String withQuery(String url, HashMap<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		android.net.Uri.Builder builder = android.net.Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.build().toString();
	}

	/**
	 * Receives the reply body of get(url, params, listener).
	 */
	public interface OnAccessListener {
		/**
		 * The stream is only valid during this call, because the caller closes it afterwards.
		 */
		void onAccess(BufferedInputStream bis, String url);
	}
}
