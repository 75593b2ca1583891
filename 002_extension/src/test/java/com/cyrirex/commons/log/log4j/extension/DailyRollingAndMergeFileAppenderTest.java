/*
 * Drives DailyRollingAndMergeFileAppender end to end through a log4j properties configuration and
 * parses the merged file it writes. logFourMessages routes the root logger to a file in the
 * temporary folder, logs four messages and records the counts the file must finally hold. The
 * MonitorCycle setting decides when merged lines are written. One test waits for a short cycle to
 * flush the lines; the other uses a long cycle and relies on LogManager.shutdown to write what is
 * left and stop the thread named Monitor.
 */
package com.cyrirex.commons.log.log4j.extension;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DailyRollingAndMergeFileAppenderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by logFourMessages, so a test must call it before comparing.
     */
    private final Map<String, Integer> expected = new HashMap<String, Integer>();

    private File logFourMessages(String monitorCycle) {
        File file = new File(tmp.getRoot(), "merge.log");
        Properties props = new Properties();
        props.setProperty("log4j.rootLogger", "INFO, merge");
        props.setProperty("log4j.appender.merge", DailyRollingAndMergeFileAppender.class.getName());
        props.setProperty("log4j.appender.merge.File", file.getPath());
        props.setProperty("log4j.appender.merge.DatePattern", "'.'yyyy-MM-dd");
        props.setProperty("log4j.appender.merge.MonitorCycle", monitorCycle);
        props.setProperty("log4j.appender.merge.InitialCapacity", "64");
        props.setProperty("log4j.appender.merge.layout", "org.apache.log4j.PatternLayout");
        // Pattern is only the message and a newline, so each line reads message,count with nothing
        // before it.
        props.setProperty("log4j.appender.merge.layout.ConversionPattern", "%m%n");
        PropertyConfigurator.configure(props);

        Logger logger = Logger.getLogger(getClass());
        for (String message : new String[] { "timeout", "timeout", "disk full", "timeout" }) {
            logger.info(message);
        }
        expected.put("timeout", 3);
        expected.put("disk full", 1);
        return file;
    }

    private static Map<String, Integer> counts(File file) throws Exception {
        Map<String, Integer> counts = new HashMap<String, Integer>();
        // 一个周期可能落在两次输出之间，同一消息的计数按行累加
        for (String line : Files.readAllLines(file.toPath())) {
            // Splitting at the last comma keeps commas inside a message; "disk full,1" gives "disk
            // full" and 1.
            int comma = line.lastIndexOf(',');
            String message = line.substring(0, comma);
            Integer count = counts.get(message);
            counts.put(message, (count == null ? 0 : count) + Integer.parseInt(line.substring(comma + 1)));
        }
        return counts;
    }

    @Test
    public void writesMergedCountsThroughLog4j() throws Exception {
        File file = logFourMessages("200");
        // Polls every 100 ms for up to 10 s until the counts match; the assert below reports any
        // mismatch left.
        for (long end = System.currentTimeMillis() + 10000; !counts(file).equals(expected) && System.currentTimeMillis() < end;) {
            Thread.sleep(100);
        }
        assertEquals(expected, counts(file));
    }

    @Test
    public void shutdownWritesWhatIsLeftAndEndsTheThreads() throws Exception {
        File file = logFourMessages("60000");
        LogManager.shutdown();
        // No waiting: a 60 s cycle cannot have fired yet, so these counts can only come from the
        // shutdown flush.
        assertEquals(expected, counts(file));
        // Shutdown must also have ended the Monitor thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertNotEquals("Monitor", thread.getName());
        }
    }
}
