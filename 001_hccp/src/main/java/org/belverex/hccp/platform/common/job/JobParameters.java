package org.belverex.hccp.platform.common.job;

/**
 * The interface encapsulates the parameters for a job.
 *
 */
public interface JobParameters
{

}
