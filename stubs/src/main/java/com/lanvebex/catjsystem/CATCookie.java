package com.lanvebex.catjsystem;

/**
 * Stand-in for the maker's framework class CATCookie: a cookie that the host keeps for a session.
 */
public class CATCookie
{
    private String _name;
    private String _value;
    private String _domain;
    private String _path;

    public CATCookie(String name, String value, String domain, String path)
    {
        _name = name;
        _value = value;
        _domain = domain;
        _path = path;
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }

    public String getDomain()
    {
        return _domain;
    }

    public String getPath()
    {
        return _path;
    }
}
