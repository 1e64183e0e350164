package org.belverex.hccp.platform.common.cli;

import com.google.common.base.MoreObjects;

import org.belverex.hccp.platform.common.caff.conversion.Converter;
import org.belverex.hccp.platform.common.caff.ref.ValueReference;

/**
 * Binds an annotated message field or method to a value reference.
 * @param <T> Class type of annotated message field or method.
 */
abstract class ValueBinding<T> {
	/** The converter to use when parsing text into a value type. */
	final Converter<?> converter;
	
	/** The message field/method name. */
	final String name;
	/** The reference used to access to field value. */
	final ValueReference<T> reference;

	/**
	 * Fields are final and assigned once here; subclasses read converter and reference directly.
	 */
	ValueBinding(Converter<?> converter, ValueReference<T> reference, String name) {
		this.converter = converter;
		this.reference = reference;
		this.name = name;
	}
	
	@Override
	public String toString() {
		// Prints the concrete class, the name and the reference, for diagnostics.
		return MoreObjects.toStringHelper(getClass()).addValue(name).addValue(reference).toString();
	}
}
