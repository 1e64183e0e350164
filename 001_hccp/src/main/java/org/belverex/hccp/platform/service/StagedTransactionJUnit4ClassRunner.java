/*
 * JUnit 4 runner that runs methods marked WithStagedTransaction through a freshly built
 * MessageService instead of calling them directly. For such a method it instantiates the annotated
 * class, wires it to a new ThreadPoolTransactionExecutor and a completion that only logs, and
 * returns a TransactionStatement; unmarked methods run as usual.
 */
package org.belverex.hccp.platform.service;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.Message;
import org.belverex.hccp.platform.service.test.WithStagedTransaction;

public class StagedTransactionJUnit4ClassRunner extends BlockJUnit4ClassRunner {

    public StagedTransactionJUnit4ClassRunner(Class<?> klass) throws InitializationError {
        super(klass);
    }

    @Override
    protected final Statement methodInvoker(FrameworkMethod method, Object target) {
        WithStagedTransaction annotation = method.getAnnotation(WithStagedTransaction.class);
        if (annotation != null) {
            Class<?> klass = annotation.value();
            // The annotated class must be a MessageService with an accessible no-argument
            // constructor; anything else fails the test.
            if (MessageService.class.isAssignableFrom(klass)) {
                try {
                    MessageService service = (MessageService) klass.newInstance();
                    service.setTraceNo("");
                    // Each test gets its own thread pool, which StagedTransactionJUnit4Rule can
                    // shut down once the test ends.
                    ThreadPoolTransactionExecutor threadPool = new ThreadPoolTransactionExecutor();
                    service.setTransactionExecutor(threadPool);
                    service.setCompletion(new MessageHandler() {

                        @Override
                        public void invoke(Message message) {
                            PLOG.normal.info("Finish Method of TEST");
                        }
                    });
                    return new TransactionStatement(method, target, service, threadPool);
                } catch (Throwable cause) {
                    // Reflection or setup errors surface as a RuntimeException that wraps the
                    // cause.
                    throw new RuntimeException(cause);
                }
            } else {
                throw new IllegalArgumentException("class in TestableStagedTransaction is invalid");
            }
        } else {
            return super.methodInvoker(method, target);
        }
    }

    @Override
    protected final void validateTestMethods(List<Throwable> errors) {
        List<FrameworkMethod> annotatedMethods = this.getTestClass().getAnnotatedMethods(Test.class);
        Iterator<FrameworkMethod> iterator = annotatedMethods.iterator();

        while (iterator.hasNext()) {
            FrameworkMethod testMethod = iterator.next();
            if (testMethod.getAnnotation(WithStagedTransaction.class) != null) {
                // Marked methods may declare parameters and need only be public, non-static and
                // void, while other test methods must also take none.
                testMethod.validatePublicVoid(false, errors);
            } else {
                testMethod.validatePublicVoidNoArg(false, errors);
            }
        }

    }
}
