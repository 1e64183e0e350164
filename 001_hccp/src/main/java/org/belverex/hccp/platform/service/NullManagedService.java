/*
 * A DefaultProcessService that has no dynamic configurables and an empty run. Its shutdown sets
 * the inherited closing flag after calling the parent's shutdown.
 */
package org.belverex.hccp.platform.service;

import java.util.Collection;

import org.belverex.hccp.configuration.DynamicConfigurable;

final class NullManagedService extends DefaultProcessService {

	NullManagedService() {

	}

	@Override
	final Collection<DynamicConfigurable> getDynamicConfigurables() {
		return null;
	}

	@Override
	public final void run() {

	}

	@Override
	final void shutdown() {
		super.shutdown();
		closing = true;
	}
}
