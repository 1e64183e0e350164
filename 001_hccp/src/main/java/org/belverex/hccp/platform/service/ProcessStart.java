/*
 * Start element of a process, with no state of its own.
 */
package org.belverex.hccp.platform.service;

final class ProcessStart extends ProcessElement2 {
}
