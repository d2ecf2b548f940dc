package com.lorrato.sdk.crash;

import com.melredor.sdk.crash.LogcatDumpThread;

/**
 * Writes this process's logcat lines to a dump file under the log path; the first stack's
 * LogcatDumpThread does the reading and writing.
 */
final class LogcatWriter {

    private final LogcatDumpThread thread;

    LogcatWriter(LogcatManager manager, String pid, String path) {
        thread = new LogcatDumpThread(manager, pid, path);
    }

    void start() {
        thread.start();
    }

    void stopLogging() {
        // Only signals the thread and returns without waiting for it.
        thread.requestStop();
    }
}
