/*
 * Contract for components that accept a ConnectorContext through submit and return nothing.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;

public interface Connector {

    void submit(ConnectorContext context);

}
