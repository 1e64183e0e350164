/*
 * Flow node element with no state; its text form is ProcessStart{}.
 */
package org.belverex.hccp.platform.service;

/**
 * 类ProcessStart2.java的实现描述：处理开始点
 */
final class ProcessStart2 extends ProcessElement2 {

    /**
     * Constructor
     */
    ProcessStart2() {}

    @Override
    public final String toString() {
        return "ProcessStart{" +
                '}';
    }
}
