/*
 * Binds text input to a value reference: assignFromString converts the string with the inherited
 * converter and writes the result into the given row.
 */
package org.belverex.hccp.platform.common.cli;

import org.belverex.hccp.platform.common.caff.conversion.Converter;
import org.belverex.hccp.platform.common.caff.ref.ValueReference;

final class StringValueBinding<T> extends ValueBinding<T> {

	StringValueBinding(final Class<? extends T> rowType, final Converter<?> converter, final ValueReference<T> reference, final String name) {
		super(converter, reference, name);
	}

	/**
	 * Conversion runs before the write, so if the converter throws, the row is left unchanged.
	 */
	void assignFromString(final T row, final String value) {
		reference.writeValue(converter.fromCharacters(value), row);
	}

}
