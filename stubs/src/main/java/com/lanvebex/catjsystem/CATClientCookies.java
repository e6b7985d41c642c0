package com.lanvebex.catjsystem;

import java.net.HttpCookie;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Stand-in for the maker's framework class CATClientCookies: the process's cookie jar for its
 * HTTP calls, one set of cookies a host.
 */
public class CATClientCookies
{
    private static CATClientCookies _instance = new CATClientCookies();

    private Hashtable _cookiesPerHost = new Hashtable();

    public static CATClientCookies getInstance()
    {
        return _instance;
    }

    /**
     * Keeps the cookie of a "Set-Cookie:..." or "Cookie:..." header line for the url's host.
     */
    public synchronized void readCookies(String line, URL url)
    {
        Hashtable cookies = (Hashtable) _cookiesPerHost.get(url.getHost());
        if (cookies == null)
        {
            cookies = new Hashtable();
            _cookiesPerHost.put(url.getHost(), cookies);
        }
        for (Iterator i = HttpCookie.parse(line.substring(line.indexOf(':') + 1)).iterator(); i.hasNext();)
        {
            HttpCookie cookie = (HttpCookie) i.next();
            cookies.put(cookie.getName(), cookie);
        }
    }

    /**
     * Gives the "Cookie: ..." header lines for the url, none when no cookie is kept for its host.
     */
    public synchronized String[] writeCookies(URL url)
    {
        Hashtable cookies = (Hashtable) _cookiesPerHost.get(url.getHost());
        if (cookies == null || cookies.isEmpty())
            return new String[0];
        StringBuffer line = new StringBuffer("Cookie:");
        for (Enumeration e = cookies.elements(); e.hasMoreElements();)
        {
            HttpCookie cookie = (HttpCookie) e.nextElement();
            line.append(' ').append(cookie.getName()).append('=').append(cookie.getValue()).append(';');
        }
        return new String[] { line.toString() };
    }
}
