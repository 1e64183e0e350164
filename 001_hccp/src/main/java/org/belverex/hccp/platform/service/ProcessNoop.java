/*
 * Empty marker class with no state or behaviour.
 */
package org.belverex.hccp.platform.service;

final class ProcessNoop {

}
