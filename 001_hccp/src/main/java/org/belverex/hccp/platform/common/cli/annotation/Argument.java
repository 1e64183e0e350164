package org.belverex.hccp.platform.common.cli.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for command line arguments.
 * <p>
 * Used only on a setter with a single argument or a field.
 * 
 * 
 */
@Documented
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Argument {

	/**
	 * Provide a help description of the option.
	 * 
	 * @return description for the option.
	 */
	String description() default "";

	/**
	 * The display name of the option value.
	 * 
	 * @return displayed name of option value, default is 'arg'
	 */
	String displayName() default "arg";

}
