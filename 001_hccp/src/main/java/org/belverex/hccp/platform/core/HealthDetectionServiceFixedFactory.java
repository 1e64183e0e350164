/*
 * Spring factory bean that builds a HealthDetectionServer from the address, port, token and reply
 * properties. It starts the server on creation and stops it on destruction.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.config.AbstractFactoryBean;

public class HealthDetectionServiceFixedFactory extends AbstractFactoryBean<HealthDetectionServer> {

    private String address = null;

    private int port = 0;

    private String token = null;

    private String reply = null;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    @Override
    public Class<?> getObjectType() {
        return HealthDetectionServer.class;
    }

    @Override
    protected HealthDetectionServer createInstance() throws Exception {

        // The token becomes the exact request bytes a probe must send; a null address binds all
        // interfaces.
        HealthDetectionServer result = new HealthDetectionServer(address, port, token, reply);
        // start returns before the bind completes, so a bind failure is only logged and is not
        // reported to the container.
        result.start();
        return result;
    }

    @Override
    protected void destroyInstance(HealthDetectionServer instance) throws Exception {
        instance.stop();
    }
}
