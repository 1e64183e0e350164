/*
 * Immutable date and timestamp pair that getElemental builds from the service's protobuf reply;
 * the constructor is package-private.
 */
package org.belverex.hccp.platform.core;

public class Elemental {

    private int date = 0;
    private long timestamp = 0L;

    Elemental(int date, long timestamp) {
        this.date = date;
        this.timestamp = timestamp;
    }

    public int getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
