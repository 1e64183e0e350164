/*
 * Static helpers that convert between optional integers and strings and build the two key forms
 * used for configurations. The instance key "class/code" is used for in-memory lookup, and the
 * storage key "/DATA/app/class/code" for etcd.
 */
package org.belverex.hccp.configuration;

import org.apache.commons.lang3.StringUtils;

/**
 * 工具函数
 * 
 */
public class ConfigurationUtils {
	/**
	 * Blank or whitespace-only text yields null; otherwise parseInt runs on the trimmed text, so "
	 * 42 " gives 42 and non-numeric text throws NumberFormatException.
	 */
	public static Integer stringToNullableInteger(String text) {
		String trimed = StringUtils.trimToNull(text);
		if (trimed == null) {
			return null;
		}
		return Integer.parseInt(trimed);
	}

	public static String nullableIntegerToString(Integer value) {
		if (value == null) {
			return null;
		}
		return String.valueOf(value.intValue());
	}

	public static int getNullableInteger(Integer value, int defaultValue) {
		if (value == null) {
			return defaultValue;
		} else {
			return value.intValue();
		}
	}

	/**
	 * 创建符合命名规则的名称
	 * 
	 * @param clazz
	 *            类Full名称
	 * @param code
	 *            配置代码
	 * @return 编码
	 */
	public static String createInstanceKey(String clazz, String code) {
		return String.format("%s/%s", clazz, code);
	}

	public static String createInstanceKey(Class<?> clazz, String code) {
		return ConfigurationUtils.createInstanceKey(clazz.getName(), code);
	}

	public static String createStorageKey(String applicationId, Class<?> clazz, String code) {
		return ConfigurationUtils.createStorageKey(applicationId, clazz.getName(), code);
	}

	/**
	 * For example, application "app1", class "a.B" and code "main" give "/DATA/app1/a.B/main"; the
	 * "/DATA" prefix is the one the provider watches.
	 */
	public static String createStorageKey(String applicationId, String clazz, String code) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("/DATA/");
		buffer.append(applicationId).append('/');
		buffer.append(clazz);
		buffer.append('/');
		buffer.append(code);
		return buffer.toString();
	}
}
