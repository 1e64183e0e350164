/*
 * Stateless ProcessElement2 subclass whose string form is always ProcessAbort{}.
 */
package org.belverex.hccp.platform.service;

final class ProcessAbort extends ProcessElement2 {
  @Override
  public final String toString() {
    return "ProcessAbort{}";
  }
}
