/*
 * Reusable ring-buffer slot carrying a job, its exception handler and a key; FACTORY fills the
 * ring, and clear() resets the slot for reuse.
 */
package org.belverex.hccp.platform.service;

import com.lmax.disruptor.EventFactory;

import org.apache.commons.lang3.StringUtils;

final class JobEvent {

	final static EventFactory<JobEvent> FACTORY = new EventFactory<JobEvent>() {
		public final JobEvent newInstance() {
			return new JobEvent();
		}
	};

	private Job job;

	private ExceptionHandler handler;

	private String key;

	final Job getJob() {
		return job;
	}

	final void setJob(Job job) {
		this.job = job;
	}

	final ExceptionHandler getHandler() {
		return handler;
	}

	final void setHandler(ExceptionHandler handler) {
		this.handler = handler;
	}

	final String getKey() {
		return key;
	}

	final void setKey(String key) {
		// Null or blank keys become an empty string, and " a " becomes "a".
		this.key = StringUtils.trimToEmpty(key);
	}

	final void clear() {
		this.job = null;
		this.handler = null;
		this.key = null;
	}

}
