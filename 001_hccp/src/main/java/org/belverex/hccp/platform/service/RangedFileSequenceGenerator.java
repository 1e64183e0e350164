/*
 * Hands out date-scoped sequence numbers from one counter file per day, keeping each day's counter
 * within a configured range. The constructor checks the base directory and parses the range
 * bounds. fetchSequence runs under a one-permit semaphore and reopens the file when the date
 * changes. It raises a counter below the lower bound up to that bound, increments it, checks the
 * upper bound, persists the counter and returns it beneath the date digits.
 */
package org.belverex.hccp.platform.service;

import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.Semaphore;

import org.belverex.hccp.platform.common.PLOG;
import org.belverex.hccp.platform.common.utils.DateTimeUtils;

final class RangedFileSequenceGenerator extends SequenceGenerator {
  private Semaphore lock = new Semaphore(1);
  private StringBuilder pathBuilder;
  private int basePathLength = 0;
  private RandomAccessFile sequenceFile = null;
  private long currentDate = 0;
  private long minSequence = 0;
  private long maxSequence = 90000000000L;

  public RangedFileSequenceGenerator(String basePath, String minSequenceText, String maxSequenceText) {
    File baseDirectory = new File(basePath);
    if (!baseDirectory.exists() || !baseDirectory.isDirectory() || !baseDirectory.canWrite()) {
      throw new ServiceException(new StringBuilder("Bad Local Sequence File Path:").append(basePath).toString());
    }

    this.pathBuilder = new StringBuilder();
    this.pathBuilder.append(basePath);

    if (!basePath.endsWith("\\") && !basePath.endsWith("/")) {
      this.pathBuilder.append(File.separatorChar);
    }
    this.basePathLength = this.pathBuilder.length();

    try {
      // A null or non-numeric bound fails parsing and is reported with both texts.
      this.minSequence = Long.parseLong(minSequenceText);
      this.maxSequence = Long.parseLong(maxSequenceText);
    } catch (Throwable t) {
      throw new ServiceException(String.format("invalid Sequence Section [%s] [%s]", minSequenceText, maxSequenceText));
    }
    // Accepted ranges satisfy 0 < min < max < 90000000000, such as 1000 and 2000; the pairs 0 and
    // 2000, or 2000 and 1000, are rejected.
    if (this.minSequence <= 0 || this.maxSequence >= 90000000000L || this.minSequence >= this.maxSequence) {
      throw new ServiceException(String.format("invalid Sequence Section [%s] [%s]", minSequenceText, maxSequenceText));
    }
  }

  private final long fetchSequence() {
    PLOG.normal.debug("nextSequence BEGIN");

    // Three interrupted acquire attempts end in ServiceException without a release, since no
    // permit was taken.
    int retryCount = 3;
    while (true) {
      try {
        this.lock.acquire();
        break;
      } catch (InterruptedException e) {
        retryCount--;
        if (retryCount == 0) {
          throw new ServiceException("get Next Sequence Error");
        }
      }
    }

    try {
      long currentDateLong = DateTimeUtils.getCurrentDateInteger();
      // one sequence file per day, named after the date
      if (this.currentDate != currentDateLong) {
        this.pathBuilder.append(currentDateLong);
        File currentFile = new File(this.pathBuilder.toString());
        // Cuts the builder back to base path plus separator, so the next date name is appended to
        // the directory rather than to this file name.
        this.pathBuilder.setLength(this.basePathLength);

        if (!currentFile.exists()) {
          currentFile.createNewFile();
        }

        if (this.sequenceFile != null) {
          try {
            this.sequenceFile.close();
          } catch (Throwable ignored) {
            PLOG.critical.warn("close old sequence file error", ignored);
          }
        }
        // Mode rwd writes each counter update through to storage before writeLong returns.
        this.sequenceFile = new RandomAccessFile(currentFile, "rwd");
        this.currentDate = currentDateLong;
      }

      long currentSequence = 0;
      try {
        this.sequenceFile.seek(0L);
        // An empty new file throws EOFException, leaving the counter at 0 for the minimum check
        // below.
        currentSequence = this.sequenceFile.readLong();
      } catch (EOFException ignored) {
        PLOG.critical.warn("read sequence from file got EOFException");
      }

      // With min 1000, a day's first number uses counter 1001, and a stored 1500 yields 1501;
      // returned counters are always above min.
      if (currentSequence < this.minSequence) {
        currentSequence = this.minSequence;
      }
      currentSequence++;
      // With max 2000, once the file holds 2000 every call fails until a new date selects another
      // file.
      if (currentSequence > this.maxSequence) {
        throw new ServiceException("Current Sequence exceeds Max Limit.");
      }

      // The counter is written back only after passing the cap, so a rejected call leaves the file
      // unchanged.
      this.sequenceFile.seek(0L);
      this.sequenceFile.writeLong(currentSequence);
      // date in the leading digits, daily counter in the last eleven
      return currentDateLong * 100000000000L + currentSequence;
    } catch (ServiceException exception) {
      throw exception;
    } catch (Exception exception) {
      throw new ServiceException("get Next Sequence Error", exception);
    } finally {
      this.lock.release();
      PLOG.normal.debug("nextSequence END");
    }
  }

  @Override
  public final void shutdown() {
    if (this.sequenceFile != null) {
      try {
        this.sequenceFile.close();
      } catch (Throwable ignored) {
      }
    }
  }

  @Override
  final long nextSequence() {
    return fetchSequence();
  }
}
