package com.lanvebex.catjsystem.catjsyhttp;

import java.io.OutputStream;

/**
 * Stand-in for the maker's framework interface ISerializable: writes the body of a request.
 */
public interface ISerializable
{
    void serialize(OutputStream stream) throws TransportException;
}
