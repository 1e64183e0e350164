/*
 * Declares a package-private final class that has no declared members.
 */
package org.belverex.hccp.platform.core;

final class EmptyHolder {
}
