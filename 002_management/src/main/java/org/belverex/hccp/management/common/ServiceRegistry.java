/*
 * Empty interface with no methods, so implementing it adds no behavior.
 */
package org.belverex.hccp.management.common;

public interface ServiceRegistry
{
}
