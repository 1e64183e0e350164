/*
 * Runtime-visible annotation for a job class, giving its path, code and name; it is meta-annotated
 * as a prototype-scoped Spring component.
 */
package org.belverex.hccp.platform.common.job;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The configuration information used to describe details of a job.
 * 
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Scope("prototype")
@Component
public @interface JobScheduleConfiguration
{
	String path();

	String code();

	String name();

	/**
	 * Both flags default to true when omitted; path, code and name have no defaults, so every use
	 * must set them.
	 */
	boolean onMasterOnly() default true;

	boolean exclusive() default true;
}
