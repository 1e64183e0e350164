/*
 * Message that holds a byte array by reference. clone returns this same instance and empty returns
 * null.
 */
package org.belverex.hccp.platform.common.msg;

public class RawBytesMessage extends Message<RawBytesMessage> {

	private byte[] bytes;

	public RawBytesMessage() {
	}

	public RawBytesMessage(byte[] bytes) {
		super();
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public RawBytesMessage clone() {
		return this;
	}

	@Override
	public RawBytesMessage empty() {
		return null;
	}

}
