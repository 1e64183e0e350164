/*
 * Holds source-to-target key pairs for a request or response mapping. A repeated source key
 * replaces its earlier target, and readers get a read-only view.
 */
package org.belverex.hccp.platform.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class ValueMapping {

	private Map<String,String> mappings = new HashMap<String,String>();
	
	final void put(final String from,final String to) {
		mappings.put(from,to);
	}
	
	final Map<String,String> getMappings() {
		return Collections.unmodifiableMap(mappings);
	}
}
