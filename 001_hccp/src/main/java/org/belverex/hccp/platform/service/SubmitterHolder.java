/*
 * Mutable holder for one JobSubmitter reference, null until setSubmitter is called.
 */
package org.belverex.hccp.platform.service;

/**
 * A holder for JobSubmitter reference.
 */
final class SubmitterHolder {

	private JobSubmitter submitter = null;
	
	final JobSubmitter getSubmitter() {
		return submitter;
	}

	final void setSubmitter(JobSubmitter submitter) {
		this.submitter = submitter;
	}
}
