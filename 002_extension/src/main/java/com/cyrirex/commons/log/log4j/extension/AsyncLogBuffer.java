/*
 * Collapses logging events into one counter per rendered message, and later rebuilds one event per
 * distinct message whose text carries the repeat count. The first event appended supplies the
 * logger, level and caller class for every rebuilt event.
 */
package com.cyrirex.commons.log.log4j.extension;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.spi.LoggingEvent;

/**
 * 异步日志缓存区
 * 
 */
public class AsyncLogBuffer {

    /**
     * Keyed by rendered message; each value is the number of appends of that message.
     */
    private final ConcurrentMap<String, AtomicInteger> logMap;

    /**
     * Counts distinct messages, not events: it grows only when putIfAbsent adds a new key.
     */
    private final AtomicInteger                        counter;

    private LoggingEvent                               sample;

    public AsyncLogBuffer(int initialCapacity){
        this.logMap = new ConcurrentHashMap<String, AtomicInteger>(initialCapacity);
        this.counter = new AtomicInteger(0);
    }

    public void append(LoggingEvent event) {
        if (sample == null) {
            sample = event;
        }
        // The message is rendered as log4j renders it, a null one as "null". A new key starts at
        // 1, so three identical messages give a count of 3.
        AtomicInteger val = logMap.putIfAbsent(String.valueOf(event.getRenderedMessage()), newAtomicInteger());
        if (val != null) {
            val.incrementAndGet();
        } else {
            counter.incrementAndGet();
        }

    }

    public List<LoggingEvent> getLogs() {
        List<LoggingEvent> logs = new ArrayList<LoggingEvent>(logMap.size());
        for (Map.Entry<String, AtomicInteger> entry : logMap.entrySet()) {
            logs.add(packageLog(entry));
        }

        return logs;
    }

    public int size() {
        return counter.intValue();
    }

    private LoggingEvent packageLog(Map.Entry<String, AtomicInteger> entry) {
        if(sample == null) {
            throw new RuntimeException("sample is null.");
        }
        // The count follows a comma, so key "disk full" with value 3 gives "disk full,3".
        final String message = String.format("%s,%d", entry.getKey(), entry.getValue().intValue());
        // Logger and level come from the sample, so messages first logged at other levels are
        // written at its level, and no throwable is carried.
        return new LoggingEvent(sample.getFQNOfLoggerClass(), sample.getLogger(), sample.getLevel(),message, null);
    }

    private AtomicInteger newAtomicInteger() {
        return new AtomicInteger(1);
    }

}
