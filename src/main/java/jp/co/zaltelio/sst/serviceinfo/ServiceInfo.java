/*
 * Holds one service's settings as read from the service-information JSON, and decides whether that
 * service is live now. parse fills a fresh instance field by field from a Jackson parser
 * positioned on an object. Integer flags become booleans, and dates are read from UTC text. Fields
 * the JSON omits keep the private constructor's defaults. isActive combines the active and valid
 * flags with the start and end dates, checked against TimeSource.
 */
package jp.co.zaltelio.sst.serviceinfo;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import jp.co.zaltelio.log.Logger;
import jp.co.zaltelio.log.TimeSource;

/**
 * サービス情報を保持するクラス
 * 
 *
 */
public class ServiceInfo implements Serializable {
	/**
	 * デフォルトconstructor
	 */
	private ServiceInfo() {
		// Used only by parse, and every flag starts true, so an object with no confirmDialog field
		// still reports confirmDialog as true.
		formatId = 0;
		serviceId = 0;
		webToQuery = true;
		confirmDialog = true;
		embedded = true;
		active = true;
		valid = true;
		alwaysGetInfo = true;
	}

	/**
	 * Takes every field directly, so, unlike parse, no field falls back to a default.
	 */
	public ServiceInfo(int formatId, int serviceId, String serviceName, String appPackage, String appClass, String contentProviderUri,
		String storeUrl, int serviceMode, String webToUrl, boolean webToQuery, Date startDate, Date endDate, Date createDate, Date modifyDate,
		String serviceServerUrl, boolean confirmDialog, boolean embedded, boolean active, boolean valid, boolean alwaysGetInfo) {
		this.formatId = formatId;
		this.serviceId = serviceId;
		this.serviceName = serviceName;
		this.appPackage = appPackage;
		this.appClass = appClass;
		this.contentProviderUri = contentProviderUri;
		this.storeUrl = storeUrl;
		this.serviceMode = serviceMode;
		this.webToUrl = webToUrl;
		this.webToQuery = webToQuery;
		this.startDate = startDate;
		this.endDate = endDate;
		this.createDate = createDate;
		this.modifyDate = modifyDate;
		this.serviceServerUrl = serviceServerUrl;
		this.confirmDialog = confirmDialog;
		this.embedded = embedded;
		this.active = active;
		this.valid = valid;
		this.alwaysGetInfo = alwaysGetInfo;
	}

	/**
	 * Dates are read as "yyyy-MM-dd HH:mm:ss" in UTC, whatever the device's time zone.
	 */
	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	int formatId;
	int serviceId;
	String serviceName;
	String appPackage;
	String appClass;
	String contentProviderUri;
	String storeUrl;
	int serviceMode;
	String webToUrl;
	boolean webToQuery;
	Date startDate;
	Date endDate;
	Date createDate;
	Date modifyDate;
	String serviceServerUrl;
	boolean confirmDialog;
	boolean embedded;
	boolean active;
	boolean valid;
	boolean alwaysGetInfo;

	/**
	 * 保持するフォーマットIDを返す
	 * 
	 * @return
	 */
	public int getFormatId() {
		return this.formatId;
	}

	/**
	 * 保持するサービスIDを返す
	 * 
	 * @return
	 */
	public int getServiceId() {
		return this.serviceId;
	}

	/**
	 * サービスの名前を返す
	 * 
	 * @return
	 */
	public String getServiceName() {
		return this.serviceName;
	}

	/**
	 * サービスモードを返す
	 * 
	 * @return
	 */
	public int getServiceMode() {
		return this.serviceMode;
	}

	/**
	 * WEB遷移先のURLを返す
	 * 
	 * @return
	 */
	public String getWebToUrl() {
		return this.webToUrl;
	}

	/**
	 * webToQuery の設定値を返す
	 * 
	 * @return
	 */
	public boolean isWebToQuery() {
		return this.webToQuery;
	}

