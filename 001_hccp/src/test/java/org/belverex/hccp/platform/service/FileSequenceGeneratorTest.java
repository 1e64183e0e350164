/*
 * Checks the file-backed sequence generators in a fresh temporary folder per test. Numbers are
 * today's date times 10^11 plus a counter, and the counter continues when a new generator opens
 * the same folder. The ranged generator starts after its begin value and refuses numbers past its
 * end, and a missing folder is refused at construction.
 */
package org.belverex.hccp.platform.service;

import static org.junit.Assert.assertEquals;

import org.belverex.hccp.platform.common.utils.DateTimeUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * F1: the local profile's sequence numbers, date * 10^11 + a daily counter kept in a file.
 */
public class FileSequenceGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void countsOnAcrossRestarts() throws Exception {
		String path = folder.getRoot().getAbsolutePath();
		// The day prefix is getCurrentDateInteger times 10^11, leaving eleven digits for the
		// counter.
		long day = DateTimeUtils.getCurrentDateInteger() * 100000000000L;
		FileSequenceGenerator g = new FileSequenceGenerator(path);
		assertEquals(day + 1, g.nextSequence());
		assertEquals(day + 2, g.nextSequence());
		g.shutdown();
		g = new FileSequenceGenerator(path);
		assertEquals(day + 3, g.nextSequence());
		g.shutdown();
	}

	@Test
	public void rangedStartsAfterBeginAndStopsAtEnd() throws Exception {
		long day = DateTimeUtils.getCurrentDateInteger() * 100000000000L;
		RangedFileSequenceGenerator g = new RangedFileSequenceGenerator(folder.getRoot().getAbsolutePath(), "100", "101");
		// Begin 100 and end 101 allow exactly one number, 101.
		assertEquals(day + 101, g.nextSequence());
		try {
			g.nextSequence();
			throw new AssertionError("past the end");
		} catch (ServiceException expected) {
		}
		g.shutdown();
	}

	@Test(expected = ServiceException.class)
	public void missingDirectoryIsRefused() {
		new FileSequenceGenerator(folder.getRoot().getAbsolutePath() + "/none");
	}
}
