/*
 * Reads a timestamp from the Elemental service client and logs the value, or null, when the call
 * ends.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.core.Elemental;
import org.belverex.hccp.platform.core.ElementalServiceClient;

final class ElementalTimestampSource extends TimestampSource {

	private ElementalServiceClient elementalClient;

	ElementalTimestampSource(ElementalServiceClient elementalClient) {
		this.elementalClient = elementalClient;
	}

	private final long fetchElementalTimestamp() {
		PLOG.normal.debug("getTimestamp BEGIN");
		Elemental m = null;
		// A ServiceException passes through unchanged. Any other failure is wrapped in a new
		// ServiceException, including the NullPointerException raised when getElemental returns
		// null.
		try {
			m = this.elementalClient.getElemental();
			return m.getTimestamp();
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("getTimestamp Error", e);
		} finally {
			if (m != null) {
				PLOG.normal.debug(String.format("getTimestamp END with [%d]", m.getTimestamp()));
			} else {
				PLOG.normal.debug("getTimestamp END with null");
			}
		}
	}

	@Override
	final long getTimestamp() {
		return fetchElementalTimestamp();
	}

}
