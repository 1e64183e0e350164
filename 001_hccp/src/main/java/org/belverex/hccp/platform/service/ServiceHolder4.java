/*
 * Declares a final package-private class with no members.
 */
package org.belverex.hccp.platform.service;

final class ServiceHolder4 {
}
