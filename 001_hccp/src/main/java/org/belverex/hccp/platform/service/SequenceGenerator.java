/*
 * Abstract source of long sequence numbers, with shutdown for releasing any resources an
 * implementation holds.
 */
package org.belverex.hccp.platform.service;

abstract class SequenceGenerator {
  abstract long nextSequence();

  public abstract void shutdown();
}
