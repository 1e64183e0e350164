/*
 * Base type whose subclasses report a name through getName.
 */
package org.belverex.hccp.platform.service;

abstract class NamedProvider
{
    /**
     * 获取名称
     */
    abstract String getName();
}