	/**
	 * 有効なサービスで、現在時刻が開始日時と終了日時の間にあるか
	 * 
	 * @return
	 */
	public boolean isActive() {
		// Both ends are exclusive: with startDate at 100 ms and endDate at 200 ms, current times
		// from 101 to 199 count, while 100 and 200 do not.
		if (this.active && this.valid) {
			long current = TimeSource.now().getTime();
			return current > this.startDate.getTime() && current < this.endDate.getTime();
		}
		return false;
	}

	/**
	 * 常にサービス情報を取得するか
	 * 
	 * @return
	 */
	public boolean isAlwaysGetInfo() {
		return this.alwaysGetInfo;
	}

	/**
	 * JSONをパースする
	 * 
	 * @param jp
	 * @return
	 * @throws JsonParseException
	 * @throws IOException
	 */
	public static ServiceInfo parse(JsonParser jp) throws JsonParseException, IOException {
		try {
			ServiceInfo info = new ServiceInfo();
			// The caller must leave the parser on the object's START_OBJECT token.
			if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
				throw new JsonParseException("json parse error location:" + jp.getTokenLocation(), jp.getCurrentLocation());
			}
			while (jp.nextToken() != JsonToken.END_OBJECT) {
				String currentField = jp.getCurrentName();
				// Steps from the field name to its value token.
				jp.nextToken();
				if ("formatId".equals(currentField)) {
					info.formatId = jp.getIntValue();
				}
				else if ("serviceId".equals(currentField)) {
					info.serviceId = jp.getIntValue();
				}
				else if ("serviceName".equals(currentField)) {
					info.serviceName = jp.getText();
				}
				else if ("androidAppPackage".equals(currentField)) {
					info.appPackage = jp.getText();
				}
				else if ("androidAppClass".equals(currentField)) {
					info.appClass = jp.getText();
				}
				else if ("androidContentProviderUri".equals(currentField)) {
					info.contentProviderUri = jp.getText();
				}
				else if ("androidStoreUrl".equals(currentField)) {
					info.storeUrl = jp.getText();
				}
				else if ("androidServiceMode".equals(currentField)) {
					info.serviceMode = jp.getIntValue();
				}
				else if ("webToUrl".equals(currentField)) {
					info.webToUrl = jp.getText();
				}
				else if ("webToQuery".equals(currentField)) {
					// Flags arrive as integers and only 1 means true, so 0 and 2 both give false.
					info.webToQuery = jp.getIntValue() == 1;
				}
				else if ("startDate".equals(currentField)) {
					// A malformed date raises ParseException, which the catch below turns into
					// JsonParseException.
					info.startDate = DATE_FORMAT.parse(jp.getText());
				}
				else if ("endDate".equals(currentField)) {
					info.endDate = DATE_FORMAT.parse(jp.getText());
				}
				else if ("createDate".equals(currentField)) {
					info.createDate = DATE_FORMAT.parse(jp.getText());
				}
				else if ("modifyDate".equals(currentField)) {
					info.modifyDate = DATE_FORMAT.parse(jp.getText());
				}
				else if ("serviceServerUrl".equals(currentField)) {
					info.serviceServerUrl = jp.getText();
				}
				else if ("confirmDialog".equals(currentField)) {
					info.confirmDialog = jp.getIntValue() == 1;
				}
				else if ("embedded".equals(currentField)) {
					info.embedded = jp.getIntValue() == 1;
				}
				else if ("active".equals(currentField)) {
					info.active = jp.getIntValue() == 1;
				}
				else if ("valid".equals(currentField)) {
					info.valid = jp.getIntValue() == 1;
				}
				else if ("alwaysGetInfo".equals(currentField)) {
					info.alwaysGetInfo = jp.getIntValue() == 1;
				}
				else {
					// Unknown fields are logged and otherwise ignored.
					Logger.debug("unknown field:", currentField);
				}
			}
			return info;
		}
		catch (ParseException e) {
			// The location reported is where the parser stood when the date text failed.
			throw new JsonParseException("json parse error location:" + jp.getTokenLocation(), jp.getCurrentLocation());
		}
	}

}
