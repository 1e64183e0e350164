package org.belverex.hccp.platform.common.cli.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

/**
 * Annotation of collections as multi-value fields.
 * <p>
 * Used only on fields or setters with a collection type.
 * 
 * 
 */
@Documented
@Target({ ElementType.METHOD, ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MultiValue {

	/**
	 * The list type used when accessing or setting the collection value. Note that this may be different than the field type.
	 * 
	 * @return collection type used when accessing field.
	 */
	Class<?> listType() default ArrayList.class;

	/**
	 * Max number of values supported, less than zero for unlimited.
	 * 
	 * @return the maximum number of values allowed.
	 */
	int maxValues() default -1;

	/**
	 * Minimum number of values required.
	 * 
	 * @return the minimum number of values allowed.
	 */
	int minValues() default 0;

	/**
	 * The class type of the list values.
	 * 
	 * @return the class to use when parsing.
	 */
	Class<?> valueType() default String.class;

}
