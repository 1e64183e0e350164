package org.belverex.hccp.platform.common.dci;

/**
 * 表示锁上下文
 *
 */
public interface PlatformInternalLockContext {

    /**
     * 获取锁Key
     * 
     * @return 锁Key。
     */
    String getStrKey();

}
