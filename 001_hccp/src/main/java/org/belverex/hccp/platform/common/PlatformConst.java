/*
 * Non-instantiable holder of platform constants, here the four heartbeat bytes.
 */
package org.belverex.hccp.platform.common;

/**
 * 平台常量
 *
 */
public abstract class PlatformConst {

    /**
     * 心跳字节
     */
    public static final byte[] SCL_PING_PONG_BYTES = new byte[] { 0x7F, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

    private PlatformConst() {

    }
}
