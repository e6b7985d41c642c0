package com.lanvebex.catjsystem.catjsymonitor;

/**
 * Stand-in for the maker's framework interface CATIMonitor: a named trace.
 */
public interface CATIMonitor
{
    boolean isTracing(int level);

    void traceText(String text);

    void traceException(String text, Throwable exception);
}
