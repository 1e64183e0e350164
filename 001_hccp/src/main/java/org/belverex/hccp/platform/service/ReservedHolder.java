/*
 * Empty final class with no fields or methods.
 */
package org.belverex.hccp.platform.service;

final class ReservedHolder {
}
