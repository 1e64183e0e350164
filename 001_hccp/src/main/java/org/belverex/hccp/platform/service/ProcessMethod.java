/*
 * Flow node element that records only the name of the method a node refers to, taken from the name
 * attribute of a method element.
 */
package org.belverex.hccp.platform.service;

/**
 * 类ProcessMethod.java的实现描述：处理方法
 */
final class ProcessMethod extends ProcessElement2 {

    private String name;

    /**
     * Constructor
     */
    ProcessMethod() {}

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return "ProcessMethod{" +
                "name='" + name + '\'' +
                '}';
    }
}
