/*
 * Requests service information by HTTP POST and reports the outcome to a ServiceInfoListener. load
 * wraps one format and service ID pair in a list for send, which builds a URL-encoded JSON form
 * body and starts a ServiceInfoRequestTask. The task parses the response itself: it feeds each
 * service object into the shared ServiceInfoList and returns the top-level date text.
 * onResponseBody or onFailure then clears the pending request and tells the listener, and
 * setServiceList must be called before send.
 */
package jp.co.zaltelio.sst.serviceinfo;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.zaltelio.http.HttpException;
import jp.co.zaltelio.http.HttpTask;
import jp.co.zaltelio.http.ResultListener;
import jp.co.zaltelio.http.Task;

/**
 *
 * サービス情報の通信
 * Http実装
 *
 */
public class HttpServiceInfoLoader implements ResultListener, ServiceInfoLoader {
	/**
	 * コンストラクタ
	 */
	public HttpServiceInfoLoader() {
		this.token = null;
		this.sstId = 0;
	}

	Handler handler;
	/**
	 * This is the one pending request, and while it is non-null send stores the new handler but
	 * starts nothing.
	 */
	ServiceInfoRequestTask request;
	ServiceInfoLoader.ServiceInfoListener listener;
	ServiceInfoList serviceList;
	String token;
	long sstId;

	/**
	 * Each ServiceKey becomes {"formatId":f,"serviceId":s}. A null date becomes the epoch text, a
	 * null sstQuery becomes an empty string, and embedded becomes 1 or 0. The whole object is then
	 * URL-encoded after "json=".
	 */
	public static String buildRequestBody(ArrayList services, long sstId, String date, String osVersion, String sstQuery, boolean embedded) {
		JSONObject jsonRoot = new JSONObject();
		JSONArray servicesArray = new JSONArray();
		for (Iterator<ServiceKey> it = services.iterator(); it.hasNext();) {
			ServiceKey key = (ServiceKey)it.next();
			HashMap item = new HashMap();
			item.put("formatId", new Integer(key.getFormatId()));
			item.put("serviceId", new Integer(key.getServiceId()));
			JSONObject jsonItem = new JSONObject(item);
			servicesArray.put(jsonItem);
		}
		try {
			jsonRoot.put("serviceList", servicesArray);
			jsonRoot.put("sstId", sstId);
			jsonRoot.put("osVersion", osVersion);
			if (date != null) {
				jsonRoot.put("fromDate", date);
			}
			else {
				jsonRoot.put("fromDate", "1970-01-01 00:00:00");
			}
			jsonRoot.put("sstQuery", sstQuery != null ? sstQuery : "");
			jsonRoot.put("embedded", embedded ? 1 : 0);
		}
		catch (JSONException e) {
			throw new IllegalArgumentException("Json exception", e);
		}
		String body = "json=" + URLEncoder.encode(jsonRoot.toString());
		return body;
	}

	/**
	 * Any 2xx code counts, so 204 passes and 304 fails.
	 */
	static boolean isSuccessCode(int code) {
		return 200 <= code && code < 300;
	}

	/**
	 * リクエストをキャンセルする
	 */
	@Override
	public void cancel() {
		this.handler = null;
		if (this.request != null) {
			this.request.cancel();
			// Detaching the listener stops a late callback from the cancelled task from reaching
			// this loader.
			this.request.setListener(null);
			this.request = null;
		}
	}

	/**
	 * SSTIDを登録する
	 */
	@Override
	public void setSstId(long sstId) {
		this.sstId = sstId;
	}

	/**
	 * load インターフェースサービス情報をリクエストする
	 */
	@Override
	public void load(Handler handler, int formatId, int serviceId, String sstQuery, boolean embedded, String date) {
		ArrayList services = new ArrayList();
		services.add(new ServiceKey(formatId, serviceId));
		send(handler, services, sstQuery, embedded, date);
	}

	/**
	 * サービス情報のリクエストを送信する
	 * 
	 * @param handler
	 * @param services
	 * @param sstQuery
	 * @param embedded
	 * @param date
	 */
	public void send(Handler handler, ArrayList services, String sstQuery, boolean embedded, String date) {
		this.handler = handler;
		if (this.request == null) {
			this.request = new ServiceInfoRequestTask();
			this.request.setListener(this);
			try {
				this.request.getRequest().setHeader("Content-type", "application/x-www-form-urlencoded");
				// The list's user agent, which begins with the OS version, is sent in the osVersion
				// field. serviceList must be set before send.
				String userAgent = this.serviceList.getUserAgent();
				String body = buildRequestBody(services, this.sstId, date, userAgent, sstQuery, embedded);
				this.request.setEntity(new StringEntity(body));
				this.request.start(this.token);
			}
			catch (UnsupportedEncodingException e) {
				// An encoding failure is reported through a posted Runnable, so the listener hears
				// of it only after send returns.
				postError(new ServiceInfoLoader.ServiceInfoEncodeException("encode error", e));
			}
		}
	}

