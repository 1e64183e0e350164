/*
 * Abstract contract for turning a raw message byte array into a ProcessFlow.
 */
package org.belverex.hccp.platform.service;

abstract class MessageDecoder {
  abstract ProcessFlow decode(byte[] message);
}
