/*
 * Decodes a UTF-8 JSON byte array into a ProcessFlow by taking its flowDefinition object and
 * passing it to FlowJsonMapper.
 */
package org.belverex.hccp.platform.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;

import org.belverex.hccp.platform.common.PlatformException;

final class JsonFlowParser extends MessageDecoder {

	private FlowJsonMapper mapper = new FlowJsonMapper();
	
	private XMLInputFactory xmlFactory;
	
	JsonFlowParser() {
		XMLInputFactory.newFactory();
	}

	@Override
	final ProcessFlow decode(final byte[] template) {
			try {
				String json = new String(template,StandardCharsets.UTF_8);
				JSONObject data = JSON.parseObject(json);
				JSONObject root = data.getJSONObject("flowDefinition");
				String version = root.getString("version");
				// Only version 1.0 is mapped. Any other or missing version returns null rather
				// than throwing.
				if("1.0".equals(version)) {
					return mapper.parseFlow(root);
				} else {
					return null;
				}
			} catch (Exception e) {
				throw new PlatformException(e.getMessage(),e);
			}
	}
}
