/*
 * Test rule that shuts down a TransactionStatement's ThreadPoolTransactionExecutor once the test
 * finishes, whether it passed or failed.
 */
package org.belverex.hccp.platform.service;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class StagedTransactionJUnit4Rule implements TestRule {

    final class StagedTransactionRuleStatement extends Statement {
        private Statement next;

        private StagedTransactionRuleStatement(Statement next) {
            this.next = next;
        }

        @Override
        public final void evaluate() throws Throwable {
            try {
                this.next.evaluate();
            } catch (Throwable throwable) {
                try {
                    TransactionStatement es = (TransactionStatement) this.next;
                    TransactionExecutor executor = es.getExecutor();
                    if (executor instanceof ThreadPoolTransactionExecutor) {
                        ((ThreadPoolTransactionExecutor) executor).shutdown();
                    }
                } catch (Throwable ignore) {

                }
                throw throwable;
            }

            // Same cleanup on the success path; any failure here is swallowed and the test still
            // passes.
            try {
                TransactionStatement es = (TransactionStatement) this.next;
                TransactionExecutor executor = es.getExecutor();
                if (executor instanceof ThreadPoolTransactionExecutor) {
                    ((ThreadPoolTransactionExecutor) executor).shutdown();
                }
            } catch (Throwable ignore) {
            }

        }
    }

    @Override
    public final Statement apply(Statement base, Description description) {
        // Only a statement that is itself a TransactionStatement gets wrapped; any other
        // statement, including one already wrapped by another layer, is returned unchanged.
        if (base instanceof TransactionStatement) {
            return new StagedTransactionRuleStatement(base);
        }

        return base;
    }
}
