package org.belverex.hccp.platform.service;

/**
 * Data Manipulation Action Initiator
 */
public interface DataManipulation {

}
