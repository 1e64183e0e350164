/*
 * Looks up transaction beans in the Spring context by name. Each BeanNameResolvingStrategy is
 * asked in list order to turn an instance name into a bean name, and the first non-null answer
 * wins. The bean is then fetched and, on its first lookup only, checked for the
 * PlatformTransaction annotation. Strategies come from the setter or, if none were set, from every
 * BeanNameResolvingStrategy bean in the context when afterPropertiesSet runs; that must happen
 * before any lookup.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.belverex.hccp.platform.common.tx.PlatformTransaction;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationUtils;

public class SpringManagedTransactionInstanceProvider implements TransactionInstanceProvider, InitializingBean,
        ApplicationContextAware {

    private static final String EMPTY = "";

    /**
     * Concurrent set of bean names that already passed validation; the values are always EMPTY.
     */
    private Map<String, String> initializedBeanNames = new ConcurrentHashMap<String, String>(1024);

    private List<BeanNameResolvingStrategy> resolvingStrategies;

    private ApplicationContext applicationContext;

    public final void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    public final void setBeanNameResolvingStrategies(List<BeanNameResolvingStrategy> resolvingStrategies) {
        this.resolvingStrategies = resolvingStrategies;
    }

    public final void afterPropertiesSet() throws Exception {
        // An injected list, even an empty one, is kept as given; only a null list triggers
        // discovery from the context.
        if (resolvingStrategies == null) {
            Map<String, BeanNameResolvingStrategy> strategyNamesAndInstances = applicationContext
                    .getBeansOfType(BeanNameResolvingStrategy.class);

            // Finding no strategies gives an empty list, so every later lookup throws the
            // cannot-be-resolved ServiceException.
            if (strategyNamesAndInstances == null || strategyNamesAndInstances.size() <= 0) {
                resolvingStrategies = Collections.emptyList();
                return;
            }

            // Strategies keep the order in which the context's map returns them, and that order
            // decides which resolver is asked first.
            resolvingStrategies = new ArrayList<BeanNameResolvingStrategy>(strategyNamesAndInstances.size());
            resolvingStrategies.addAll(strategyNamesAndInstances.values());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T extends Transaction> T getTransactionInstance(String instanceName) {
        T transactionInstance = null;

        // 1. resolve beanName
        String transactionBeanName = null;
        // Example: with strategies A, B and C, if A returns null for "pay" and B returns "payTx",
        // the loop stops at B and C is never asked.
        for (BeanNameResolvingStrategy resolver : resolvingStrategies) {
            if ((transactionBeanName = resolver.resolveBeanName(instanceName)) != null) {
                break;
            }
        }
        if (transactionBeanName == null) {
            throw new ServiceException("Transaction Bean Name can't be resolved:" + instanceName);
        }

        // 2. validate
        // 2.1 not exist
        Object bean = applicationContext.getBean(transactionBeanName);
        // getBean itself throws for a name with no bean, before this check is reached.
        if (bean == null) {
            throw new ServiceException("Transaction Bean not found:" + transactionBeanName);
        }

        // 2.2 correct definition
        if (!initializedBeanNames.containsKey(transactionBeanName)) {
            Class<?> beanClass = bean.getClass();

            // 2.2.1 annotation
            // The stage-tracing proxy is a subclass, so the annotation is looked up on its superclasses too.
            boolean isProperlyAnnotated = AnnotationUtils.findAnnotation(beanClass, PlatformTransaction.class) != null;
            if (!isProperlyAnnotated) {
                throw new ServiceException("Transaction Bean must be annotated with @PlatformTransaction(\"<beanName>\"):"
                        + beanClass.getName());
            }

            // 2.2.2 mark checked bean name
            initializedBeanNames.put(transactionBeanName, EMPTY);
        }

        // 3. return
        transactionInstance = (T) bean;

        // The cast is unchecked because T is erased, so a type mismatch appears as
        // ClassCastException where the caller uses the result as T.
        return transactionInstance;
    }

}
