package jp.co.zaltelio.sst.serviceinfo;

/**
 * A service named by its format ID and service ID, as sent in the request's serviceList.
 */
public class ServiceKey {
	/**
	 * No equals or hashCode, so two keys with equal ids are different keys in a HashMap or
	 * HashSet.
	 */
	final int formatId;
	final int serviceId;

	public ServiceKey(int formatId, int serviceId) {
		this.formatId = formatId;
		this.serviceId = serviceId;
	}

	public int getFormatId() {
		return formatId;
	}

	public int getServiceId() {
		return serviceId;
	}
}
