package org.belverex.hccp.platform.common.files;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * An implementation of the TemporaryFileManager
 * 
 */
public class TemporaryFileManagerImpl implements TemporaryFileManager
{
	private MessageDigest digest = null;
	private Random random;
	private String root = "";
	private long counter = 0;
	private String label;

	// ============================================ CONSTRUCTOR =========================================================
	public TemporaryFileManagerImpl() {
	}

	// ============================================ INIT ================================================================
	public void initialize() throws NoSuchAlgorithmException {
		// MD5 yields 16 bytes, so each random name is 32 hex characters.
		digest = MessageDigest.getInstance("MD5");
		new Random();
		// Naming restarts at zero.
		counter = 0;
	}

	// ============================================ BUSINESS ============================================================
	/**
	 * Returns a random hex name for a temporary file
	 */
	public synchronized String getRandomName() {
		// Limit counter size
		if (counter > 99999999) {
			// The value is used before incrementing, so appended counters stay within 0..99999999,
			// at most eight digits.
			counter = 0;
		}

		StringBuilder sb = new StringBuilder();

		// Thread id, time and counter keep inputs distinct between calls, e.g. thread 7 and
		// counter 3 give "7.<millis>.3".
		sb.append(Thread.currentThread().getId());
		sb.append('.');
		sb.append(System.currentTimeMillis());
		sb.append('.');
		sb.append(counter++);

		// The digest and counter are shared state, which is why the method is synchronized; the
		// input is ASCII, so the default charset does not matter.
		digest.update(sb.toString().getBytes());

		// digest() also resets the MessageDigest, so the next call starts clean.
		final byte[] digestBytes = digest.digest();

		// Reuse the builder for the hex output
		sb.setLength(0);

		// In this loop, we convert the digest bytes into the hex equivalent
		for (int i = 0; i < digestBytes.length; i++) {

			int currentByte = digestBytes[i];

			if (currentByte < 0) {

				// Maps signed bytes to 0..255, e.g. -1 becomes 255.
				currentByte = (256 + (int) currentByte);
			}

			int upperNibble = currentByte / 16;

			int lowerNibble = currentByte % 16;

			// 48 is '0' and 55 + 10 is 'A', giving uppercase hex; e.g. 255 gives 15 and 15,
			// written "FF".
			sb.append((char) ((upperNibble < 10) ? upperNibble + 48 : upperNibble + 55));

			sb.append((char) ((lowerNibble < 10) ? lowerNibble + 48 : lowerNibble + 55));
		}

		return sb.toString();
	}

	/** Returns a digest for random file creation */
	private String digestToHex(final byte[] bytes) {

		// Same MD5 to uppercase hex conversion as getRandomName, applied to the given bytes.
		digest.update(bytes);

		final byte[] digestBytes = digest.digest();

		StringBuilder sb = new StringBuilder();

		// In this loop, we convert the digest bytes into the hex equivalent
		for (int i = 0; i < digestBytes.length; i++) {

			int currentByte = digestBytes[i];

			if (currentByte < 0) {

				currentByte = (256 + (int) currentByte);
			}

			int upperNibble = currentByte / 16;

			int lowerNibble = currentByte % 16;

			sb.append((char) ((upperNibble < 10) ? upperNibble + 48 : upperNibble + 55));

			sb.append((char) ((lowerNibble < 10) ? lowerNibble + 48 : lowerNibble + 55));
		}

		return sb.toString();
	}

	/** Returns a temporary file to be accessed using normal Java classes */
	public File getTempFile(final String subdirectory, final String prefix) {
		// Only builds the path; no file is created on disk.
		return new File(getTempName(subdirectory, prefix));
	}

	/** Returns a temporary file to be accessed using normal Java classes */
	public File getTempFile(final String subdirectory) {
		return new File(getTempName(subdirectory));
	}

	/** Returns a new RegularFile with a random path */
	public RegularFile createRegularFile(final String url) {
		// No subdirectory and no prefix, so the name sits directly under root.
		String tempName = getTempName(null);
		RegularFile file = new RegularFile(url);

		file.open(tempName);
		return file;
	}

	/** Returns a temporary filename built from root, subdirectory, prefix and a random name */
	public String getTempName(final String subdirectory) {
		return getTempName(subdirectory, null);
	}

	/** Returns a temporary filename built from root, subdirectory, prefix and a random name */
	public String getTempName(final String subdirectory, final String prefix) {
		StringBuilder sb = new StringBuilder();

		// Null or empty root adds nothing, leaving the path relative to the working directory.
		if (root != null && root.length() > 0) {
			sb.append(root);
			sb.append(File.separatorChar);
		}

		// The subdirectory is appended as given; it is not created here.
		if (subdirectory != null) {
			sb.append(subdirectory);
			sb.append(File.separatorChar);
		}

		if (prefix != null) {
			sb.append(prefix);
		}

		// Random part comes last, so a prefix sits directly before the 32 hex characters.
		sb.append(getRandomName());
		return sb.toString();
	}

	/**
	 * Allows the factory to set the root directory.
	 * 
	 * @param root the root directory name
	 */
	void setRoot(final String root) {
		this.root = root;
	}

	public void clearObsoleteFiles() {
	}
}
