/*
 * Spring hook that replaces every MessageService bean with a proxy from StageTraceInterceptor. The
 * bean factory autowires the proxy before Spring would construct the bean itself.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;

public class TransactionInstantiationAwareBeanPostProcessor extends
        InstantiationAwareBeanPostProcessorAdapter implements BeanFactoryAware {

    private AutowireCapableBeanFactory beanFactory;

    @Override
    public final void setBeanFactory(BeanFactory beanFactory)
            throws BeansException {
        // The factory must be an AutowireCapableBeanFactory, otherwise the cast throws.
        this.beanFactory = (AutowireCapableBeanFactory) beanFactory;
    }


    @Override
    public final Object postProcessBeforeInstantiation(Class<?> beanClass,
                                                       String beanName) throws BeansException {
        if (MessageService.class.isAssignableFrom(beanClass)) {
            Transaction proxy = StageTraceInterceptor.createProxy(beanClass);
            beanFactory.autowireBean(proxy);

            // A non-null return skips Spring's own instantiation and property population; only
            // after-initialization post-processing still runs on it.
            return proxy;
        }

        return super.postProcessBeforeInstantiation(beanClass, beanName);
    }
}
