/*
 * Lets an implementing class be handed the platform internal lock manager through one setter.
 */
package org.belverex.hccp.management.common;

import org.belverex.hccp.platform.common.dci.PlatformInternalLockManager;

public interface LockManagerAware {
    void setLockManager(PlatformInternalLockManager lockManager);
}
