package org.belverex.hccp.platform.common.files;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The base class encapsulating system dependent operations according to type of I/O Source
 * 
 */
public abstract class PhysicalFile extends LogicalFile
{
	// ============================================ CONSTRUCTOR =========================================================
	/** Creates a physical file with the given name */
	protected PhysicalFile(final String name) {
		// Every physical file carries a name.
		super(name);
	}

	// ============================================ I/O =================================================================
	public abstract InputStream getInputStream();

	/**
	 * Implementations over read-only sources may throw UnsupportedOperationException, as
	 * MappedMemoryFile does.
	 */
	public abstract OutputStream getOutputStream();

	/** Provide the length of the underlying I/O source */
	public abstract long length();
	
	/** Returns true if the underlying I/O source exists */
	public abstract boolean exists();
}
