/*
 * Tests how SSOServerImpl resolves the signed-in user and the SSO token from the current session.
 * A local sign-in server knows one token, "t0k3n", as alice, and each session points at it through
 * HTTP.Server and HTTP.ContextPath. A token can arrive as an LtpaToken cookie or as the volatile
 * property SSOToken. An unknown token falls back to the session's own user.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import static com.lanvebex.plmsecssoserver.plmsecssosrvimpl.SSOTestInstall.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvebex.catjsystem.CATCookie;
import com.lanvebex.catjsystem.CATSession;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.SSOSignInServer;

public class SSOServerImplSignInTest
{
    /**
     * Shared by every test in the class and started once, so its port stays the same for all of
     * them.
     */
    private static HttpServer signIn;

    @BeforeClass
    public static void startSignIn() throws Exception
    {
        // Port 0 lets the system pick a free port, which anonymous reads back.
        signIn = SSOSignInServer.start(0, new String[] { "t0k3n=alice" });
    }

    @AfterClass
    public static void stopSignIn()
    {
        signIn.stop(0);
    }

    /**
     * Makes current a session of user with an empty install path, aimed at the sign-in server
     * under /app.
     */
    private static CATSession anonymous(String user)
    {
        CATSession session = session(user, "");
        session.setProperty("HTTP.Server", "http://localhost:" + signIn.getAddress().getPort());
        session.setProperty("HTTP.ContextPath", "/app");
        return session;
    }

    @Test
    public void aKnownTokenGivesItsUser() throws Exception
    {
        // The token comes in as a session cookie; the user name "Anonymous" is kept as given.
        anonymous("Anonymous").setProperty("CATCookies", new CATCookie[] { new CATCookie("LtpaToken", "t0k3n", null, null) });
        assertEquals("alice", new SSOServerImpl().getAuthenticatedUsername());

        // The same token as the volatile SSOToken property, with a null user, still gives alice.
        anonymous(null).setVolatileProperty("SSOToken", "LtpaToken=t0k3n");
        assertEquals("alice", new SSOServerImpl().getAuthenticatedUsername());
    }

    @Test
    public void anUnknownTokenGivesTheSessionsOwnUser() throws Exception
    {
        anonymous("Anonymous").setProperty("CATCookies", new CATCookie[] { new CATCookie("LtpaToken", "forged", null, null) });
        // A token the sign-in server does not know gives back the session's user string unchanged,
        // "Anonymous" here.
        assertEquals("Anonymous", new SSOServerImpl().getAuthenticatedUsername());

        anonymous("").setVolatileProperty("SSOToken", "LtpaToken=forged");
        // The fallback holds even for an empty user name.
        assertEquals("", new SSOServerImpl().getAuthenticatedUsername());
    }

    @Test
    public void theSSOTokenIsTheSessionsLtpaCookie() throws Exception
    {
        CATSession session = session("alice", "");
        SSOServerImpl server = new SSOServerImpl();
        // With neither a cookie nor SSOToken set, the token is null rather than an empty
        // credential.
        assertNull(server.getSSOToken());

        session.setVolatileProperty("SSOToken", "LtpaToken=v0l");
        // The volatile value is returned exactly as stored.
        assertEquals("LtpaToken=v0l", server.getSSOToken().getCredentialValue());

        session.setProperty("CATCookies", new CATCookie[] { new CATCookie("LtpaToken", "t0k3n", "example.com", "/app") });
        // The volatile property is still set, yet the cookie wins, and its domain and path are
        // appended as attributes.
        assertEquals("LtpaToken=t0k3n;Domain=example.com;Path=/app", server.getSSOToken().getCredentialValue());
        // The token is also readable as the credential of SSO_Server_Application, with no instance
        // given.
        assertEquals("LtpaToken=t0k3n;Domain=example.com;Path=/app",
            server.getUserCredentials("SSO_Server_Application", null)[0].getCredentialValue());
    }
}
