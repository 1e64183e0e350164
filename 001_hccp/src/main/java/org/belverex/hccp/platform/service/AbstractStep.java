package org.belverex.hccp.platform.service;

/**
 * 步骤
 */
abstract class AbstractStep
{
  /**
   * 执行业务处理逻辑
   */
  abstract void  execute2();
}
