/*
 * Runtime-visible method annotation for one configurable value: code equals the key that
 * updateFieldValues reads, title labels it, and order ranks it.
 */
package org.belverex.hccp.configuration.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigurationValue {
	String code();

	String title();
	String[] optionValues() default {};
	String[] optionTitles() default {};

	int order();
}
