/*
 * Declares an empty, package-private final class with no members.
 */
package org.belverex.hccp.platform.service;

final class ServiceConstants2 {
}
