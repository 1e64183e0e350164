package org.belverex.hccp.platform.service;

/**
 * Holds the connector name, which is read back through getName.
 */
abstract class AbstractConnector implements Connector {
    private String name;
    AbstractConnector(){

    }


    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }
}
