package org.belverex.hccp.platform.service.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to specify within which transaction test method will be 
 * executed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
public @interface WithStagedTransaction {
	
	// Required, with no default, so every annotated test method must name a class.
	public Class<?> value();
}
