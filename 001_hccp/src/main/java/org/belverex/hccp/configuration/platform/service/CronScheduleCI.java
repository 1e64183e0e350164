/*
 * Configuration instance holding one cron string, exposed through CronSchedule. updateFieldValues
 * copies the map entry under "value" into the field. setConfigurableEntityFieldValues writes the
 * field into every managed field whose code is "value", and all other keys and codes are ignored.
 */
package org.belverex.hccp.configuration.platform.service;

import java.util.List;
import java.util.Map;

import org.belverex.hccp.configuration.ConfigurationDataException;
import org.belverex.hccp.configuration.ManagedConfigurationField;
import org.belverex.hccp.configuration.annotation.ConfigurationInstance;
import org.belverex.hccp.configuration.annotation.ConfigurationValue;

@ConfigurationInstance(impl = CronSchedule.class)
public class CronScheduleCI extends org.belverex.hccp.configuration.ConfigurationInstance implements CronSchedule {

	// Field Keys
	private static final String valueKey = "value";

	@Override
	@ConfigurationValue(code = valueKey, title = "CRON", order = 1)
	public String getValue() {
		return value;
	}

	private String value;

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void setConfigurableEntityFieldValues(List<ManagedConfigurationField> fields) {
		// Fields with any other code keep the value they already had.
		for (ManagedConfigurationField field : fields) {
			if (valueKey.equals(field.getCode())) {
				field.setValue(this.value);
			}
		}
	}

	@Override
	public void updateFieldValues(Map<String, Object> fields) throws ConfigurationDataException {
		if (fields != null) {
			for (Map.Entry e : fields.entrySet()) {
				String key = (String)e.getKey();
				// toString runs before the key is checked, so no map value may be null; the number
				// 5 becomes "5".
				String value = e.getValue().toString();

				if (valueKey.equals(key)) {
					this.value = value;
				}
			}
		}
	}

	@Override
	public void delete() {
		// 在此执行删除之前的操作。
	}
}
