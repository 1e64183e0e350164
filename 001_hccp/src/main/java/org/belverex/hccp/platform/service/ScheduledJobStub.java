/*
 * Quartz job whose execution only writes a fixed debug line to the development log and does
 * nothing else.
 */
package org.belverex.hccp.platform.service;

import org.belverex.hccp.platform.common.PLOG;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ScheduledJobStub implements org.quartz.Job {
    public final void execute(JobExecutionContext context) throws JobExecutionException
    {
        PLOG.dev.debug("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAa");
    }
}
