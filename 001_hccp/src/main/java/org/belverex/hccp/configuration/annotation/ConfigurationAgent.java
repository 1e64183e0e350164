/*
 * Runtime-visible marker for types; ConfigurationAgentImpl carries it.
 */
package org.belverex.hccp.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationAgent {
}
