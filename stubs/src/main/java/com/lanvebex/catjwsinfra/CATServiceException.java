package com.lanvebex.catjwsinfra;

/**
 * Stand-in for the maker's framework class CATServiceException: a service call that failed.
 */
public class CATServiceException extends Exception
{
    public CATServiceException(int code, String message)
    {
        super(message);
    }

    public CATServiceException(Throwable cause)
    {
        super(cause);
    }
}
