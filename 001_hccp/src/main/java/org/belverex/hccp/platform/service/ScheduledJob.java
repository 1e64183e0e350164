/*
 * Extends Job without adding any members, so it serves only as a marker type.
 */
package org.belverex.hccp.platform.service;

public interface ScheduledJob extends Job {

}
