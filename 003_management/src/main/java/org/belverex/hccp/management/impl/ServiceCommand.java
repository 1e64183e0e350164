/*
 * Mutable holder for a parsed command: its kind as an int constant, the target instance and
 * listener ids, and the raw value.
 */
package org.belverex.hccp.management.impl;

final class ServiceCommand {

    final static class CommandType {
        public final static int SERVICE = 1;
        public final static int INSTANCE = 2;
        public final static int LISTENER = 3;
    }

    int commandType = CommandType.SERVICE;
    String instanceId = null;
    String listenerId = null;
    String value = null;

}
