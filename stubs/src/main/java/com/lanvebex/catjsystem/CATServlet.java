package com.lanvebex.catjsystem;

/**
 * Stand-in for the maker's framework class CATServlet: the host hands each request of a servlet
 * to its request method.
 */
public abstract class CATServlet
{
    public abstract void request(String attr, CATSession clientSession, CATServletRequest request);
}
