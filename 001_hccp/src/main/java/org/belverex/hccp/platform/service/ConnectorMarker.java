/*
 * Declares an empty package-private final class that has no fields or methods.
 */
package org.belverex.hccp.platform.service;

final class ConnectorMarker {
}
