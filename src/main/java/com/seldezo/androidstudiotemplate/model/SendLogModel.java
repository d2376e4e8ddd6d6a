package com.seldezo.androidstudiotemplate.model;

import com.seldezo.androidstudiotemplate.util.EverforthSendLog;

import java.util.HashMap;

/**
 * One user-action log record, built by SendLogModelBuilder. The fields are in the order of the
 * TSV row that EverforthSendLog sends; the analytics hit reuses them: the screen and the event
 * category are the media context, the event action is the kind.
 */
public class SendLogModel {
	/**
	 * All fields are final, so a record does not change after it is built.
	 */
	private final String timestamp;
	private final String kind;
	private final String mediaContext;
	private final String mediaContextQualifier;
	private final String triggerOperation;
	private final String resource;
	private final String resourceId;
	private final String resourceName;
	private final String resourceFilter;
	private final String mediator;
	private final String mediatorId;
	private final String mediatorName;
	private final String indication;

	/**
	 * Arguments follow the field order, which is the TSV column order. All are Strings, so
	 * swapping two still compiles but shifts the columns.
	 */
	public SendLogModel(String timestamp, String kind, String mediaContext, String mediaContextQualifier,
			String triggerOperation, String resource, String resourceId, String resourceName,
			String resourceFilter, String mediator, String mediatorId, String mediatorName, String indication) {
		this.timestamp = timestamp;
		this.kind = kind;
		this.mediaContext = mediaContext;
		this.mediaContextQualifier = mediaContextQualifier;
		this.triggerOperation = triggerOperation;
		this.resource = resource;
		this.resourceId = resourceId;
		this.resourceName = resourceName;
		this.resourceFilter = resourceFilter;
		this.mediator = mediator;
		this.mediatorId = mediatorId;
		this.mediatorName = mediatorName;
		this.indication = indication;
	}

	/**
	 * All fields keyed by their log names (EverforthSendLog.UA_*), empty ones included.
	 */
	public HashMap<String, String> getAllMap() {
		// A new map on each call. Null fields go in as null values, which HashMap allows.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(EverforthSendLog.UA_TIMESTAMP, timestamp);
		map.put(EverforthSendLog.UA_KIND, kind);
		map.put(EverforthSendLog.UA_MEDIA_CONTEXT, mediaContext);
		map.put(EverforthSendLog.UA_MEDIA_CONTEXT_QUALIFIR, mediaContextQualifier);
		map.put(EverforthSendLog.UA_TRIGGER_OPERATION, triggerOperation);
		map.put(EverforthSendLog.UA_RESOURCE, resource);
		map.put(EverforthSendLog.UA_RESOURCE_ID, resourceId);
		map.put(EverforthSendLog.UA_RESOURCE_NAME, resourceName);
		map.put(EverforthSendLog.UA_RESOURCE_FILTER, resourceFilter);
		map.put(EverforthSendLog.UA_MEDIATOR, mediator);
		map.put(EverforthSendLog.UA_MEDIATOR_ID, mediatorId);
		map.put(EverforthSendLog.UA_MEDIATOR_NAME, mediatorName);
		map.put(EverforthSendLog.UA_INDICATION, indication);
		return map;
	}

	/**
	 * The screen and the event category are the same value, mediaContext.
	 */
	public String getScreenValueTag() {
		return mediaContext;
	}
	public String getEventCategory() {
		return mediaContext;
	}
	/**
	 * The event action is the kind, so kind values are also the analytics action names.
	 */
	public String getEventAction() {
		return kind;
	}
	/**
	 * Label of an action event: the id of the resource acted on.
	 */
	public String getEventValueLabel() {
		return resourceId;
	}
	/**
	 * Label of a link event: the tapped URL, which the link builder puts in the resource name.
	 */
	public String getEventLinkLabel() {
		return resourceName;
	}

	public String getKind() {
		return kind;
	}
	public String getMediaContext() {
		return mediaContext;
	}
	public String getMediaContextQualifier() {
		return mediaContextQualifier;
	}
	public String getTriggerOperation() {
		return triggerOperation;
	}
	public String getResource() {
		return resource;
	}
	public String getResourceId() {
		return resourceId;
	}
	public String getResourceName() {
		return resourceName;
	}
	public String getResourceFilter() {
		return resourceFilter;
	}
	public String getMediator() {
		return mediator;
	}
	public String getMediatorId() {
		return mediatorId;
	}
	public String getMediatorName() {
		return mediatorName;
	}
	public String getIndication() {
		return indication;
	}
}
