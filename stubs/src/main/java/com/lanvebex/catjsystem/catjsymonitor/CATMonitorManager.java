package com.lanvebex.catjsystem.catjsymonitor;

/**
 * Stand-in for the maker's framework class CATMonitorManager: its monitors trace to standard
 * error the levels up to the system property CATTraceLevel, and nothing when it is not set.
 */
public class CATMonitorManager
{
    public static CATIMonitor get(final String name)
    {
        return new CATIMonitor()
        {
            public boolean isTracing(int level)
            {
                return level <= Integer.getInteger("CATTraceLevel", 0).intValue();
            }

            public void traceText(String text)
            {
                System.err.println(name + ": " + text);
            }

            public void traceException(String text, Throwable exception)
            {
                traceText(text);
                exception.printStackTrace();
            }
        };
    }
}
