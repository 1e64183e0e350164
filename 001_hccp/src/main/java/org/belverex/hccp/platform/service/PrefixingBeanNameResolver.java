/*
 * Builds a bean name by putting the configured prefix in front; if no prefix was set, names start
 * with "null".
 */
package org.belverex.hccp.platform.service;

public class PrefixingBeanNameResolver implements BeanNameResolvingStrategy {
	
	private String prefix;
	
    public final void setPrefix(String prefix){
    	this.prefix = prefix;
    }

	@Override
	public final String resolveBeanName(String originBeanName) {
		return prefix + originBeanName;
	}

}
