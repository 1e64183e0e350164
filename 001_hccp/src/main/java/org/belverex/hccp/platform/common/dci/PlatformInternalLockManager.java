package org.belverex.hccp.platform.common.dci;

/**
 * 表示平台内部锁管理器
 *
 */
public interface PlatformInternalLockManager {

    /**
     * 创建一个平台内部的锁并获取锁的控制权
     *
     * @param applicationId
     *            应用ID。
     * @param type
     *            锁的类型。
     * @param description
     *            说明。
     * @return 锁控制权获取成功时，则返回平台内部锁上下文对象，否则返回null。
     */
    PlatformInternalLockContext acquireLock(String applicationId, String type,
            String description);

    /**
     * 释放平台内部锁
     * 
     * @param context
     *            锁上下文。
     * @return 锁释放成功则返回true，否则返回false。
     */
    boolean releaseLock(PlatformInternalLockContext context);

}
