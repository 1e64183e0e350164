/*
 * Configuration instance for a remote HTTP host and port, exposed through HttpConnector.
 * updateFieldValues parses a key-to-value map into the two fields.
 * setConfigurableEntityFieldValues turns them back into text on managed fields matched by code,
 * with the same constants as the getter annotations.
 */
package org.belverex.hccp.configuration.platform.service;

import java.util.List;
import java.util.Map;

import org.belverex.hccp.configuration.ConfigurationDataException;
import org.belverex.hccp.configuration.ManagedConfigurationField;
import org.belverex.hccp.configuration.annotation.ConfigurationInstance;
import org.belverex.hccp.configuration.annotation.ConfigurationValue;

@ConfigurationInstance(impl = HttpConnector.class)
public class HttpConnectorCI extends org.belverex.hccp.configuration.ConfigurationInstance implements HttpConnector {

	// Field Keys
	private static final String remoteAddressKey = "remoteAddress";
	private static final String remotePortKey = "remotePort";

	@Override
	@ConfigurationValue(code = remoteAddressKey, title = "目的主机地址", order = 1)
	public String getRemoteAddress() {
		return this.remoteAddress;
	}

	private String remoteAddress;

	public void setRemoteAddress(String value) {
		this.remoteAddress = value;
	}

	@Override
	@ConfigurationValue(code = remotePortKey, title = "目的主机端口", order = 2)
	public int getRemotePort() {
		return this.remotePort;
	}

	/**
	 * A primitive int, so it reads 0 until it is set.
	 */
	private int remotePort;

	public void setRemotePort(int value) {
		this.remotePort = value;
	}

	@Override
	public void setConfigurableEntityFieldValues(List<ManagedConfigurationField> fields) {
		for (ManagedConfigurationField field : fields) {
			if (remoteAddressKey.equals(field.getCode())) {
				field.setValue(this.remoteAddress);
			} else if (remotePortKey.equals(field.getCode())) {
				// The port is always written as text, such as "8080", and that includes "0" when
				// it was never set.
				field.setValue(String.valueOf(this.remotePort));
			}
		}
	}

	@Override
	public void updateFieldValues(Map<String, Object> fields) throws ConfigurationDataException {
		if (fields != null) {
			for (Map.Entry e : fields.entrySet()) {
				String key = (String)e.getKey();
				String value = e.getValue().toString();

				if (remoteAddressKey.equals(key)) {
					this.remoteAddress = value;
				} else if (remotePortKey.equals(key)) {
					// Integer.parseInt accepts plain decimal text only: "8080" gives 8080, while
					// "" or "80a" throws NumberFormatException, leaving keys handled earlier
					// already applied.
					this.remotePort = Integer.parseInt(value);
				}
			}
		}
	}

	@Override
	public void delete() {
		// 在此执行删除之前的操作。
	}
}
