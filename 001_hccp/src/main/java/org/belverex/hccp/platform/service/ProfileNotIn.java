package org.belverex.hccp.platform.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sample: Enabled except production profile.
 * 
 * @ProfileNotIn("production")
 * public static class ProductionException extends RuntimeException{
 * 
 * 	......
 * 
 * }
 *
 * 
 */
@Target(value={ElementType.TYPE, ElementType.METHOD})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface ProfileNotIn {

	// Profile names that disable the annotated type or method. ProfileNotInCondition skips the
	// component when any of these names appears in spring.profiles.active.
	String[] value();
}
