package com.lanvebex.catjsystem.catjsysso;

/**
 * Stand-in for the maker's framework class DirectoryAccessException: a failure of an SSO
 * directory.
 */
public class DirectoryAccessException extends Exception
{
    public DirectoryAccessException(String message)
    {
        super(message);
    }
}
