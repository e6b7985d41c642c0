package com.lanvebex.catjsystem;

import java.util.Hashtable;

/**
 * Stand-in for the maker's framework class CATSession: the session of the request that the
 * current thread serves. The host creates it, sets its user, values and properties, and makes it
 * current.
 */
public class CATSession
{
    private static ThreadLocal _current = new ThreadLocal();

    private String    _userID;
    private CATEnv    _env                = new CATEnv();
    private Hashtable _properties         = new Hashtable();
    private Hashtable _volatileProperties = new Hashtable();

    /**
     * userID is null for a session that nobody has signed in to.
     */
    public CATSession(String userID)
    {
        _userID = userID;
    }

    public static CATSession getCurrentSession()
    {
        return (CATSession) _current.get();
    }

    public void makeCurrent()
    {
        _current.set(this);
    }

    public CATEnv getEnv()
    {
        return _env;
    }

    public String getUserID()
    {
        return _userID;
    }

    public Object getProperty(String name)
    {
        return _properties.get(name);
    }

    public void setProperty(String name, Object value)
    {
        _properties.put(name, value);
    }

    public Object getVolatileProperty(String name)
    {
        return _volatileProperties.get(name);
    }

    public void setVolatileProperty(String name, Object value)
    {
        _volatileProperties.put(name, value);
    }
}
