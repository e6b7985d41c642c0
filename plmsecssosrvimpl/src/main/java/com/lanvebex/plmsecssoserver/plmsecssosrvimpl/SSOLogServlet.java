/*
 * Receives log text posted by a client and passes it to the log writer supplied by the repository
 * factory, replying OK on success or ERROR when reading or saving throws. When the factory
 * supplies no writer, the request body is not read and no reply is written.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATServlet;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.plmsecssoserver.SSORepositoryFactory;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.ISSOLogContentWriter;

import java.io.InputStream;
import java.io.OutputStream;

public class SSOLogServlet extends CATServlet
{

    public SSOLogServlet()
    {
    }

    public void request(String attr, CATSession clientSession, CATServletRequest request)
    {
        // The install path comes from the current session's environment rather than the
        // clientSession argument, and may be null.
        String CATInstallPath = CATSession.getCurrentSession().getEnv().getValue("CATInstallPath", null);
        ISSOLogContentWriter writer = (new SSORepositoryFactory(CATInstallPath)).getLogWriter();
        if(writer != null)
        {
            String data = "";
            try
            {
                InputStream input = request.getInput();
                StringBuffer buffer = new StringBuffer();
                // Each byte is cast straight to a char, so bytes map to code points 0 to 255 and
                // multi-byte text is not decoded.
                for(int current = input.read(); current != -1; current = input.read())
                {
                    char currentChar = (char)current;
                    buffer.append(currentChar);
                }

                data = buffer.toString();
                writer.saveLogData(data);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                try
                {
                    OutputStream toClient = request.getOutput();
                    toClient.write("ERROR".getBytes());
                    toClient.flush();
                    toClient.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returning here after the error reply keeps OK from also being sent.
                return;
            }
            try
            {
                OutputStream toClient = request.getOutput();
                toClient.write("OK".getBytes());
                toClient.flush();
                toClient.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

}
