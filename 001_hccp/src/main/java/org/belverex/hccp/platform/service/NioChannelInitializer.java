/*
 * Generic hook that sets up a channel of type T and may throw any exception.
 */
package org.belverex.hccp.platform.service;

public interface NioChannelInitializer<T> {

    void initChannel(T ch) throws Exception;
}
