package org.belverex.hccp.platform.alerting;

import java.util.Collection;

/**
 * 表示一个警报信息分发器
 *
 */
public interface AlertDispatcher {

    /**
     * 获取待分发的警报代码
     */
    Collection<String> getDispatchingAlertCodes();

    /**
     * 分发警报信息至各自对应的分发渠道
     * @param alertCode 警告代码
     * @param message 警告信息内容
     * @param alertRecordId 警告记录ID
     */
    void dispatch(String alertCode, String message, String alertRecordId);

}
