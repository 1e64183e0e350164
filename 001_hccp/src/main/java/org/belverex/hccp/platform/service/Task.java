/*
 * A unit of work run with no arguments and no result.
 */
package org.belverex.hccp.platform.service;

interface Task {
    void run();
}
