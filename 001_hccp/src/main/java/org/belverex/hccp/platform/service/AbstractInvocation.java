/*
 * Base type for requests executed through a parameterless invoke.
 */
package org.belverex.hccp.platform.service;

abstract class AbstractInvocation
{ 
  /**
   * 执行请求
   */
  abstract void  invoke();
}
