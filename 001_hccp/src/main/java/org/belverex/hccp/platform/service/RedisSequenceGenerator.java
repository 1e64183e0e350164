/*
 * Draws sequence numbers from a single Redis counter over a pooled Lettuce connection. Values that
 * are too short, or whose low eleven digits pass the cap, are rejected.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.LettuceSupport;
import org.belverex.hccp.platform.common.PLOG;

final class RedisSequenceGenerator extends SequenceGenerator {
  private LettuceSupport redisSupport;

  /**
   * Must be set before nextSequence is first called.
   */
  void setRedisSupport(LettuceSupport redisSupport) {
    this.redisSupport = redisSupport;
  }

  void init() {
  }

  private final long fetchSequence() {
    PLOG.normal.debug("nextSequence BEGIN");
    try {
      try (var connection = this.redisSupport.getPooledStringConnection()) {
        var commands = connection.sync();
        // INCR is atomic in Redis, so every process sharing this key gets distinct values.
        var nextId = commands.incr("HCCP:PLATFORM:MESSAGE:TRACENO");
        // a valid trace number has at least 19 digits
        if (Math.log10(nextId) < 18.0) {
          throw new ServiceException("Invalid Message TraceNo");
        }
        // The remainder keeps the low eleven digits, and low digits of 90000000001 or more are
        // rejected.
        if ((nextId % 100000000000L) > 90000000000L) {
          throw new ServiceException("Message TraceNo has been exhausted");
        }
        return nextId;
      } catch (Exception exception) {
        throw new ServiceException("Can't get a Redis Connection", exception);
      }
    } finally {
      PLOG.normal.debug("nextSequence END");
    }
  }

  @Override
  final long nextSequence() {
    return this.fetchSequence();
  }

  @Override
  public final void shutdown() {}
}
