/*
 * Runtime-retained type annotation meta-annotated as a Spring component in prototype scope.
 * Classes carrying it are found by component scanning, and each lookup creates a new instance.
 */
package org.belverex.hccp.platform.common.process;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Target({ElementType.TYPE})
// configure as prototype
@Scope(value = "prototype")
// configure as a component
@Component
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PlatformProcess {
	// The empty default lets the annotation be used without arguments.
	String value() default "";
}
