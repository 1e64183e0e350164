/*
 * Hook for adding to a Log4j2 configuration through its builder, returning a list of strings. It
 * also supplies console log levels keyed by logger name.
 */
package org.belverex.hccp.platform.service;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;

public interface Log4j2Configurer {

    List<String> config(ConfigurationBuilder<BuiltConfiguration> builder);

    Map<String, Level> getCustomizedConsoleLoggerLevel();
}
