/*
 * Base for getting process beans from the Spring ApplicationContext. A subclass maps an identifier
 * to a bean name, and the bean with that name is fetched. The first time a bean name is seen, the
 * bean is checked for the PlatformProcess annotation and for being an ApplicationProcess. It is
 * then passed to the subclass's initializeProcess and returned. The application context must be
 * set before either lookup method runs.
 */
package org.belverex.hccp.platform.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.process.PlatformProcess;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class SpringManagedProcessInstanceProvider<SourceType, InstanceType extends ServiceProcess> implements
        ProcessInstanceProvider<SourceType, InstanceType>, ApplicationContextAware {

    private static final String EMPTY = "";

    /**
     * Used as a concurrent set of bean names already checked; the value is always EMPTY and only
     * the key matters.
     */
    private Map<String, String> initializedBeanNames = new ConcurrentHashMap<String, String>(1024);

    private ApplicationContext applicationContext;

    public final void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    protected abstract String resolveBeanName(SourceType identifier);

    public abstract void initializeProcess(SourceType identifier, InstanceType instance);
    
    @Override
    public InstanceType getProcessInstance(SourceType identifier) {

        String beanName = resolveBeanName(identifier);
        PLOG.dev.debug("resolved bean name {}", beanName);

        // getBean throws when no bean has this name; for a prototype bean each call gives a new
        // instance, for a singleton the same one.
        Object bean = this.applicationContext.getBean(beanName);
        PLOG.dev.debug("get bean instance from applicationContext {}", bean.toString());
        if (bean == null) {
            throw new ServiceException("Process Bean not found:" + beanName);
        }
        
        //初回の場合のみ
        //JavaBeanが正しく定義されているかチェックする。
        if (!initializedBeanNames.containsKey(beanName)) {
            // Concurrent first calls for one name may both run these checks; both put the same
            // key, so the outcome is unchanged.
            Class<?> beanClass = bean.getClass();

            //@PlatformProcess付与かどうか
            boolean isProperlyAnnotated = beanClass.isAnnotationPresent(PlatformProcess.class);
            if (!isProperlyAnnotated) {
                throw new ServiceException("Process Bean must be annotated with @PlatformProcess(\"<beanName>\"):"
                        + beanClass.getName());
            }

            //業務タイプ毎の利用者への実装補助ポイント
            boolean isCorrectB2CProcessBeanDefined =
                    ApplicationProcess.class.isAssignableFrom(beanClass);

            // A bean that fails either check throws on every call, because its name is recorded
            // only after both checks pass.
            if (!isCorrectB2CProcessBeanDefined) {
                throw new ServiceException(
                        "Process Bean must be a subclass of ApplicationProcess(or subclasses of ApplicationProcess):"
                                + beanClass.getName());
            }

            //初期化ステータスを記載。
            initializedBeanNames.put(beanName, EMPTY);
        }

        @SuppressWarnings("unchecked")
        InstanceType instance = (InstanceType) bean;
        PLOG.dev.debug("initializing process bean");
        // Runs on every call, not only the first, so a singleton bean is initialized again for
        // each identifier.
        initializeProcess(identifier, instance);

        return instance;
    }

    @Override
    public final boolean processExists(SourceType platformProcessKey ) {
        // Checks only that a bean of that name exists; the annotation and type checks are not
        // applied.
        String beanName = resolveBeanName(platformProcessKey);
        return applicationContext.containsBean(beanName);
    }

}
