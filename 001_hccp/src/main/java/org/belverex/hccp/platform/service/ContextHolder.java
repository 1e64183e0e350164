/*
 * Mutable holder for one connector context, with no synchronization or null checks.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.msg.Message;

final class ContextHolder {
	//
	// 当前连接上下文
	//
	private ConnectorContextImpl<Message> context;

	final ConnectorContextImpl<Message> getContext() {
		return context;
	}

	final void setContext(ConnectorContextImpl<Message> context) {
		this.context = context;
	}
}
