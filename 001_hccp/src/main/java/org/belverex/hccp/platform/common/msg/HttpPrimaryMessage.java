/*
 * Mutable HTTP-side message that holds a target URI, method, version, headers, a keep-alive flag,
 * a response status, string attributes and named file uploads. Fluent setters such as url, get,
 * post, keepAlive, version10 and version11 return this for chaining, and the defaults are HTTP/1.1
 * POST without keep-alive. Attributes and files are exposed only through unmodifiable views. Both
 * clone and empty always throw, so the inherited close, which calls clone, throws too.
 */
package org.belverex.hccp.platform.common.msg;

import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.belverex.hccp.platform.common.PlatformException;

public class HttpPrimaryMessage extends Message<HttpPrimaryMessage> {

	/**
	 * A TreeMap keeps attributes sorted by key, so getAttributes iterates in key order; a null key
	 * throws on put.
	 */
	private Map<String, String> attributes = new TreeMap<>();
	/**
	 * Files are keyed by their name, so a second upload with the same name replaces the first.
	 */
	private Map<String, FileUpload> files = new HashMap<>(16);
	private URI uri = null;
	private HttpVersion version = HttpVersion.HTTP_1_1;
	private HttpMethod method = HttpMethod.POST;
	/**
	 * Stays null until the first setHeader call, so getHeaders returns null when no header was
	 * set.
	 */
	private HttpHeaders headers = null;
	private boolean keepAlive = false;
	private HttpResponseStatus responseStatus;
	private String label;

	/**
	 * Parses with java.net.URI; a syntax error becomes a PlatformException carrying the bad URL
	 * and the cause.
	 */
	public HttpPrimaryMessage url(String url) throws PlatformException {
		try {
			this.uri = new URI(url);
			return this;
		} catch (URISyntaxException e) {
			throw new PlatformException("bad request URL:" + url, e);
		}
	}

	public HttpPrimaryMessage get() {
		method = HttpMethod.GET;
		return this;
	}

	public HttpPrimaryMessage post() {
		method = HttpMethod.POST;
		return this;
	}

	public HttpPrimaryMessage keepAlive() {
		this.keepAlive = true;
		return this;
	}

	public void setHeader(String name, Object value) {
		if (headers == null) {
			this.headers = new DefaultHttpHeaders();
		}

		// set replaces any earlier values of the same header name instead of adding to them.
		headers.set(name, value);
	}

	public void setResponseStatus(HttpResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	public HttpPrimaryMessage version10() {
		this.version = HttpVersion.HTTP_1_0;
		return this;
	}

	public HttpPrimaryMessage version11() {
		this.version = HttpVersion.HTTP_1_1;
		return this;
	}

	public URI getParsedURI() {
		return uri;
	}

	public HttpVersion getVersion() {
		return version;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public HttpHeaders getHeaders() {
		return headers;
	}

	public boolean isKeepAlive() {
		return keepAlive;
	}

	/**
	 * Throws when setResponseStatus was never called; otherwise returns the numeric code, for
	 * example 404 for NOT_FOUND.
	 */
	public int getStatusCode() throws PlatformException {
		if (responseStatus == null) {
			throw new PlatformException("response status not set");
		} else {
			return responseStatus.code();
		}
	}

	public String getAttribute(String key) {
		return this.attributes.get(key);
	}

	public boolean hasAttribute(String key) {
		return this.attributes.containsKey(key);
	}

	public void putAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	public void putAttributes(Map<? extends String,? extends String> map) {
		this.attributes.putAll(map);
	}

	public Map<String, String> getAttributes() {
		// The view rejects writes but reflects later putAttribute calls.
		return Collections.unmodifiableMap(this.attributes);
	}

	public void putFile(FileUpload fileUpload) {
		// Reads the name field directly; a null name is stored under the null key, which HashMap
		// permits.
		this.files.put(fileUpload.name, fileUpload);
	}

	public FileUpload getFile(String name) {
		return this.files.get(name);
	}

	public boolean hasFile(String name) {
		return this.files.containsKey(name);
	}

	public Collection<FileUpload> getFiles() {
		return Collections.unmodifiableCollection(this.files.values());
	}

	public boolean isMultipart() {
		// True as soon as one file is present; attributes alone never make it multipart.
		return files.size() > 0;
	}

	public static class FileUpload {
		private String name;

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	@Override
	public HttpPrimaryMessage clone() {
		throw new UnsupportedOperationException("clone on HttpPrimaryMessage");
	}

	@Override
	public HttpPrimaryMessage empty() {
		throw new UnsupportedOperationException("empty on HttpPrimaryMessage");
	}

}
