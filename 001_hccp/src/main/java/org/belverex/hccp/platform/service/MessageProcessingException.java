/*
 * ServiceException subtype for failures in message processing. Its four constructors pass message
 * and cause straight to the superclass.
 */
package org.belverex.hccp.platform.service;

/**
 * 消息处理阶段，用户实现的逻辑抛出的未明确的异常。<br>
 */
public class MessageProcessingException extends ServiceException {

    public MessageProcessingException() {
        super();
    }

    public MessageProcessingException(String message) {
        super(message);
    }

    public MessageProcessingException(String message, Throwable cause) {
        super(message, cause);
    }

    public MessageProcessingException(Throwable cause) {
        super(cause);
    }

}
