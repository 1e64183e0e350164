/*
 * Presents a slice of an in-memory byte array as a read-only file: every getInputStream call opens
 * a fresh stream over the same slice, writes are refused, and the file always reports that it
 * exists.
 */
package org.belverex.hccp.platform.common.files;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A memory mapped file based on a byte array (or a sub-set of one)
 * 
 */
public class MappedMemoryFile extends PhysicalFile
{
	private byte[] data = null;
	private int offset = 0;
	private int length = 0;

	// ============================================ CONSTRUCTOR =========================================================
	public MappedMemoryFile(final String name, final byte[] data, final int offset, final int length) {
		super(name);
		// The array is stored by reference, not copied, so later changes to it show up in streams
		// opened afterwards.
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	// ============================================ I/O =================================================================
	@Override
	public InputStream getInputStream() {
		// ByteArrayInputStream stops at the array end: with a 10-byte array, offset 4 and length
		// 10, the stream yields 6 bytes while length() still reports 10.
		return new ByteArrayInputStream(data, offset, length);
	}

	@Override
	public OutputStream getOutputStream() {
		throw new UnsupportedOperationException("Can't write to a Mapped Memory File");
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public boolean exists() {
		return true;
	}

}
