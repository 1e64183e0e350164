/*
 * Joins ByteMessageFactory's byte conversions with the JMSMessageFactory type, adding no methods.
 */
package org.belverex.hccp.platform.common.msg;

public interface JMSByteMessageFactory<T extends Message> extends ByteMessageFactory<T>, JMSMessageFactory {
}
