package org.belverex.hccp.platform.service;

/**
 * 空标记
 */
final class EmptyMarker
{
}
