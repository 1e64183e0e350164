/*
 * Platform status values, each pairing an SVC- code with a message; OK's code SVC-00000 is the
 * literal DefaultMessageDispatcher compares a response's status code against to pick success.
 */
package org.belverex.hccp.platform.common;

/**
 * 平台状态
 *
 */
public enum PlatformStatus {

    OK("SVC-00000", "成功"),
    EX("SVC-99999", "平台异常"),
    LISTENER_OFFLINE("SVC-10001", "监听器已离线"),
    EX_MESSAGE_PROCESSING("SVC-10002", "消息处理异常"),
    EX_SERVICE_INVOCATION("SVC-10003", "服务调用异常"),
    EX_CONNECT_INVOCATION("SVC-10004", "连接器调用异常");

    private final String code;
    private final String message;

    PlatformStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String code() {
        return code;
    }

    public String message() {
        return message;
    }
}
