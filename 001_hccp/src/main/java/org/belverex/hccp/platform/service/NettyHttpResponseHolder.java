/*
 * Snapshot of a received HTTP response: the status, a copy of the body and the header entries,
 * built by fromHttpResponse. A response that is not a FullHttpResponse keeps its status but has a
 * null body and an empty header list.
 */
package org.belverex.hccp.platform.service;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpResponse;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.belverex.hccp.platform.common.msg.HttpResponseHolder;

final class NettyHttpResponseHolder implements HttpResponseHolder {
	/**
	 * A null status makes getStatusCode throw ServiceException instead of returning a code.
	 */
	private HttpResponseStatus status;
	private byte[] contentBytes = null;
	private List<Map.Entry<String, String>> headers = null;

	NettyHttpResponseHolder(HttpResponseStatus status, byte[] contentBytes, List<Map.Entry<String, String>> headers) {
		this.status = status;
		this.contentBytes = contentBytes;
		this.headers = headers;
	}

	@Override
	public final int getStatusCode() {
		if (this.status == null)
			throw new ServiceException("response status not set");

		return this.status.code();
	}

	@Override
	public final byte[] getContentBytes() {
		return contentBytes;
	}

	@Override
	public final List<Map.Entry<String, String>> getHeaders() {
		// Never returns null; an immutable empty list stands for no headers.
		return this.headers == null ? Collections.EMPTY_LIST : this.headers;
	}

	static NettyHttpResponseHolder fromHttpResponse(HttpResponse nettyHttpResponse) {

		byte[] responseContent = null;
		List<Map.Entry<String, String>> headers = null;

		if (nettyHttpResponse instanceof FullHttpResponse) {

			FullHttpResponse fullHttpResponse = (FullHttpResponse) nettyHttpResponse;
			ByteBuf input = fullHttpResponse.content();

			int readableSize = input.readableBytes();
			// An empty body gives null. The copy starts at the reader index and leaves it
			// unchanged.
			if (readableSize > 0) {
				responseContent = new byte[readableSize];
				input.getBytes(input.readerIndex(), responseContent, 0, readableSize);
			}

			// A repeated header name appears once per value.
			headers = fullHttpResponse.headers().entries();
		}

		// The status is taken from any HttpResponse, full or not.
		return new NettyHttpResponseHolder(nettyHttpResponse.status(), responseContent, headers);
	}

}
