/*
 * Builds a response of type RT from raw payload bytes.
 */
package org.belverex.hccp.platform.service;

abstract class ResponseFactory<RT> {
    protected abstract RT createResponse(byte[] payloadData);
}
