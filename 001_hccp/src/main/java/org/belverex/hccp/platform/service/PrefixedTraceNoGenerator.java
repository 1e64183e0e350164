/*
 * Builds trace numbers as HCCP_, then an optional prefix and underscore, then the next sequence
 * zero-padded to 19 digits. Prefix PAY with sequence 42 gives HCCP_PAY_0000000000000000042, and a
 * blank prefix gives HCCP_0000000000000000042.
 */
package org.belverex.hccp.platform.service;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

final class PrefixedTraceNoGenerator extends TraceNoGenerator {
  @Autowired
  private SequenceGenerator platformSequenceGenerator;

  @Override
  public final String createTraceNo(String prefix) {
    var builder = new StringBuilder();

    builder.append("HCCP_");
    if (StringUtils.trimToNull(prefix) != null) {
      builder.append(prefix).append('_');
    }
    var nextSeqn = this.platformSequenceGenerator.nextSequence();
    builder.append(String.format("%019d", nextSeqn));
    return builder.toString();
  }
}
