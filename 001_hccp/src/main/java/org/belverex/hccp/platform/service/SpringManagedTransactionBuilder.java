/*
 * Base for transaction builders that get transaction instances as Spring beans by name, through a
 * SpringManagedTransactionInstanceProvider owned by each builder. The provider gets the
 * application context when Spring calls setApplicationContext. By default it also gets a static
 * strategy list that holds only the identity resolver. Subclasses can replace that list with
 * replaceBeanNameResolvingStrategies and look up instances with getTransactionInstanceByBeanName.
 */
package org.belverex.hccp.platform.service;

import java.util.ArrayList;
import java.util.List;

import org.belverex.hccp.platform.common.msg.Message;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class SpringManagedTransactionBuilder<TxType extends Transaction, 
		MsgType extends Message> implements TransactionBuilder<MsgType>, ApplicationContextAware {
	private SpringManagedTransactionInstanceProvider transactionInstanceProvider = 
			new SpringManagedTransactionInstanceProvider();
	private ApplicationContext applicationContext;
	/**
	 * Returns the name unchanged, so "orderTx" resolves to "orderTx".
	 */
	private static final BeanNameResolvingStrategy DEFAULT_BEAN_NAME_RESOLVING_STRATEGY =
			beanName -> beanName;
	/**
	 * Static, so every builder shares this one list object, which the static block fills with the
	 * default resolver.
	 */
	private static final List<BeanNameResolvingStrategy> beanNameResolvingStrategies = 
			new ArrayList<BeanNameResolvingStrategy>();
	
	static {
		beanNameResolvingStrategies.add(DEFAULT_BEAN_NAME_RESOLVING_STRATEGY);
	}
	
	protected SpringManagedTransactionBuilder() {
		transactionInstanceProvider.setBeanNameResolvingStrategies(beanNameResolvingStrategies);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		transactionInstanceProvider.setApplicationContext(applicationContext);
		
	}
	/**
	 * Replaces the strategies for this builder's provider only; the shared static list stays as it
	 * is.
	 */
	protected void replaceBeanNameResolvingStrategies(List<BeanNameResolvingStrategy> s) {
		transactionInstanceProvider.setBeanNameResolvingStrategies(s);
	}
	
	
	protected TxType getTransactionInstanceByBeanName(String beanName) {
		return transactionInstanceProvider.getTransactionInstance(beanName);
	}

}
