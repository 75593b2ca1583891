/*
 * Checks that AsyncLogBuffer folds events with equal messages into one event whose message is the
 * text, a comma and the count. The first event seen for a message is the one kept: its logger and
 * level survive even when later duplicates come from another logger at another level. Messages
 * that are not strings, null included, merge by their string form.
 */
package com.cyrirex.commons.log.log4j.extension;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class AsyncLogBufferTest {

    @Test
    public void mergesRepeatedMessages() {
        Logger logger = Logger.getLogger("merge");
        AsyncLogBuffer buffer = new AsyncLogBuffer(16);
        buffer.append(new LoggingEvent(Logger.class.getName(), logger, Level.WARN, "timeout", null));
        for (String message : new String[] { "timeout", "disk full", "timeout" }) {
            buffer.append(new LoggingEvent(Logger.class.getName(), Logger.getRootLogger(), Level.INFO, message, null));
        }
        // Four appends but only two distinct messages, so two buffered events.
        assertEquals(2, buffer.size());

        Set<String> messages = new HashSet<String>();
        for (LoggingEvent event : buffer.getLogs()) {
            messages.add((String) event.getMessage());
            assertSame(logger, event.getLogger());
            assertEquals(Level.WARN, event.getLevel());
        }
        // "timeout" counts three: the first WARN event plus two INFO ones merged into it.
        assertEquals(new HashSet<String>(Arrays.asList("timeout,3", "disk full,1")), messages);
    }

    @Test
    public void mergesMessagesThatAreNoString() {
        AsyncLogBuffer buffer = new AsyncLogBuffer(16);
        for (Object message : new Object[] { 42, null, 42 }) {
            buffer.append(new LoggingEvent(Logger.class.getName(), Logger.getRootLogger(), Level.INFO, message, null));
        }
        Set<Object> messages = new HashSet<Object>();
        for (LoggingEvent event : buffer.getLogs()) {
            messages.add(event.getMessage());
        }
        // 42 appears twice and null once, and the merged messages are strings even for an Integer
        // input.
        assertEquals(new HashSet<Object>(Arrays.asList("42,2", "null,1")), messages);
    }
}
