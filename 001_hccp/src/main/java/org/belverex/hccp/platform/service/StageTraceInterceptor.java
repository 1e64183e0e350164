/*
 * Wraps transaction classes in CGLIB subclasses whose Stage-annotated methods log a begin and an
 * end line tagged with the trace number. createProxy builds the proxy with the single shared
 * interceptor, and intercept runs on every call to a proxied method.
 */
package org.belverex.hccp.platform.service;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.tx.Stage;

/**
 * Stage标记拦截器
 */
final class StageTraceInterceptor implements MethodInterceptor
{
  private static final StageTraceInterceptor INSTANCE=new StageTraceInterceptor();
  private StageTraceInterceptor(){};
  @SuppressWarnings("unchecked") 
static final Transaction  createProxy( @SuppressWarnings("rawtypes") Class clazz)
  { Transaction tx = null;
    try
    { Enhancer enhancer = new Enhancer();
	  enhancer.setSuperclass(clazz);
	  enhancer.setCallback(StageTraceInterceptor.INSTANCE);
	  // Enhancer.create uses the no-argument constructor, so clazz must be non-final and have one;
	  // any failure is logged and rethrown as an Error.
	  tx =(Transaction)enhancer.create();
    }
    catch (Throwable be)
    { PLOG.critical.warn(new StringBuilder().append("create TMII failed, TMI Trace will not work for :")
	                                        .append(clazz.getName()).toString());
      throw new java.lang.Error(be.getMessage());
    }
    return tx;
  }
	
  /**
   *@see Stage
   */
  @Override
  public Object intercept(Object obj,Method method,Object[] args,MethodProxy proxy) throws Throwable
  { 
	boolean       isStage=false;
	// Stays empty for Stage methods on objects that are not a BaseTransaction.
	String       traceNo="";
	if (method.isAnnotationPresent(Stage.class))
	{
		isStage=true;
		if (obj instanceof BaseTransaction)
		{  BaseTransaction tx=(BaseTransaction)obj;
		   traceNo=tx.getTraceNo();
		}
	}
	
    if (isStage)
    {
  	  PLOG.dev.info("TX:{} - {}:{} begin",traceNo,method.getDeclaringClass().getName(),method.getName());
    } 
    // If the method throws, the end line is not written.
    Object result =proxy.invokeSuper(obj,args);
    if (isStage)
    {
  	  PLOG.dev.info("TX:{} - {}:{} end",traceNo,method.getDeclaringClass().getName(),method.getName());
    } 

    return result;	

  }

}
