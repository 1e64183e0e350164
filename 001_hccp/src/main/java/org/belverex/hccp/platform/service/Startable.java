/*
 * Declares a single start() operation.
 */
package org.belverex.hccp.platform.service;

abstract class Startable {
    abstract void start();
}
