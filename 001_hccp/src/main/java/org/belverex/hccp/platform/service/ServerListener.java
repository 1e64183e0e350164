/*
 * Listening service that runs a NettyServerRunner: run starts the server and blocks while it
 * serves, and stop, called directly or when its own Spring context closes, goes through setup to
 * the runner's stop.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

/**
 * 服务监听器
 */
final class ServerListener extends ListeningServiceBase implements ApplicationContextAware,ApplicationListener <ContextClosedEvent> {

    private ApplicationContext applicationContext;

    private NettyServerRunner server = null;
    private String listeningAddress;
    private String listeningPort;

    ServerListener() {}

    void setServer(NettyServerRunner server) {
        this.server = server;
    }

    @Override
    final void stop() {
        setup();
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onApplicationEvent(ContextClosedEvent event) {
        // Only the close of the context this bean was given stops the server; other contexts'
        // events are ignored, and with no context set the comparison is false.
        if (event.getApplicationContext().equals(applicationContext)) {
            stop();
        }
    }
    @Override
    void setup() {
        server.stop();
    }

    @Override
    public void run() {
        // server must be set before run, or this throws NullPointerException.
        server.start();
    }

    @Override
    public String getListeningAddress() {
        return listeningAddress;
    }

    void setListeningAddress(String listeningAddress) {
        this.listeningAddress = listeningAddress;
    }

    @Override
    public String getListeningPort() {
        return listeningPort;
    }

    void setListeningPort(String listeningPort) {
        this.listeningPort = listeningPort;
    }
}
