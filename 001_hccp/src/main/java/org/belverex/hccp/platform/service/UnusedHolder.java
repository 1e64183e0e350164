/*
 * Final class that declares no fields, methods or constructors.
 */
package org.belverex.hccp.platform.service;

final class UnusedHolder {
}
