/*
 * Test connector that, on submit, replays either one fixed inbound message or one exception into a
 * UnitTestConnectorContext.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.ctx.ConnectorContext;
import org.belverex.hccp.platform.common.msg.Message;

public class UnitTestConnector<T extends Message> implements Connector {

    private static final int INBOUND = 1;
    private static final int EXCEPTION = 2;

    /**
     * Stays 0 unless a factory method sets it, and 0 makes submit do nothing.
     */
    private int kind = 0;
    private T message = null;
    private Throwable exception = null;

    private UnitTestConnector() {
    }

    /**
     * The private constructor makes these two factories the only way to build one.
     */
    public static <T extends Message> Connector inbound(T message) {
        UnitTestConnector c = new UnitTestConnector();
        c.message = message;
        c.kind = INBOUND;
        return c;
    }

    public static <T extends Message> Connector exception(Throwable exception) {
        UnitTestConnector c = new UnitTestConnector();
        c.exception = exception;
        c.kind = EXCEPTION;
        return c;
    }

    @Override
    public void submit(ConnectorContext context) {
        // Contexts of any other type are ignored; kind selects which single callback fires.
        if(context instanceof UnitTestConnectorContext){
            UnitTestConnectorContext c = (UnitTestConnectorContext)context;
            if(kind == INBOUND){
                c.deliverInbound(message);
            }
            if(kind == EXCEPTION){
                c.handleException(exception);
            }
        }
    }
}
