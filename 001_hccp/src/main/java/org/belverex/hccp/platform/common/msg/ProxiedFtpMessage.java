/*
 * Describes a proxied file transfer. One of three factories fixes the method tag with a source and
 * destination, data may be attached afterwards, and a result code is set later. The private
 * constructor and a throwing empty() leave the factories as the only way to create one.
 */
package org.belverex.hccp.platform.common.msg;

public class ProxiedFtpMessage extends Message<ProxiedFtpMessage> {
	private static final String GET_METHOD = "get";
	private static final String GET_ALL_METHOD = "getall";
	private static final String PUT_METHOD = "put";
	private String method;
	private String src;
	private String dst;
	private byte[] data;
	/**
	 * Stays 0 until setResultCode is called.
	 */
	private int resultCode;

	private ProxiedFtpMessage() {
	}

	public static ProxiedFtpMessage get(String src, String dst) {
		ProxiedFtpMessage m = new ProxiedFtpMessage();
		m.method = GET_METHOD;
		m.src = src;
		m.dst = dst;
		return m;
	}

	public static ProxiedFtpMessage getAll(String src, String dst) {
		ProxiedFtpMessage m = new ProxiedFtpMessage();
		m.method = GET_ALL_METHOD;
		m.src = src;
		m.dst = dst;
		return m;
	}

	public static ProxiedFtpMessage put(String src, String dst) {
		ProxiedFtpMessage m = new ProxiedFtpMessage();
		m.method = PUT_METHOD;
		m.src = src;
		m.dst = dst;
		return m;
	}

	/**
	 * Returns this so the call can be chained onto a factory call.
	 */
	public ProxiedFtpMessage setData(byte[] data) {
		this.data = data;
		return this;
	}

	public String getMethod() {
		return method;
	}

	public String getSrc() {
		return src;
	}

	public String getDst() {
		return dst;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Copies method, src, dst and the same data array reference but not resultCode, so the copy
	 * starts with 0.
	 */
	@Override
	public ProxiedFtpMessage clone() {
		ProxiedFtpMessage m = new ProxiedFtpMessage();
		m.method = method;
		m.src = src;
		m.dst = dst;
		m.data = data;
		return m;
	}

	@Override
	public ProxiedFtpMessage empty() {
		throw new UnsupportedOperationException("use get/getAll/put static method to create a ProxiedFtpMessage");
	}

}
