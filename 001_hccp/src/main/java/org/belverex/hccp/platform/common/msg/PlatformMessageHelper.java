/*
 * Declares an empty, package-private final class with no members.
 */
package org.belverex.hccp.platform.common.msg;

final class PlatformMessageHelper {
}
