/*
 * Ignores the prefix and returns the next sequence as plain decimal text without padding, so 42
 * gives 42.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.annotation.Autowired;

final class SimpleTraceNoGenerator extends TraceNoGenerator {
  @Autowired
  private SequenceGenerator platformSequenceGenerator;

  @Override
  public final String createTraceNo(String prefix) {
    return String.format("%d", this.platformSequenceGenerator.nextSequence());
  }
}
