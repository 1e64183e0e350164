/*
 * Turns one scheduler-service XML element into a single QuartzSchedulerFactoryBean definition
 * registered as service.<id>, so id nightly gives the bean service.nightly. The definition takes
 * the containing bean's scope when nested and the document's default lazy init.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

final class SchedulerServiceBeanDefinitionParser extends BaseBeanDefinitionParser {

	@Override
	protected AbstractBeanDefinition parseInternal(Element element, ParserContext parserContext) {
		String id = element.getAttribute("id");
        String name = element.getAttribute("name");
        String description = element.getAttribute("description");
        String location = element.getAttribute("location");
        String tag = element.getAttribute("tag");
        
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.genericBeanDefinition();
        builder.getRawBeanDefinition().setBeanClass(QuartzSchedulerFactoryBean.class);
        builder.getRawBeanDefinition().setSource(parserContext.extractSource(element));
        if (parserContext.isNested()) {
            builder.setScope(parserContext.getContainingBeanDefinition().getScope());
        }
        if (parserContext.isDefaultLazyInit()) {
            // Default-lazy-init applies to custom bean definitions as well.
            builder.setLazyInit(true);
        }
        
        // The five descriptive attributes are set unconditionally, the same set the platform
        // service parser sets.
        builder.addPropertyValue("serviceId", id);
        builder.addPropertyValue("serviceName", name);
        builder.addPropertyValue("serviceDescription", description);
        builder.addPropertyValue("serviceLocation", location);
        builder.addPropertyValue("serviceTag", tag);

        // Optional tuning attributes, copied only when present. Only pool is renamed, to poolSize,
        // and schedulerThreadCount is the one attribute the platform service parser does not read.
        BeanAttributeCopier.copyAttribute(builder, element, "poolSize", "pool");
        BeanAttributeCopier.copyAttribute(builder, element, "multiProducer", "multiProducer");
        BeanAttributeCopier.copyAttribute(builder, element, "worker", "worker");  
        BeanAttributeCopier.copyAttribute(builder, element, "schedulerThreadCount", "schedulerThreadCount");
        
        AbstractBeanDefinition beanDefinition = builder.getBeanDefinition();
        // This uses the same service.<id> pattern as the platform service parser, so a scheduler
        // and a platform service with the same id target one bean name.
        registerDefinition(beanDefinition, parserContext, String.format("service.%s", id), null);

        // Null is returned since the definition was registered above.
        return null;
	}

}
