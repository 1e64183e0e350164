/*
 * In-memory ConnectorContext for tests. It records the outbound supplier, inbound consumer and
 * exception handler so that tests can trigger them directly, and it ignores every timeout and
 * response setting.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.ctx.ConnectorExceptionHandler;
import org.belverex.hccp.platform.common.ctx.ConnectorInboundPayloadConsumer;
import org.belverex.hccp.platform.common.ctx.ConnectorOutboundPayloadSupplier;
import org.belverex.hccp.platform.common.msg.Message;

public class UnitTestConnectorContext<T extends Message> implements ConnectorContext<T>{

    private ConnectorOutboundPayloadSupplier<T> outboundSupplier;
    private ConnectorInboundPayloadConsumer<T> inboundConsumer = null;
    private ConnectorExceptionHandler errorHandler = null;

    @Override
    public ConnectorContext<T> setOutboundPayloadSupplier(ConnectorOutboundPayloadSupplier<T> supplier) {
        this.outboundSupplier = supplier;
        return this;
    }

    @Override
    public ConnectorContext<T> setInboundPayloadConsumer(ConnectorInboundPayloadConsumer<T> consumer) {
        this.inboundConsumer = consumer;
        return this;
    }

    @Override
    public ConnectorContext<T> setExceptionHandler(ConnectorExceptionHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public void setAcquireResponse(boolean flag) {

    }

    /**
     * Timeout getters always return 0, whatever the setters were given.
     */
    int getConnectTimeoutInSeconds(){
        return 0;
    }

    @Override
    public void setConnectTimeoutInSeconds(int seconds){

    }

    int getSendTimeoutSeconds(){
        return 0;
    }

    @Override
    public void setSendTimeoutSeconds(int seconds){

    }

    int getReceiveTimeoutSeconds(){
        return 0;
    }

    @Override
    public void setReceiveTimeoutSeconds(int seconds){

    }

    /**
     * Pulls one payload from the supplier on each call, or returns null when no supplier is set.
     */
    T takeOutboundPayload(){
        if(this.outboundSupplier!=null){
            return outboundSupplier.getOutboundPayload();

        }
        return null;
    }

    void deliverInbound(T message){
        // Without a consumer, the message is dropped silently.
        if(this.inboundConsumer!=null){
            inboundConsumer.accept(message);
        }

    }

    void handleException(Throwable e){
        // Likewise, with no handler set, the exception is discarded.
        if(this.errorHandler!=null){
            errorHandler.handle(e);
        }
    }
}
