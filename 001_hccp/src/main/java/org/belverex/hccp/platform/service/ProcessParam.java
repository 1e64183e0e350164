/*
 * Name-value parameter that keeps a SHA-1 hex digest of its value.
 */
package org.belverex.hccp.platform.service;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

final class ProcessParam {

	private String name = "";

	private String value = "";
	
	private String hash = "";

	final String getName() {
		return name;
	}

	final void setName(String name) {
		this.name = name;
	}

	final String getValue() {
		return value;
	}
	
	final String getHash() {
		return this.hash;
	}

	/**
	 * Trims the value, turning null into empty, and recomputes the hash from its UTF-8 bytes; an
	 * empty value gets an empty hash instead of a digest.
	 */
	final void setValue(String value) {
		this.value = StringUtils.trimToEmpty(value);
		if (StringUtils.isEmpty(this.value)) {
			hash = "";
		} else {
			hash = Hashing.sha1().hashString(this.value, StandardCharsets.UTF_8).toString();
		}
	}
}
