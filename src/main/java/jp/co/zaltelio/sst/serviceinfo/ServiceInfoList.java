/*
 * Contract for the service list that HttpServiceInfoLoader fills. parse reads one service object
 * from a JSON stream, find looks one up by format and service ID, and getUserAgent supplies each
 * request's osVersion field.
 */
package jp.co.zaltelio.sst.serviceinfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 *
 * サービス情報のリストを構築する
 *
 */
public interface ServiceInfoList {
	void clear();

	void parse(JsonParser jp) throws JsonParseException, IOException;

	ServiceInfo find(int formatId, int serviceId);

	void update(int formatId, int serviceId);

	ArrayList getServices();

	void setUserAgentSuffix(String suffix);

	void setDate(Date date, String serverDate);

	String getServerDate();

	Date getDate();

	String getUserAgent();
}
