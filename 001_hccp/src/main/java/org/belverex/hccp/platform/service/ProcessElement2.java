package org.belverex.hccp.platform.service;

/**
 * 类ProcessElement2.java的实现描述：交互节点元素
 */
abstract class ProcessElement2 {

    /**
     * Constructor
     */
    ProcessElement2() {
    }
}
