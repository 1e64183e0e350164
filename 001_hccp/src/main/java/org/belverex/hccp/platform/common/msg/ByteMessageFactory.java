/*
 * Converts between raw byte arrays and typed messages, in both directions.
 */
package org.belverex.hccp.platform.common.msg;

public interface ByteMessageFactory<T extends Message> {

	T toMessage(byte[] bytes);

	byte[] toBytes(T message);

}
