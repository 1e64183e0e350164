package org.belverex.hccp.platform.alerting;

/**
 * 表示消息服务
 *
 */
public interface AlertMessagingService {

    /**
     * 发送消息
     */
    void sendMessage(final AbstractAlertMessage alertMessage);

    /**
     * 关闭连接释放资源
     */
    void close();
}