	@Override
	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 非同期通信の結果を返すメソッド
	 * 
	 * @see jp.co.zaltelio.http.ResultListener
	 */
	@Override
	public void onResult(Task task, int code, Object result) {
		// The result is what parseBody returned: the response date string, or null.
		onResponseBody(task, code, (String)result);
	}

	/**
	 * 非同期通信の結果を処理する
	 * 
	 * @param task
	 * @param code
	 * @param result
	 */
	public void onResponseBody(Task task, int code, String result) {
		// A result from a task that is no longer the pending one, such as a cancelled task, is
		// ignored.
		if (this.request != task)
		{
			return;
		}
		this.request.setListener(null);
		this.request = null;

		if (!isSuccessCode(code)) {
			if (this.listener != null) {
				this.listener.onError(this, new ServiceInfoLoader.ServiceInfoRequestException("return code is " + code));
			}
			return;
		}
		if (this.listener != null) {
			// A 2xx response yields null when the body is not a JSON object or has no date field,
			// and that is reported as a parse error.
			if (result != null) {
				this.listener.onResult(this, result);
			}
			else {
				this.listener.onError(this, new ServiceInfoLoader.ServiceInfoParseException("fail to parse"));
			}
		}
	}

	/**
	 * 非同期通信の失敗を通知するメソッド
	 * 
	 * @see jp.co.zaltelio.http.ResultListener
	 */
	@Override
	public void onFailure(Task task, HttpException e) {
		// The listener hears of every failure, including one from a task already replaced, before
		// the pending request is checked and cleared.
		if (this.listener != null) {
			this.listener.onError(this, new ServiceInfoLoader.ServiceInfoConnectException("fail to service info request", e));
		}
		if (this.request != task) {
			return;
		}
		this.request.setListener(null);
		this.request = null;
	}

	void postError(ServiceInfoLoader.ServiceInfoException error) {
		// new Handler() binds to the calling thread's Looper, so the error is delivered on that
		// thread, which must have a Looper.
		new Handler().post(new ErrorNotifier(this, error));
	}

	@Override
	public void setListener(ServiceInfoLoader.ServiceInfoListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void setServiceList(ServiceInfoList serviceList) {
		this.serviceList = serviceList;
	}

	class ServiceInfoRequestTask extends HttpTask
	{
		public ServiceInfoRequestTask() {
			super(new HttpPost());
		}

		@Override
		protected Object parseResponse(int code, HttpEntity body)
			throws IOException
		{
			return parseBody(code, body);
		}

		public void setEntity(HttpEntity body) {
			((HttpPost)getRequest()).setEntity(body);
		}

		/**
		 * Streams the body instead of building a tree. Each object in the items array goes to
		 * serviceList.parse, the text of the date field becomes the result, and other fields are
		 * stepped over. For {"items":[{...}],"date":"D"} it returns "D", and a non-2xx code
		 * returns null without reading the body.
		 */
		protected String parseBody(int code, HttpEntity body) throws IOException {
			if (!HttpServiceInfoLoader.isSuccessCode(code)) {
				return null;
			}
			InputStream stream = body.getContent();
			JsonParser jp = new JsonFactory().createJsonParser(stream);
			String result = null;
			if (jp.nextToken() != JsonToken.START_OBJECT) {
				return result;
			}
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String currentField = jp.getCurrentName();
				// Moves from the field name to its value before the field is examined.
				jp.nextToken();
				if ("items".equals(currentField)) {
					if (jp.getCurrentToken() == JsonToken.START_ARRAY) {
						while (jp.nextToken() != JsonToken.END_ARRAY) {
							if (jp.getCurrentToken() == JsonToken.START_OBJECT) {
								HttpServiceInfoLoader.this.serviceList.parse(jp);
							}
						}
					}
				}
				else if ("date".equals(currentField)) {
					result = jp.getText();
				}
			}
			return result;
		}
	}
}
