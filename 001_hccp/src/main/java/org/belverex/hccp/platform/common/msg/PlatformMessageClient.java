/*
 * Sends one serialized request over a new TCP connection and reads back one reply. Each message on
 * the wire is a 4-byte big-endian length prefix followed by that many body bytes. sendAndReceive
 * serializes the request with PlatformMessageUtils, writes the prefix from encodeLength and then
 * the body, reads exactly four bytes back, decodes them with decodeLength, and reads that many
 * bytes before deserializing. Each call opens and closes its own socket, and any failure reaches
 * the caller as a PlatformMessageException.
 */
package org.belverex.hccp.platform.common.msg;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

public final class PlatformMessageClient {
	
	public static PlatformMessage sendAndReceive(PlatformMessage req,String address,int port,int connectTimeoutInSeconds) throws PlatformMessageException {
		try {
			InetAddress _address = InetAddress.getByName(address);
			Socket s = new Socket();
			Socket s2 = null;
			OutputStream s2Outer = null, s2Inner = null;
			InputStream s2Outer2 = null, s2Inner2 = null;
			try {
				s2 = s;
				// The seconds value is turned into milliseconds for the connect timeout, so 3
				// gives 3000, and 0 lets the connect wait with no limit.
				s.connect(new InetSocketAddress(_address,port), connectTimeoutInSeconds*1000);
				// This value also becomes the read timeout in milliseconds, e.g. 5
				// gives 5000; 0 means reads wait indefinitely.
				s.setSoTimeout(connectTimeoutInSeconds*1000);
				s2Outer = s2.getOutputStream();
				s2Inner = s2Outer;
				s2Outer2 = s2.getInputStream();
				s2Inner2 = s2Outer2;
				byte[] _bytes = PlatformMessageUtils.serialize(req);
				s2Inner.write(encodeLength(_bytes.length));
				s2Inner.write(_bytes);
				s2Inner.flush();
				int _toRead = 4;
				int _readCount;
				int _offset = 0;
				byte[] _lenHolder = new byte[_toRead];
				// A single read may return fewer bytes than asked for, so the loop keeps reading
				// until all four are in. For example, reads of 3 bytes and then 1 byte fill the
				// prefix; a return of -1 stops the loop early.
				while(_toRead>0 && (_readCount=s2Inner2.read(_lenHolder,_offset,_toRead))>=0) {
					_offset += _readCount;
					_toRead -= _readCount;
				}
				if (_toRead>0)
					throw new PlatformMessageException("Connection closed before the message length was received");
				_toRead = decodeLength(_lenHolder);
				// A negative length is rejected. A length of 0 skips the body loop and passes an
				// empty array to deserialize.
				if (_toRead<0)
					throw new PlatformMessageException("Invalid message length: "+_toRead);
				byte[] _chunk = new byte[8192];
				// The starting capacity is capped at the 8192-byte chunk size, so a large declared
				// length does not allocate its full size before any body bytes arrive.
				ByteArrayOutputStream _received = new ByteArrayOutputStream(Math.min(_toRead, _chunk.length));
				while(_toRead>0 && (_readCount=s2Inner2.read(_chunk,0,Math.min(_chunk.length,_toRead)))>=0) {
					_received.write(_chunk,0,_readCount);
					_toRead -= _readCount;
				}
				if (_toRead>0)
					throw new PlatformMessageException("Connection closed before the message was fully received");
				_bytes = _received.toByteArray();
				return PlatformMessageUtils.deserialize(_bytes);
			} finally {
				if (s2Outer2!=null)
					try {s2Outer2.close();}catch(Exception eeee) {}
				if (s2Outer!=null)
					try {s2Outer.close();}catch(Exception eeee) {}
				if (s2!=null)
					try {s2.close();}catch(Exception eeee) {}
			}
		} catch(Throwable t) {
			// Throwable is caught here, so a PlatformMessageException thrown inside is wrapped
			// once more as the cause of a new one carrying the same message.
			throw new PlatformMessageException(t.getMessage(),t);
		}
	}
	/**
	 * ByteBuffer writes big-endian by default, so 300 becomes the bytes 00 00 01 2C.
	 */
	static byte[] encodeLength(int l) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.putInt(l);
		b.rewind();
		byte[] _ret = new byte[4];
		b.get(_ret);
		return _ret;
	}
	/**
	 * Reads the first four bytes as a big-endian int, which reverses encodeLength.
	 */
	static int decodeLength(byte[] barr) {
		ByteBuffer b = ByteBuffer.wrap(barr);
		return b.getInt();
	}
	

}
