/*
 * Filters value references down to the writable ones by asking each reference for its own
 * writability flag.
 */
package org.belverex.hccp.platform.common.cli;

import com.google.common.base.Predicate;

import org.belverex.hccp.platform.common.caff.ref.ValueReference;

/**
 * Predicate to test if a value reference is writeable.
 * 
 */
final class WritableValuePredicate implements Predicate
{
	private CommandLineParser source;

	WritableValuePredicate(CommandLineParser source) {
		
	}
	
	public boolean apply(ValueReference valueReference) {
		return valueReference.isWritable();
	}

	/**
	 * Untyped entry point for the raw Predicate interface; any argument that is not a
	 * ValueReference fails with ClassCastException.
	 */
	public boolean apply(final Object arg0) {
		return apply((ValueReference) arg0);
	}

}
