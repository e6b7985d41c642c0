package com.lanvebex.catjsystem.catjsyxmlparser;

import java.util.Base64;

/**
 * Stand-in for the maker's framework class Util: the base64 form of the credentials file.
 */
public class Util
{
    public static byte[] base64(String text)
    {
        return Base64.getDecoder().decode(text);
    }

    public static String base64(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }
}
