/*
 * Runs one SSO server call from the command line the way a host would. It builds a session for the
 * user in the first argument and makes it the thread's current session. It then either feeds
 * standard input to SSOLogServlet as a request body, or finds the SSOIServerAdmin method named by
 * the second argument and invokes it on a new SSOServerImpl, passing the remaining arguments as
 * strings. The result goes through print, which flattens arrays and formats credentials and
 * descriptors. A bad method name or argument count exits with status 2, and an exception thrown by
 * the call exits with status 1.
 */
package com.lanvebex.plmsecssoserver.examples;

import com.lanvebex.catjsystem.CATCookie;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;
import com.lanvebex.plmsecssoserver.plmsecssosrvimpl.SSOLogServlet;
import com.lanvebex.plmsecssoserver.plmsecssosrvimpl.SSOServerImpl;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.SSOIServerAdmin;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Plays the host's part for the SSO server: makes the current session, creates SSOServerImpl and
 * calls the SSOIServerAdmin method named on the command line, or hands standard input to
 * SSOLogServlet, and prints the result.
 *
 * Usage: SSOHostExample USER METHOD [ARGUMENT...] or SSOHostExample USER log, where USER
 * "Anonymous" is no user. CATInstallPath comes from the environment; the system properties
 * LtpaToken, HTTP.Server and HTTP.ContextPath, when given, go to the session.
 */
public class SSOHostExample
{
    /**
     * Expects at least two arguments; with fewer, reading args[0] or args[1] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception
    {
        // Only the exact string "Anonymous" gives a session with a null user, which CATSession
        // takes as a session nobody has signed in to.
        CATSession session = new CATSession(args[0].equals("Anonymous") ? null : args[0]);
        // The token becomes the session's only cookie, with no domain or path, in the same shape
        // the sign-in tests give it.
        if (System.getProperty("LtpaToken") != null)
            session.setProperty("CATCookies", new CATCookie[] { new CATCookie("LtpaToken", System.getProperty("LtpaToken"), null, null) });
        String[] settings = { "HTTP.Server", "HTTP.ContextPath" };
        for (int i = 0; i < settings.length; i++)
        {
            if (System.getProperty(settings[i]) != null)
                session.setProperty(settings[i], System.getProperty(settings[i]));
        }
        // Must happen before the server is created: SSOServerImpl takes no session, and the tests
        // show its answers following whichever session the thread made current.
        session.makeCurrent();

        if (args[1].equals("log"))
        {
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The attr is null and the reply is collected in memory; the log servlet test shows
            // the body appended to the log and "OK" written back.
            new SSOLogServlet().request(null, session, new CATServletRequest(System.in, reply));
            System.out.println(reply);
            return;
        }

        Method method = null;
        Method[] methods = SSOIServerAdmin.class.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            // When several methods share the name, the last one in getMethods order is kept, and
            // that order is not fixed.
            if (methods[i].getName().equals(args[1]))
                method = methods[i];
        }
        if (method == null)
        {
            System.err.println("SSOIServerAdmin has no method " + args[1]);
            System.exit(2);
        }
        // A String[] held as Object[], so each remaining argument fills one parameter; for example
        // "getDefaultInstanceName Mail" gives { "Mail" }.
        Object[] arguments = new String[args.length - 2];
        System.arraycopy(args, 2, arguments, 0, arguments.length);
        // A lone String[] parameter takes all remaining arguments as one array, e.g.
        // "exportUserCredentials alice bob" gives { { "alice", "bob" } }; with no extra arguments
        // it gets null, which the tests pass to export every user.
        if (method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == String[].class)
            arguments = new Object[] { arguments.length == 0 ? null : arguments };
        try
        {
            print(method.invoke(new SSOServerImpl(), arguments));
        }
        catch (IllegalArgumentException e)
        {
            // invoke throws IllegalArgumentException when the count or types of the strings do not
            // match the parameters, which also covers methods taking credentials or booleans.
            System.err.println(args[1] + " takes " + method.getParameterTypes().length + " String arguments");
            System.exit(2);
        }
        catch (InvocationTargetException e)
        {
            // An exception thrown by the method itself arrives wrapped, and only its cause is
            // printed.
            System.err.println(e.getCause());
            System.exit(1);
        }
    }

    /**
     * Prints one line per leaf value: object arrays, String[] included, recurse element by
     * element, and a null result, as from a void method, prints "null".
     */
    private static void print(Object result)
    {
        if (result instanceof Object[])
        {
            Object[] items = (Object[]) result;
            for (int i = 0; i < items.length; i++)
                print(items[i]);
        }
        else if (result instanceof SSOCredential)
        {
            SSOCredential credential = (SSOCredential) result;
            System.out.println(credential.getCredentialName() + "=" + credential.getCredentialValue());
        }
        else if (result instanceof SSOCredentialDescriptor)
        {
            SSOCredentialDescriptor descriptor = (SSOCredentialDescriptor) result;
            System.out.println(descriptor.getName() + ": type=" + descriptor.getType() + " validator=" + descriptor.getValidator()
                + " password=" + descriptor.getPasswordState() + " hidden=" + descriptor.getHiddenState()
                + " default=" + descriptor.getDefaultValue());
        }
        else
        {
            System.out.println(result);
        }
    }
}
