/*
 * Empty marker interface; JMSByteMessageFactory extends it to gain this type.
 */
package org.belverex.hccp.platform.common.msg;

public interface JMSMessageFactory {
}
