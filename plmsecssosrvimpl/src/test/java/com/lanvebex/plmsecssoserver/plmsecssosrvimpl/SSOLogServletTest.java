/*
 * Checks that SSOLogServlet appends a request body to SSOLog.trace in the temp directory and
 * replies "OK".
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import static org.junit.Assert.assertEquals;

import com.lanvebex.catjsystem.CATServletRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

public class SSOLogServletTest
{
    @Test
    public void appendsTheBodyToTheLogAndRepliesOK() throws Exception
    {
        File log = new File(System.getProperty("java.io.tmpdir"), "SSOLog.trace");
        // Only the bytes added by this request are compared, so a log left by earlier runs does
        // not matter; File.length gives 0 when the file does not exist yet.
        long before = log.length();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();

        // The install path is the module folder, and the user only needs to exist.
        new SSOLogServlet().request("", SSOTestInstall.session("alice", new File("").getAbsolutePath()),
            new CATServletRequest(new ByteArrayInputStream("client log line\n".getBytes()), reply));

        assertEquals("OK", reply.toString());
        RandomAccessFile file = new RandomAccessFile(log, "r");
        byte[] appended = new byte[(int) (file.length() - before)];
        file.seek(before);
        file.readFully(appended);
        file.close();
        assertEquals("client log line\n", new String(appended));
    }
}
