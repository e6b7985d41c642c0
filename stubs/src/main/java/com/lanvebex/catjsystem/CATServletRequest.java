package com.lanvebex.catjsystem;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the maker's framework class CATServletRequest: the body of a request and the
 * stream of its reply.
 */
public class CATServletRequest
{
    private InputStream  _input;
    private OutputStream _output;

    public CATServletRequest(InputStream input, OutputStream output)
    {
        _input = input;
        _output = output;
    }

    public InputStream getInput()
    {
        return _input;
    }

    public OutputStream getOutput()
    {
        return _output;
    }
}
