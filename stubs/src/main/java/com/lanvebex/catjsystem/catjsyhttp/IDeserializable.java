package com.lanvebex.catjsystem.catjsyhttp;

import java.io.InputStream;

/**
 * Stand-in for the maker's framework interface IDeserializable: reads the body of a reply.
 */
public interface IDeserializable
{
    void deserialize(InputStream stream) throws TransportException;
}
