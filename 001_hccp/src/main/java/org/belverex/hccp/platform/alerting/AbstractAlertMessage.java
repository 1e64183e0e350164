package org.belverex.hccp.platform.alerting;

/**
 * 代表一个警报消息
 *
 */
public abstract class AbstractAlertMessage {

    /**
     * 获取消息类型
     */
    protected abstract String getMessageType();

    /**
     * 获取消息内容
     */
    protected abstract String getMessageBody();

}
