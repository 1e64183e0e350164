/*
 * Provides a shared registration step for XML parsers that build their bean definitions themselves
 * and return null from parseInternal.
 */
package org.belverex.hccp.platform.core;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;

abstract class BeanDefinitionParserBase extends AbstractBeanDefinitionParser {
  /**
   * Registers def under id and aliases in the context's registry and, when the parser fires
   * events, announces it as a component. A null definition or a nested element registers nothing.
   * A BeanDefinitionStoreException, such as a clash the registry rejects, goes to the reader
   * context's error reporting instead of propagating.
   */
  void registerParsedDefinition(AbstractBeanDefinition def, ParserContext context, String id, String[] aliases) {
    if (def == null || context.isNested()) {
      return;
    }
    try {
      final BeanDefinitionHolder holder = new BeanDefinitionHolder(def, id, aliases);
      this.registerBeanDefinition(holder, context.getRegistry());
      if (shouldFireEvents()) {
        BeanComponentDefinition componentDef = new BeanComponentDefinition(holder);
        postProcessComponentDefinition(componentDef);
        context.registerComponent(componentDef);
      }
    } catch (BeanDefinitionStoreException ex) {
      context.getReaderContext().error(ex.getMessage(), def);
    }
  }
}
