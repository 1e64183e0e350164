/*
 * Runtime-visible type annotation whose impl names the interface that a configuration instance
 * class exposes, as with RedisCI and Redis.
 */
package org.belverex.hccp.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationInstance {
	Class<?> impl() ;
}
