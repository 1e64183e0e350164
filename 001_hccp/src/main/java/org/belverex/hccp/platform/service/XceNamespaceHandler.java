/*
 * Spring XML namespace handler that maps each custom element name to the parser that turns it into
 * bean definitions. Spring calls init once before parsing, and each element is then dispatched by
 * its local name, so an element named data-source goes to DataSourceBeanDefinitionParser.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class XceNamespaceHandler extends NamespaceHandlerSupport {

    @Override
    public void init() {
        // Element names must be unique: registering a name twice would keep only the later parser,
        // and an unregistered name makes parsing fail.
        this.registerBeanDefinitionParser("application", new ApplicationBeanDefinitionParser());
        this.registerBeanDefinitionParser("data-source", new DataSourceBeanDefinitionParser());
        this.registerBeanDefinitionParser("message-transaction-service", new ServiceBeanDefinitionParser());
        this.registerBeanDefinitionParser("scheduled-job-service", new SchedulerServiceBeanDefinitionParser());
        this.registerBeanDefinitionParser("nio-tcp-connector", new NioTcpConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("nio-http-connector", new NioHttpConnectorParser());
        this.registerBeanDefinitionParser("nio-http-primary-connector", new ConfiguredHttpConnectorParser());
        // The XML name and the parser class name do not always match, as with
        // platform-message-connector, so the mapping here is the only place to look.
        this.registerBeanDefinitionParser("platform-message-connector", new NioTcpLocalConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("nio-socket-listener", new NioTcpListenerBeanDefinitionParser());
        this.registerBeanDefinitionParser("proxy-tcp-connector", new TcpConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("proxy-tcp-listener", new TcpListenerBeanDefinitionParser());
        this.registerBeanDefinitionParser("platform-message-process-service", new PlatformServiceBeanDefinitionParser());
        this.registerBeanDefinitionParser("proxied-ftp-connector", new FtpConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("nio-tcp-service-connector", new NioTcpServiceConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("nio-http-service-connector", new NioHttpConnectorBeanDefinitionParser());
        this.registerBeanDefinitionParser("jms-async-listener", new JmsListenerBeanDefinitionParser());
    }
}
