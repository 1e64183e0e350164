/*
 * Calls public methods on one target object by name through reflection, looking each method up on
 * the target's runtime class. No-argument lookups are cached per class in a shared static map,
 * while lookups with arguments and the request and response variants resolve the method on each
 * call. Any lookup or invocation failure is logged and rethrown as ProcessException; exceptions
 * thrown by the target arrive wrapped in InvocationTargetException.
 */
package org.belverex.hccp.platform.service;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.msg.PlatformMessage;

/**
 * Invoke Method for Target Bean
 */
final class MethodInvoker {

    /**
     * Cached no-argument methods of one class
     */
    static final class MethodCache {

        private Map<String, Method> methods = new ConcurrentHashMap<>();

        private MethodCache() {}
    }

    /**
     * Shared by all invokers and keyed by class, so instances for the same class reuse the same
     * lookups.
     */
    private static Map<Class<?>, MethodCache> METHOD_CACHE = new ConcurrentHashMap<>();

    private Class<?> targetClass;
    private Object target;

    /**
     * Constructor
     *
     * @param target
     */
    MethodInvoker(Object target) {
        this.target = target;
        this.targetClass = target.getClass();
    }

    private static Method getMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        Method result;
        MethodCache methodCache;
        // A missing method makes getMethod throw NoSuchMethodException before anything is cached,
        // so that name is looked up again next time.
        if (METHOD_CACHE.containsKey(clazz)) {
            methodCache = METHOD_CACHE.get(clazz);
            if (methodCache.methods.containsKey(name)) {
                result = methodCache.methods.get(name);
            }
            else {
                result = clazz.getMethod(name);
                methodCache.methods.put(name, result);
            }
        }
        else {
            methodCache = new MethodCache();
            result = clazz.getMethod(name);
            methodCache.methods.put(name, result);
            METHOD_CACHE.put(clazz, methodCache);
        }

        return result;
    }

    private static Method getMethodWithArgs(Class<?> clazz, String name, Object... args) throws NoSuchMethodException {
        // 确定参数类型列表
        Method result = null;
        if (args != null) {
            Class[] paramTypes = new Class[args.length];
            // Types come from each argument's runtime class, with any PlatformMessage subtype
            // widened to PlatformMessage, e.g. (message, "x") looks for name(PlatformMessage,
            // String); an Integer argument needs an Integer parameter, not int, and a null
            // argument throws NullPointerException.
            for (int index = 0; index < args.length; ++index) {
                Class<?> argClass = args[index].getClass();
                if (PlatformMessage.class.isAssignableFrom(argClass)) {
                    paramTypes[index] = PlatformMessage.class;
                }
                else {
                    paramTypes[index] = argClass;
                }
            }

            result = clazz.getMethod(name, paramTypes);
        }
        else {
            result = clazz.getMethod(name);
        }

        return result;
    }

    /**
     * invoke Method
     *
     * @param methodName
     * @param args
     */
    final void invoke(String methodName, Object... args) {
        PLOG.dev.debug("invoke method {} of class {}", methodName, targetClass.getName());
        try {
            Method method;
            // A plain invoke("x") passes an empty array, not null, so the uncached path is taken;
            // only an explicit null array uses the cache.
            if (args != null) {
                method = getMethodWithArgs(targetClass, methodName, args);
            }
            else {
                method = getMethod(targetClass, methodName);
            }
            method.invoke(target, args);
        }
        catch (Exception ex) {
            PLOG.dev.error(ex.getMessage(), ex);
            throw new ProcessException(ex.getMessage(), ex);
        }
    }

    final void invokeRequest(String methodName, PlatformMessage message) {
        PLOG.dev.debug("invoke request method {} of class {}", methodName, targetClass.getName());
        try {
            Class[] paramTypes = new Class[1];
            paramTypes[0] = PlatformMessage.class;
            // Looked up as name(PlatformMessage) on each call, without the cache.
            Method method = targetClass.getMethod(methodName, paramTypes);
            method.invoke(target, message);
        }
        catch (Exception ex) {
            PLOG.dev.error(ex.getMessage(), ex);
            throw new ProcessException(ex.getMessage(), ex);
        }
    }

    final void invokeResponse(String methodName, PlatformMessage message, Throwable cause) {
        PLOG.dev.debug("invoke response method {} of class {}", methodName, targetClass.getName());
        try {
            Class[] paramTypes = new Class[2];
            paramTypes[0] = PlatformMessage.class;
            paramTypes[1] = Throwable.class;
            // Expects name(PlatformMessage, Throwable); cause is passed on as given, null
            // included.
            Method method = targetClass.getMethod(methodName, paramTypes);
            method.invoke(target, message, cause);
        }
        catch (Exception ex) {
            PLOG.dev.error(ex.getMessage(), ex);
            throw new ProcessException(ex.getMessage(), ex);
        }
    }

    final <T> T invokeForResult(String methodName) {
        PLOG.dev.debug("invoke method {} of class {}", methodName, targetClass.getName());
        try {
            Method method = getMethod(targetClass, methodName);
            // The cast is unchecked, so a wrong T fails only where the caller uses the result.
            T result = (T) method.invoke(target);
            return result;
        }
        catch (Exception ex) {
            PLOG.dev.error(ex.getMessage(), ex);
            throw new ProcessException(ex.getMessage(), ex);
        }
    }
}
