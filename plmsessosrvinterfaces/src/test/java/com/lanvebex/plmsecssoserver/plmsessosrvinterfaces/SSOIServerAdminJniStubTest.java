/*
 * Checks that credentials set through the admin JniStub for a named user can be read back by that
 * user's own session through the user JniStub.
 */
package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import static org.junit.Assert.assertEquals;

import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.plmsecssobase.SSOCredential;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SSOIServerAdminJniStubTest
{
    /**
     * Makes current a session of user, as the host does, over installPath.
     */
    static void session(String user, String installPath)
    {
        CATSession session = new CATSession(user);
        session.getEnv().setValue("CATInstallPath", installPath);
        session.makeCurrent();
    }

    @Test
    public void credentialsSetForANamedUserAreReadBackByThatUsersSession() throws Exception
    {
        // A fresh install with an empty credentials folder and no credential sets.
        File install = Files.createTempDirectory("sso").toFile();
        new File(install, "resources/credentials").mkdirs();
        // The implementation module's folder is added after the temp install for its shipped
        // settings.
        String installPath = install + File.pathSeparator + new File("../plmsecssosrvimpl").getAbsolutePath();
        SSOCredential password = new SSOCredential();
        password.setCredentialName("password");
        password.setCredentialValue("s3cret");

        session("admin", installPath);
        SSOIServerAdmin admin = new SSOIServerAdminJniStub("SSOIServerAdmin");
        // The admin session sets bob's credentials and makes work his default; 0 means success.
        assertEquals(0, admin.setUserCredentialsBySSOUsername("bob", "Mail", "work", new SSOCredential[] { password }, true));

        // Only the current session changes, so the read below runs as bob.
        session("bob", installPath);
        SSOCredential[] read = new SSOIServerJniStub("SSOIServer").getUserCredentials("Mail", null);
        assertEquals(1, read.length);
        assertEquals("s3cret", read[0].getCredentialValue());
        // A null instance selected bob's default, and the instance name comes back as the
        // application ID.
        assertEquals("work", read[0].getCredentialApplicationID());
    }
}
