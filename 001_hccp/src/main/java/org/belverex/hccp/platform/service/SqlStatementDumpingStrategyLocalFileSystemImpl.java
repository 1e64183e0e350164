/*
 * Writes the SQL text and parameters of a data manipulation to local dump files under a configured
 * root. Files are grouped in one directory per day and service id. Directories already checked are
 * remembered in a synchronized weak map, so later dumps skip mkdirs.
 */
package org.belverex.hccp.platform.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.LocalDateTime;
import org.belverex.hccp.platform.common.PLOG;

public class SqlStatementDumpingStrategyLocalFileSystemImpl implements SqlStatementDumpingStrategy {
    /**
     * With weak keys, an entry can vanish once its key string is unreferenced; the directory is
     * then just checked again.
     */
    private Map<String, File> directoryCache = Collections.synchronizedMap(new WeakHashMap<String, File>(4096));
    private String contentRoot;

    /**
     * The root must already exist as a writable, searchable directory; a trailing separator is
     * added so path parts can be appended directly.
     */
    public void setContentRoot(final String contentRoot) {
        File file = new File(contentRoot);
        if (file.exists() && file.isDirectory() && file.canWrite() && file.canExecute()) {
            this.contentRoot = contentRoot;
        } else {
            throw new ServiceException("Bad FileSystem SqlStatement Dumping Root :" + contentRoot);
        }

        if (!this.contentRoot.endsWith("\\") && !this.contentRoot.endsWith("/")) {
            this.contentRoot += File.separatorChar;
        }

    }

    @Override
    public void dump(DataManipulationStamp ds, SqlStatementDataManipulation sdm, Throwable cause) {
        StringBuilder path = new StringBuilder();
        path.append(contentRoot);
        final LocalDateTime d = new LocalDateTime(Instant.ofEpochMilli(ds.getTimestamp()), DateTimeZone.getDefault());
        // Packs the day into eight digits, yyyyMMdd, in the JVM's default time zone; month 3 and
        // day 5 add 300 + 5 = 305 to the year times 10000.
        path.append(d.getYear() * 10000 + d.getMonthOfYear() * 100 + d.getDayOfMonth()).append(File.separatorChar);
        path.append(ds.getServiceId()).append(File.separatorChar);

        final String pathDir = path.toString();
        File pathFile = directoryCache.get(pathDir);
        if (pathFile == null) {
            pathFile = new File(pathDir);
            pathFile.mkdirs();

            if (pathFile.exists() && pathFile.isDirectory() && pathFile.canWrite() && pathFile.canExecute()) {
                directoryCache.put(pathDir, pathFile);
            } else {
                throw new ServiceException("Bad FileSystem SqlStatement Dumping Dir :" + pathDir);
            }
        }

        // File name is the timestamp, an underscore, the trace number and a dump suffix; the
        // stream appends, so dumps with the same stamp share one file.
        path.append(ds.getTimestamp()).append('_').append(ds.getTraceNo()).append('.').append("dump");
        final File file = new File(path.toString());
        try (PrintWriter dumpWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"))) {
            dumpWriter.println(sdm.getSql());
            for (Map.Entry<?, ?> next : sdm.getParameters().entrySet()) {
                dumpWriter.print(next.getKey());
                dumpWriter.print('=');
                dumpWriter.println(next.getValue());
            }
        } catch (Throwable e) {
            PLOG.normal.error("Backup Session Inbound Bytes error");
            PLOG.normal.error(e.getMessage(), e);
        }

    }
}
