/*
 * Log4j appender that counts each event in an AsyncLogBuffer instead of writing it, and hands
 * whole buffers to a single background thread that writes one merged line per distinct message
 * through the daily-rolling parent. A "Monitor" thread started in the constructor sets the flush
 * flag on every cycle, then under the lock swaps in a fresh buffer and queues the old one on the
 * pool. The shared lock orders appends against swaps, and close stops the monitor, flushes what
 * remains and waits for the pool before closing the file.
 */
package com.cyrirex.commons.log.log4j.extension;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 按天拆分并对日志内容进行合并的log4j appender。
 * 
 */
public class DailyRollingAndMergeFileAppender extends DailyRollingFileAppender {

    private static final long           DEFAULT_MONITOR_INTERVAL = 1000L;

    private static final int            DEFAULT_CAPACITY         = 1024;

    private int                         initialCapacity;

    private long                        monitorCycle;

    //异步日志缓存
    private AsyncLogBuffer              logBuffer;

    /**
     * Read outside the lock and checked again inside it, so each request leads to one swap.
     */
    private volatile boolean            shouldFlushLog           = false;

    private final Object                lock                     = new Object();

    /**
     * A single worker writes swapped-out buffers in the order they were queued.
     */
    private final ExecutorService       pool                     = Executors.newSingleThreadExecutor();

    private Thread                      monitor;

    public DailyRollingAndMergeFileAppender(){
        // Fields still hold their defaults here, so the first buffer always gets 1024; a
        // configured capacity reaches only buffers made later in switchBuffer.
        if (initialCapacity == 0) {
            initialCapacity = DEFAULT_CAPACITY;
        }
        logBuffer = new AsyncLogBuffer(initialCapacity);
        startMonitor();
    }

    private void startMonitor() {
        monitor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        setFlushStatus();
                        if (shouldFlushLog) {
                            synchronized (lock) {
                                if (shouldFlushLog) {
                                    shouldFlushLog = false;
                                    switchBuffer();
                                }
                            }
                        }

                        // An unset cycle falls back to one second, and the field is read on each
                        // loop, so a later setter call applies from the next sleep.
                        if (monitorCycle == 0) {
                            monitorCycle = DEFAULT_MONITOR_INTERVAL;
                        }
                        TimeUnit.MILLISECONDS.sleep(monitorCycle);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and leaves the loop, which lets close join the
                    // monitor.
                    Thread.currentThread().interrupt();
                    return;
                }

            }
        }, "Monitor");

        monitor.start();
    }

    /**
     * log4j配置属性
     * 
     * @param initialCapacity
     */
    public void setInitialCapacity(int initialCapacity) {
        this.initialCapacity = initialCapacity;
    }

    public void setMonitorCycle(long monitorCycle) {
        this.monitorCycle = monitorCycle;
    }

    @Override
    public void subAppend(LoggingEvent event) {
        // 与switchBuffer同锁，换缓存后不会再有日志写进已交给pool的旧缓存
        synchronized (lock) {
            logBuffer.append(event);
        }
    }

    /**
     * 停止monitor，写出缓存中剩余的日志，等pool写完后关闭文件
     */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        // The monitor must stop before the final swap so that no other swap runs alongside it, and
        // waiting on the pool makes every queued buffer reach the file before super.close.
        monitor.interrupt();
        try {
            monitor.join();
            synchronized (lock) {
                switchBuffer();
            }
            pool.shutdown();
            pool.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.close();
    }

    private void checkFlushStatus() {
        // With 1024 slots a flush is requested once more than 768 distinct messages are held.
        if (logBuffer.size() > initialCapacity * 0.75) {
            setFlushStatus();
        }
    }

    private void setFlushStatus() {
        if (!shouldFlushLog) {
            synchronized (lock) {
                if (!shouldFlushLog) {
                    shouldFlushLog = true;
                }
            }
        }
    }

    private void subAppend0(List<LoggingEvent> logs) {
        for (LoggingEvent event : logs) {
            //调用父类的输出方法
            super.subAppend(event);
        }
    }

    private void switchBuffer() {
        final AsyncLogBuffer backup = logBuffer;
        // Runs only under the lock, so no append can land in a buffer after it has been handed to
        // the pool.
        logBuffer = new AsyncLogBuffer(initialCapacity);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                subAppend0(backup.getLogs());
            }
        });
    }
}
