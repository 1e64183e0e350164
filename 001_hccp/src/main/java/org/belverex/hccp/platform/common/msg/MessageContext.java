/*
 * Per-message metadata: a string meta map plus status code and message, trace number, service id,
 * response tunnel, timestamp and exception tag. The package-private copy constructor carries over
 * only service id, trace number, timestamp, response tunnel and metas. On a copy, status code and
 * message start as null and the exception tag starts as the empty string. Message uses this
 * constructor whenever it derives one message's context from another.
 */
package org.belverex.hccp.platform.common.msg;

import java.util.HashMap;
import java.util.Map;

public class MessageContext {

	/**
	 * Initial capacity 32; keys and values are plain strings, and a later setMeta with the same
	 * name overwrites the earlier value.
	 */
	private Map<String, String> metas = new HashMap<>(32);
	private String statusCode;
	private String statusMessage;
	private String primaryTraceNo;
	private String primaryServiceId;
	private String responseTunnel;
	private long primaryTimestamp = 0;
	/**
	 * Defaults to the empty string rather than null, and a copy also starts from this default.
	 */
	private String exceptionTag = "";

	MessageContext() {
	}

	MessageContext(MessageContext other) {
		primaryServiceId = other.primaryServiceId;
		primaryTraceNo = other.primaryTraceNo;
		primaryTimestamp = other.primaryTimestamp;
		responseTunnel = other.responseTunnel;
		// Entries go into this context's own map, so later setMeta calls on either context do not
		// affect the other.
		metas.putAll(other.metas);
	}

	public void setMeta(String name, String value) {
		metas.put(name, value);
	}

	public String getMeta(String name) {
		return metas.get(name);
	}

	public Map<String, String> getMetas() {
		// Returns the live map rather than a copy, so changes through it alter this context
		// directly.
		return metas;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getPrimaryTraceNo() {
		return primaryTraceNo;
	}

	public void setPrimaryTraceNo(String primaryTraceNo) {
		this.primaryTraceNo = primaryTraceNo;
	}

	public String getResponseTunnel() {
		return responseTunnel;
	}

	public void setResponseTunnel(String responseTunnel) {
		this.responseTunnel = responseTunnel;
	}

	public long getPrimaryTimestamp() {
		return primaryTimestamp;
	}

	public void setPrimaryTimestamp(long primaryTimestamp) {
		this.primaryTimestamp = primaryTimestamp;
	}

	public String getPrimaryServiceId() {
		return primaryServiceId;
	}

	public void setPrimaryServiceId(String primaryServiceId) {
		this.primaryServiceId = primaryServiceId;
	}

	public String getExceptionTag() {
		return exceptionTag;
	}

	public void setExceptionTag(String exceptionTag) {
		this.exceptionTag = exceptionTag;
	}

}
