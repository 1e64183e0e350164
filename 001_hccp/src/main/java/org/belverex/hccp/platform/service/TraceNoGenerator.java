/*
 * Abstract contract for building a trace number string from an optional prefix.
 */
package org.belverex.hccp.platform.service;

abstract class TraceNoGenerator {
  abstract String createTraceNo(String prefix);
}
