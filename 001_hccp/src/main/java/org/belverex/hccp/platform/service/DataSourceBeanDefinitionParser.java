/*
 * Turns one data-source element into seven Spring bean definitions that share a name prefix: a
 * PlatformDruidDataSource connection pool, a JdbcTemplate and a DataSourceTransactionManager built
 * on that pool, a TransactionTemplate built on the manager, an executor that uses both templates,
 * and two query beans built on the JdbcTemplate. The beans refer to each other by name, so each
 * bean's wiring depends only on the names derived from the prefix. Every definition gets the same
 * source, scope and lazy-init handling before it is passed to registerDefinition.
 */
package org.belverex.hccp.platform.service;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;
import org.w3c.dom.Element;

/**
 * Each definition repeats one setup: the element as source, the containing bean's scope when
 * nested, and lazy init when that is the default.
 */
final class DataSourceBeanDefinitionParser extends BaseBeanDefinitionParser {
    @Override
    protected AbstractBeanDefinition parseInternal(final Element element, final ParserContext context) {
        // All seven bean names come from this one attribute, so a prefix of "order" yields
        // "order.dataSource", "order.jdbcTemplate", "order.transactionManager" and so on. If the
        // attribute is missing, DOM returns an empty string and the names start with a dot, such
        // as ".dataSource".
        final String prefix = element.getAttribute("prefix");
        final String dataSourceName = String.format("%s.dataSource", prefix);
        final String jdbcTemplateName = String.format("%s.jdbcTemplate", prefix);
        final String transactionManagerName = String.format("%s.transactionManager", prefix);
        final String transactionTemplateName = String.format("%s.transactionTemplate", prefix);
        final String executorName = String.format("%s.jdbcPreparedStatementDataManipulationExecutor", prefix);
        final String cachedQueryName = String.format("%s.jdbcCachedQuery", prefix);
        final String directQueryName = String.format("%s.jdbcDirectQuery", prefix);
        // The value stays null unless the attribute is present, which keeps an absent attribute
        // from being used as a bean name in the executor wiring further down.
        String sqlStatementDumpingStrategy = null;
        if (element.hasAttribute("sqlStatementDumpingStrategy")) {
            sqlStatementDumpingStrategy = element.getAttribute("sqlStatementDumpingStrategy");
        }
        // When these two attributes are absent, DOM gives empty strings, and those are set as
        // property values without any check.
        final String configurationCode = element.getAttribute("configurationCode");
        final String configurationPath = element.getAttribute("configurationPath");
        // Starts the pool definition; the other six beans all depend on it through the name in
        // dataSourceName.
        final BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        beanDefinition.getRawBeanDefinition().setBeanClass(PlatformDruidDataSource.class);
        beanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        // A definition nested inside another bean takes on the scope of the containing bean, so
        // the pool lives and dies with it.
        if (context.isNested()) {
            beanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        // When the enclosing configuration makes lazy init the default, the generated bean follows
        // that default.
        if (context.isDefaultLazyInit()) {
            beanDefinition.setLazyInit(true);
        }
        beanDefinition.addPropertyValue("configurationCode", configurationCode);
        beanDefinition.addPropertyValue("configurationPath", configurationPath);
        // Only these two pool timings can be set from the element; the lines after it fix the rest
        // of the pool behaviour.
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "timeBetweenEvictionRunsMillis", "timeBetweenEvictionRunsMillis");
        BeanAttributeCopier.copyAttribute(beanDefinition, element, "minEvictableIdleTimeMillis", "minEvictableIdleTimeMillis");
        // These pool flags are fixed and can't be changed from the element: idle connections are
        // tested, connections are not tested on borrow or return, prepared statements are pooled,
        // and keep-alive is on.
        beanDefinition.addPropertyValue("testWhileIdle", true);
        beanDefinition.addPropertyValue("testOnBorrow", false);
        beanDefinition.addPropertyValue("testOnReturn", false);
        beanDefinition.addPropertyValue("poolPreparedStatements", true);
        beanDefinition.addPropertyValue("keepAlive", true);
        // The container calls close on the pool when it destroys the bean, which releases the
        // pool's connections.
        beanDefinition.setDestroyMethodName("close");
        registerDefinition(beanDefinition.getBeanDefinition(), context, dataSourceName, null);
        final BeanDefinitionBuilder templateBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        templateBeanDefinition.getRawBeanDefinition().setBeanClass(JdbcTemplate.class);
        templateBeanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            templateBeanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            templateBeanDefinition.setLazyInit(true);
        }
        // The pool is wired by bean name rather than by object, so the container resolves it when
        // it creates the template.
        templateBeanDefinition.addPropertyReference("dataSource", dataSourceName);
        registerDefinition(templateBeanDefinition.getBeanDefinition(), context, jdbcTemplateName, null);
        final BeanDefinitionBuilder transactionManagerBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        transactionManagerBeanDefinition.getRawBeanDefinition().setBeanClass(DataSourceTransactionManager.class);
        transactionManagerBeanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            transactionManagerBeanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            transactionManagerBeanDefinition.setLazyInit(true);
        }
        transactionManagerBeanDefinition.addPropertyReference("dataSource", dataSourceName);
        registerDefinition(transactionManagerBeanDefinition.getBeanDefinition(), context, transactionManagerName, null);
        final BeanDefinitionBuilder transactionTemplateBeanDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        transactionTemplateBeanDefinition.getRawBeanDefinition().setBeanClass(TransactionTemplate.class);
        transactionTemplateBeanDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            transactionTemplateBeanDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            transactionTemplateBeanDefinition.setLazyInit(true);
        }
        // The transaction template is wired to the transaction manager, not straight to the pool,
        // so the executor's transactions run on the same pool as its jdbcTemplate.
        transactionTemplateBeanDefinition.addPropertyReference("transactionManager", transactionManagerName);
        registerDefinition(transactionTemplateBeanDefinition.getBeanDefinition(), context, transactionTemplateName, null);
        final BeanDefinitionBuilder executorDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        executorDefinition.getRawBeanDefinition().setBeanClass(JdbcPreparedStatementDataManipulationExecutor2.class);
        executorDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            executorDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            executorDefinition.setLazyInit(true);
        }
        executorDefinition.addPropertyReference("jdbcTemplate", jdbcTemplateName);
        executorDefinition.addPropertyReference("transactionTemplate", transactionTemplateName);
        // A strategy is wired only when the attribute was present; its value is taken as the name
        // of another bean.
        if (sqlStatementDumpingStrategy != null) {
            executorDefinition.addPropertyReference("sqlStatementDumpingStrategy", sqlStatementDumpingStrategy);
        }
        registerDefinition(executorDefinition.getBeanDefinition(), context, executorName, null);
        final BeanDefinitionBuilder cachedQueryDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        cachedQueryDefinition.getRawBeanDefinition().setBeanClass(CachedJdbcQuery.class);
        cachedQueryDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            cachedQueryDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            cachedQueryDefinition.setLazyInit(true);
        }
        // The query beans receive the JdbcTemplate as a constructor argument, whereas the other
        // beans are wired through properties.
        cachedQueryDefinition.addConstructorArgReference(jdbcTemplateName);
        registerDefinition(cachedQueryDefinition.getBeanDefinition(), context, cachedQueryName, null);
        final BeanDefinitionBuilder directQueryDefinition = BeanDefinitionBuilder.genericBeanDefinition();
        directQueryDefinition.getRawBeanDefinition().setBeanClass(DirectJdbcQuery.class);
        directQueryDefinition.getRawBeanDefinition().setSource(context.extractSource(element));
        if (context.isNested()) {
            directQueryDefinition.setScope(context.getContainingBeanDefinition().getScope());
        }
        if (context.isDefaultLazyInit()) {
            directQueryDefinition.setLazyInit(true);
        }
        directQueryDefinition.addConstructorArgReference(jdbcTemplateName);
        registerDefinition(directQueryDefinition.getBeanDefinition(), context, directQueryName, null);
        // Returns null rather than a definition, because all seven definitions were already passed
        // to registerDefinition under their own names.
        return null;
    }
}
