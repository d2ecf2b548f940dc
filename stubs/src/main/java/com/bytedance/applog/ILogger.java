package com.bytedance.applog;

/**
 * Stand-in for the ad platform's log sink type (not served by the registry).
 */
public interface ILogger {
    void log(String msg, Throwable t);
}
