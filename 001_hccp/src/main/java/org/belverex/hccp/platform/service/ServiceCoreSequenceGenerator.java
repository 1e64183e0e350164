/*
 * Delegates sequence numbers to an ElementalServiceClient, turning any exception into a
 * ServiceException.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.core.ElementalServiceClient;
import org.belverex.hccp.platform.core.ServiceNotAvailableException;

final class ServiceCoreSequenceGenerator extends SequenceGenerator {
  private ElementalServiceClient client;

  ServiceCoreSequenceGenerator(ElementalServiceClient client) {
    this.client = client;
  }

  private final long fetchSequence() {
    PLOG.normal.debug("nextSequence BEGIN");
    long sequenceNo = 0;
    try {
      sequenceNo = this.client.getNextSequence();
      PLOG.normal.debug(String.format("nextSequence END with [%d]", sequenceNo));
      return sequenceNo;
    } catch (ServiceException exception) {
      throw exception;
    } catch (ServiceNotAvailableException exception) {
      PLOG.normal.debug("Platform Core Sequence Service not available");
      throw new ServiceException("get Next Sequence Error", exception);
    } catch (Exception exception) {
      PLOG.normal.debug(exception.getMessage(), exception);
      throw new ServiceException("get Next Sequence Error", exception);
    } finally {
      // Runs on every exit, so a successful call logs END twice and a failure from the client logs
      // END with 0, since sequenceNo was never assigned.
      PLOG.normal.debug(String.format("nextSequence END with [%d]", sequenceNo));
    }
  }

  @Override
  final long nextSequence() {
    return this.fetchSequence();
  }

  @Override
  public final void shutdown() {}
}
