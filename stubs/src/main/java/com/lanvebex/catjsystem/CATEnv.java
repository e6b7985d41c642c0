package com.lanvebex.catjsystem;

import java.util.Hashtable;

/**
 * Stand-in for the environment of the maker's framework session: a value that the host has set,
 * else the process environment's.
 */
public class CATEnv
{
    private Hashtable _values = new Hashtable();

    public String getValue(String name, String defaultValue)
    {
        String value = (String) _values.get(name);
        if (value == null)
            value = System.getenv(name);
        return value == null ? defaultValue : value;
    }

    public void setValue(String name, String value)
    {
        _values.put(name, value);
    }
}
