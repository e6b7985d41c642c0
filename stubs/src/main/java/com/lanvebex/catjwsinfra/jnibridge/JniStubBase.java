package com.lanvebex.catjwsinfra.jnibridge;

/**
 * Stand-in for the maker's framework class JniStubBase: the base of a Java stub whose methods
 * the native library serves.
 */
public abstract class JniStubBase
{
    private String _stubString;

    protected JniStubBase(String stubString)
    {
        _stubString = stubString;
    }

    protected abstract String getIID();
}
