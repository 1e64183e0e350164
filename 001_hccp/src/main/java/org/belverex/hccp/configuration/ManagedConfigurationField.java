/*
 * Describes one editable field of a configuration: code, title, display order, current string
 * value and, for choice fields, a map of options. Instances come only from the package-level
 * factories, and copyWithoutValue gives the same description with an empty value.
 */
package org.belverex.hccp.configuration;

import java.util.Map;

/**
 * ConfigurationField
 * 
 */
public class ManagedConfigurationField {
	private String code;
	private String title;
	private String value;
	private int order;
	private boolean select = false;
	private Map<String, String> options = null;

	private ManagedConfigurationField() {
	}

	static ManagedConfigurationField create(String code, String title, String value, int order) {
		ManagedConfigurationField field = new ManagedConfigurationField();
		field.code = code;
		field.title = title;
		field.value = value;
		field.order = order;
		return field;
	}

	/**
	 * select becomes true only when a non-empty options map is given; a null or empty map leaves a
	 * plain text field.
	 */
	static ManagedConfigurationField create(String code, String title, String value, int order, Map<String, String> options) {
		ManagedConfigurationField field = new ManagedConfigurationField();
		field.code = code;
		field.title = title;
		field.value = value;
		field.order = order;
		field.options = options;
		if (options != null && options.size() > 0) {
			field.select = true;
		}
		return field;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getOrder() {
		return order;
	}

	public boolean getSelect() {
		return select;
	}

	public Map<String, String> getOptions() {
		return options;
	}
	
	/**
	 * The copy shares the same options map rather than copying it, and its value is the empty
	 * string, not null.
	 */
	ManagedConfigurationField copyWithoutValue(){
		ManagedConfigurationField field = new ManagedConfigurationField();
		field.code = code;
		field.title = title;
		field.value = "";
		field.order = order;
		field.select = select;
		field.options = options;
		return field;
	}
}
