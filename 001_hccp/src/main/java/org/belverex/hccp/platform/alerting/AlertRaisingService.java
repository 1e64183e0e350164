package org.belverex.hccp.platform.alerting;

/**
 * 表示警报信息发出服务
 *
 */
public interface AlertRaisingService {

    /**
     * 触发警报
     *
     * @param alertMessage 警报消息
     */
    void raiseAlert(AbstractAlertMessage alertMessage);

    /**
     * 关闭连接，释放资源
     */
    void close();

}
