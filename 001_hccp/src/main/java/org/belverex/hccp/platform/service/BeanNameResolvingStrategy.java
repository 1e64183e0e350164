/*
 * Single-method strategy that maps a service id to a bean name.
 */
package org.belverex.hccp.platform.service;

public interface BeanNameResolvingStrategy {

    String resolveBeanName(String serviceId);

}
