/*
 * Empty interface with no members; it only names a type.
 */
package org.belverex.hccp.platform.service;

public interface ServiceContainer {
}
