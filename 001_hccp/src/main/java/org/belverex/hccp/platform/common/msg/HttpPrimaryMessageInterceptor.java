/*
 * Marker interface with no methods; implementers are recognised only by type.
 */
package org.belverex.hccp.platform.common.msg;

public interface HttpPrimaryMessageInterceptor {

}
