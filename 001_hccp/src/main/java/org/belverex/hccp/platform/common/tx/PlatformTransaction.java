/*
 * Marks a class as a Spring component in prototype scope, so a fresh instance is created per
 * lookup; it is kept at runtime for reflection and component scanning.
 */
package org.belverex.hccp.platform.common.tx;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Target (value=ElementType.TYPE)
@Retention (value=RetentionPolicy.RUNTIME)
@Documented
@Scope(value = "prototype")
@Component
public @interface PlatformTransaction {
	String value() default "";
}
