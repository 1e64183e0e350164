/*
 * Single-method contract that maps a request message to a reply object without forwarding the
 * request.
 */
package org.belverex.hccp.platform.service;

/**
 * 服务端(Listener)处于离线状态时(参考OfflineTarget),处理请求的客户端(Caller)不能转发请求（否则永远得不到响应),<br>
 * 应由服务端提供一个代替响应函数,以处理客户端的请求。<br>
 */
public interface ListenerOfflineResponseProvider {

    Object createOfflineResponse(Object message);
}
