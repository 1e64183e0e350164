/*
 * Holds the single Log4j logger for the configuration package, shared by its classes.
 */
package org.belverex.hccp.configuration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 动态配置日志
 * 
 */
final class CLOG {
	static final Logger logger = LogManager.getLogger("org.belverex.hccp.configuration");
}
