package org.belverex.hccp.platform.service;

/**
 * Holds the connector name, which is read back through getName2.
 */
abstract class AbstractConnector implements Connector {
    private String name;
    AbstractConnector(){

    }


    final String getName2() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }
}
