/*
 * Process element describing a call through a named connector, with value mappings and method
 * names for the request side and for the response side.
 */
package org.belverex.hccp.platform.service;

/**
 * Connection with given connector.
 */
final class ProcessConnect extends ProcessElement2 {

	private String connector;

	/**
	 * Mappings used to build the request and to read the response; each stays null until its
	 * setter runs.
	 */
	private ValueMapping request, response;

	private String requestMethod, responseMethod;

	final String getConnector() {
		return connector;
	}

	final void setConnector(String connector) {
		this.connector = connector;
	}

	final ValueMapping getRequest() {
		return request;
	}

	final void setRequest(ValueMapping request) {
		this.request = request;
	}

	final ValueMapping getResponse() {
		return response;
	}

	final void setResponse(ValueMapping response) {
		this.response = response;
	}

	final String getRequestMethod() {
		return requestMethod;
	}

	final void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	final String getResponseMethod() {
		return responseMethod;
	}

	final void setResponseMethod(String responseMethod) {
		this.responseMethod = responseMethod;
	}

	/**
	 * Prints only the connector name and the two method names, leaving the request and response
	 * mappings out of the text.
	 */
	@Override
	public final String toString() {
		StringBuilder b = new StringBuilder();
		b.append("ProcessConnect{");
		b.append("connector='").append(connector).append('\'');
		b.append(", requestMethod='").append(requestMethod).append('\'');
		b.append(", responseMethod='").append(responseMethod).append('\'');		
		b.append('}');

		return b.toString();
	}
}
