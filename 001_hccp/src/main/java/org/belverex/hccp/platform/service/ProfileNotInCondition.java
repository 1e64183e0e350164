package org.belverex.hccp.platform.service;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.MultiValueMap;

/**
 * If the target exists in spring.profiles.active, skip the component.
 * 
 *
 */
public class ProfileNotInCondition implements Condition { 

	/**
	 * (non-Javadoc)
	 * @see org.springframework.context.annotation.Condition#matches(org.springframework.context.annotation.ConditionContext, org.springframework.core.type.AnnotatedTypeMetadata)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
		
		if(context.getEnvironment() != null) {
			// Reads the environment's list of active profiles, joined with bare commas.
			String currentProfiles = StringUtils.trimToEmpty(StringUtils.join(context.getEnvironment().getActiveProfiles(), ','));
			// With no active profile there is nothing to exclude, so the component is kept.
			if(currentProfiles.length() == 0){
				return true;
			}
			MultiValueMap<String, Object> attrs = metadata.getAllAnnotationAttributes(ProfileNotIn.class.getName());
			if(attrs != null) {
				// Each entry is the String[] value of one ProfileNotIn annotation found on the
				// element.
				for(Object p0 : (List<Object>)attrs.get("value")){
					// Wrapping both sides in commas makes this a whole-name test. With
					// "dev,production", ",production," matches but ",prod," does not. Names are
					// joined with bare commas above, because "dev, production" would not match
					// ",production,".
					String currentProfiles0 = new StringBuilder(",").append(currentProfiles).append(',').toString();
					for(String targetProfile : (String[])p0){
						if(currentProfiles0.contains(new StringBuilder(",").append(targetProfile).append(',').toString())){
							/* The bean should not be created. */
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
}
