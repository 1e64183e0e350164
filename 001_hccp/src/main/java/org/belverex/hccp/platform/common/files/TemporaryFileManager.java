package org.belverex.hccp.platform.common.files;

/**
 * A service for creating the names for large temporary buffers in media directories.
 *
 */
public interface TemporaryFileManager
{
	

}
