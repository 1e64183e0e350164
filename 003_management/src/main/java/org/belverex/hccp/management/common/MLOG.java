/*
 * Gives the management module one shared Log4j logger through a static field; the class cannot be
 * instantiated.
 */
package org.belverex.hccp.management.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 管理模块日志
 */
public final class MLOG {

	public static final Logger logger = LogManager.getLogger("org.belverex.hccp.management");

	private MLOG() {
	}
}
