package org.belverex.hccp.platform.service;

/**
 * Elements appearing in a process definition.
 */
abstract class ProcessElement {

}
