package com.lanvebex.catjsystem.catjsyhttp;

import com.lanvebex.catjsystem.CATClientCookies;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the maker's framework class HttpConnection: an HTTP POST with the JDK's
 * HttpURLConnection, carrying the cookies that CATClientCookies keeps.
 */
public class HttpConnection
{
    /**
     * Posts what serializer writes, with headers and the kept cookies of the url; keeps the
     * reply's cookies and hands its body to deserializer. A failure, or a status other than 2xx,
     * throws TransportException.
     */
    public void transport(URL url, Hashtable headers, ISerializable serializer, IDeserializable deserializer)
        throws TransportException
    {
        CATClientCookies cookies = CATClientCookies.getInstance();
        try
        {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Enumeration e = headers.keys(); e.hasMoreElements();)
            {
                String name = (String) e.nextElement();
                connection.setRequestProperty(name, (String) headers.get(name));
            }
            String[] cookieLines = cookies.writeCookies(url);
            for (int i = 0; i < cookieLines.length; i++)
                connection.addRequestProperty("Cookie", cookieLines[i].substring(cookieLines[i].indexOf(':') + 1).trim());

            OutputStream body = connection.getOutputStream();
            serializer.serialize(body);
            body.close();

            int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new TransportException("HTTP status " + status + " from " + url, null);

            List setCookies = (List) connection.getHeaderFields().get("Set-Cookie");
            if (setCookies != null)
            {
                for (Iterator i = setCookies.iterator(); i.hasNext();)
                    cookies.readCookies("Set-Cookie:" + i.next(), url);
            }

            InputStream reply = connection.getInputStream();
            deserializer.deserialize(reply);
            reply.close();
        }
        catch (IOException e)
        {
            throw new TransportException("HTTP POST to " + url + " failed: " + e.getMessage(), e);
        }
    }
}
