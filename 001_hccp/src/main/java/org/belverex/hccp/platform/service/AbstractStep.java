package org.belverex.hccp.platform.service;

/**
 * 步骤
 */
abstract class AbstractStep
{
  /**
   * 停止
   */
  abstract void  stop();
}
