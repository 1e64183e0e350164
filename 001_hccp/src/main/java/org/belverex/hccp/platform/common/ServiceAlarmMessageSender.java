package org.belverex.hccp.platform.common;

/**
 * 服务告警信息发送器
 *
 */
public interface ServiceAlarmMessageSender {

    /**
     * 获取发送器名称
     */
    String getSenderName();

    /**
     * 发送服务告警信息
     */
    void send(ServiceAlarmMessage alarmMessage);

}
