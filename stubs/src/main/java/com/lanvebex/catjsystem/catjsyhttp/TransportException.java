package com.lanvebex.catjsystem.catjsyhttp;

/**
 * Stand-in for the maker's framework class TransportException: an HTTP exchange that failed.
 */
public class TransportException extends Exception
{
    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
