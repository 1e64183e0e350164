/*
 * Chooses a transaction builder by the exact runtime class of a message and delegates creation to
 * it. setMapping must run first to fill the table from fully qualified class names.
 */
package org.belverex.hccp.platform.service;

import java.util.HashMap;
import java.util.Map;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.Message;

public class MessageClassMappingTransactionBuilder implements TransactionBuilder<Message> {

    /**
     * Keyed by exact class, so a subclass of a registered message class finds no entry.
     */
    private Map<Class<?>, TransactionBuilder> transactionBuilders = new HashMap<Class<?>, TransactionBuilder>();

    public final void setMapping(Map<String, TransactionBuilder> mapping) {
        // A null mapping leaves the table as it is.
        if (mapping == null) {
            return;
        }

        for (Map.Entry<String, TransactionBuilder> e : mapping.entrySet()) {

            try {
                // A name that cannot be loaded is logged and rethrown as
                // ServiceConfigurationException. Entries added before the failure stay in the map.
                Class<?> c = Class.forName(e.getKey());
                transactionBuilders.put(c, e.getValue());
            } catch (Throwable t) {
                PLOG.normal.error("检查ClassMappingTransactionBuilder的mapping属性");
                throw new ServiceConfigurationException(t.getMessage(), t);
            }
        }
    }

    @Override
    public final Transaction createTransaction(Message message) {
        Class<?> msgClazz = message.getClass();
        // Returns null when no builder is registered for the class. A null message throws at
        // getClass.
        if (transactionBuilders.containsKey(msgClazz)) {
            return transactionBuilders.get(msgClazz).createTransaction(message);
        } else {
            return null;
        }
    }

}
