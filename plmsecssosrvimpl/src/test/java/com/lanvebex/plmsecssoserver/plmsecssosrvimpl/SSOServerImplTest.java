/*
 * Tests SSOServerImpl's credential store against a temp install that holds the Mail and Bank
 * credential sets. Before each test the stored file is deleted and alice is made current, so every
 * test starts empty. storeMail gives alice a default instance, work, and a second instance, home,
 * under Mail, and gives bob a default instance, main, under Bank. Each server is new, so values
 * that show up again in a later server must have been saved to SSOServer.credentials.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import static com.lanvebex.plmsecssoserver.plmsecssosrvimpl.SSOTestInstall.credential;
import static com.lanvebex.plmsecssoserver.plmsecssosrvimpl.SSOTestInstall.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SSOServerImplTest
{
    @BeforeClass
    public static void install() throws Exception
    {
        // Runs once, so every test shares one install folder.
        SSOTestInstall.create();
    }

    @Before
    public void emptyStore()
    {
        // Deleting the file before each test keeps what one test stores from leaking into the
        // next.
        SSOTestInstall.clearCredentials();
        session("alice");
    }

    private static String sorted(String[] names)
    {
        // Sorts the caller's array in place, so the comparisons do not depend on the order the
        // server returns.
        Arrays.sort(names);
        return Arrays.asList(names).toString();
    }

    private static String values(SSOCredential[] credentials)
    {
        String[] pairs = new String[credentials.length];
        for (int i = 0; i < credentials.length; i++)
            pairs[i] = credentials[i].getCredentialName() + "=" + credentials[i].getCredentialValue();
        return sorted(pairs);
    }

    private static void storeMail(SSOServerImpl server) throws CATServiceException
    {
        // The last argument makes the instance the default, as the default-instance test shows for
        // work.
        server.setUserCredentials("Mail", "work", new SSOCredential[] { credential("user", "alice"), credential("password", "s3cret") }, true);
        server.setUserCredentials("Mail", "home", new SSOCredential[] { credential("user", "al") }, false);
        // Stores for bob while alice is current, so the ...BySSOUsername calls take an explicit
        // user.
        server.setUserCredentialsBySSOUsername("bob", "Bank", "main", new SSOCredential[] { credential("pin", "1234") }, true);
    }

    @Test
    public void listsTheApplicationsThatHaveACredentialSet() throws Exception
    {
        // Only applications with a .credentialSet are listed, not the stored credentials file.
        assertEquals("[Bank, Mail]", sorted(new SSOServerImpl().getAllRegisteredApplication()));
    }

    @Test
    public void describesTheFieldsOfTheCredentialSet() throws Exception
    {
        SSOCredentialDescriptor[] descriptors = new SSOServerImpl().getApplicationDescriptors("Mail");

        assertEquals(2, descriptors.length);
        // The descriptors come in no fixed order, so the password one is picked by name.
        SSOCredentialDescriptor password = descriptors[0].getName().equals("password") ? descriptors[0] : descriptors[1];
        assertEquals("string", password.getType());
        // The attribute was written as len&gt;8, so this checks that the XML is decoded.
        assertEquals("len>8", password.getValidator());
        assertTrue(password.getPasswordState());
        assertFalse(password.getHiddenState());
        assertEquals("changeit", password.getDefaultValue());
        // A name that climbs out of the folder gives an empty array and no exception.
        assertEquals(0, new SSOServerImpl().getApplicationDescriptors("../Mail").length);
    }

    @Test
    public void storedCredentialsAreReadBackByANewServerWithTheirDescriptors() throws Exception
    {
        storeMail(new SSOServerImpl());

        SSOServerImpl server = new SSOServerImpl();
        assertEquals("[password=s3cret, user=alice]", values(server.getUserCredentials("Mail", "work")));
        assertEquals("[user=al]", values(server.getUserCredentials("Mail", "home")));
        // A null instance and an empty instance (next line) both select the default, work.
        assertEquals("[password=s3cret, user=alice]", values(server.getUserCredentials("Mail", null)));
        assertEquals("[password=s3cret, user=alice]", values(server.getUserCredentials("Mail", "")));
        assertEquals("[pin=1234]", values(server.getUserCredentialsBySSOUsername("bob", "Bank", null)));
        // alice holds no Bank credentials, which gives an empty array rather than null.
        assertEquals("[]", values(server.getUserCredentials("Bank", "main")));
        SSOCredential pin = server.getUserCredentialsBySSOUsername("bob", "Bank", "main")[0];
        assertEquals("bob", pin.getOwner());
        // The descriptor comes from Bank.credentialSet, where pin is declared hidden.
        assertTrue(pin.getDescriptor().getHiddenState());
    }

    @Test
    public void keepsTheDefaultInstanceOfEachUser() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);

        assertEquals("work", server.getDefaultInstanceName("Mail"));
        // Returns 0 on success, and a new server sees the change.
        assertEquals(0, server.setDefaultInstanceName("Mail", "home"));
        assertEquals("home", new SSOServerImpl().getDefaultInstanceName("Mail"));
        // A null instance now follows the new default, home.
        assertEquals("[user=al]", values(server.getUserCredentials("Mail", null)));
        server.setDefaultInstanceNameBySSOUsername("bob", "Mail", "home");
        assertEquals("main", server.getDefaultInstanceNameBySSOUsername("bob", "Bank"));
        // bob has no Mail instance, so the earlier set did not make one default.
        assertNull(server.getDefaultInstanceNameBySSOUsername("bob", "Mail"));
    }

    @Test
    public void listsTheInstancesOfAUser() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);

        assertEquals("[home, work]", sorted(server.getUserApplicationInstances("Mail")));
        assertEquals("[main]", sorted(server.getUserApplicationInstancesBySSOUsername("bob", "Bank")));
        assertEquals("[]", sorted(server.getUserApplicationInstancesBySSOUsername("bob", "Mail")));
    }

    @Test
    public void authorisesAUserForTheApplicationsItHoldsCredentialsFor() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);

        // A user counts as authorised for an application only while holding credentials for it.
        assertTrue(server.isSSOUserAuthorized("Mail"));
        assertFalse(server.isSSOUserAuthorized("Bank"));
        assertTrue(server.isSSOUserAuthorizedBySSOUsername("bob", "Bank"));
        assertFalse(server.isSSOUserAuthorizedBySSOUsername("carol", "Bank"));
        assertEquals("[Mail]", sorted(server.getAuthorizedApplications()));
    }

    @Test
    public void removesTheCredentialsOfAnInstance() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);

        // Removes only alice's work instance; her home instance and bob's credentials stay.
        assertEquals(0, server.unsetUserCredentials("alice", "Mail", "work"));
        assertEquals("[home]", sorted(server.getUserApplicationInstances("Mail")));
        assertEquals("[]", values(server.getUserCredentials("Mail", "work")));
        assertEquals("[pin=1234]", values(server.getUserCredentialsBySSOUsername("bob", "Bank", "main")));
    }

    @Test
    public void listsTheSSOUsers() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);

        // Lists the users that hold stored credentials.
        assertEquals("[alice, bob]", sorted(server.getAllSSOUsers()));
    }

    @Test
    public void anExportIsImportedWithItsDefaultsAndEscapedValues() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);
        // Setting only password on work, without making it default, keeps user=alice and keeps
        // work as the default, as the export below shows.
        server.setUserCredentials("Mail", "work", new SSOCredential[] { credential("password", "a&b<c") }, false);
        // A user filter leaves bob out, while null exports everyone.
        String aliceOnly = server.exportUserCredentials(new String[] { "alice" });
        String all = server.exportUserCredentials(null);

        assertTrue(aliceOnly.contains("<ApplicationInstance name=\"work\" default=\"true\">"));
        assertFalse(aliceOnly.contains("bob"));
        SSOTestInstall.clearCredentials();
        // The store is emptied first, so everything read back afterwards comes from the import,
        // which returns 0.
        assertEquals(0, new SSOServerImpl().importCredentials(all));

        server = new SSOServerImpl();
        // The & and < survive the round trip, so export escapes them and import decodes them.
        assertEquals("[password=a&b<c, user=alice]", values(server.getUserCredentials("Mail", null)));
        assertEquals("[user=al]", values(server.getUserCredentials("Mail", "home")));
        assertEquals("main", server.getDefaultInstanceNameBySSOUsername("bob", "Bank"));
        assertEquals("[pin=1234]", values(server.getUserCredentialsBySSOUsername("bob", "Bank", null)));
    }

    @Test
    public void importOfBrokenXmlFails() throws Exception
    {
        try
        {
            // An unclosed document must throw CATServiceException rather than import part of it.
            new SSOServerImpl().importCredentials("<SSOCredentialList><User name=\"alice\">");
            fail("a broken import was taken");
        }
        catch (CATServiceException expected)
        {
        }
    }

    @Test
    public void anUnreadableCredentialsFileFailsTheCallsAndIsNotOverwritten() throws Exception
    {
        storeMail(new SSOServerImpl());
        File file = new File(SSOTestInstall.folder, "resources/credentials/SSOServer.credentials");
        byte[] stored = Files.readAllBytes(file.toPath());
        // Cuts the saved file in half so it no longer parses.
        Files.write(file.toPath(), Arrays.copyOf(stored, stored.length / 2));
        SSOServerImpl server = new SSOServerImpl();
        try
        {
            // A file that cannot be read must fail the call rather than read as an empty store.
            server.getUserCredentials("Mail", "work");
            fail("an unreadable file was taken for no credentials");
        }
        catch (CATServiceException expected)
        {
        }
        try
        {
            server.setUserCredentials("Mail", "work", new SSOCredential[] { credential("user", "al") }, false);
            fail("credentials were set over an unreadable file");
        }
        catch (CATServiceException expected)
        {
        }
        // The failed set leaves the damaged file exactly as it was.
        assertEquals(stored.length / 2, file.length());
    }

    @Test
    public void aSetThatCannotBeSavedFails() throws Exception
    {
        // The first entry of the install path is a folder that does not exist, followed by the
        // real install and the module folder.
        session("alice", new File(SSOTestInstall.folder, "missing") + File.pathSeparator + SSOTestInstall.folder + File.pathSeparator + new File("").getAbsolutePath());
        try
        {
            new SSOServerImpl().setUserCredentials("Mail", "work", new SSOCredential[] { credential("user", "al") }, false);
            fail("a set that was not saved returned");
        }
        catch (CATServiceException expected)
        {
        }
    }

    @Test
    public void appendsTheValueOfTheLabelledCredentialOfTheInstance() throws Exception
    {
        SSOServerImpl server = new SSOServerImpl();
        storeMail(server);
        // The buffer starts with ">" to show that values are appended after its content.
        StringBuffer buffer = new StringBuffer(">");

        server.getApplicationInfo("alice", "Mail", "home", "user", buffer, "");
        // An empty instance reads the default, work, so s3cret is appended.
        server.getApplicationInfo("alice", "Mail", "", "password", buffer, "");
        // A label the instance does not hold appends nothing and does not throw.
        server.getApplicationInfo("alice", "Mail", "work", "missing", buffer, "");

        assertEquals(">als3cret", buffer.toString());
    }

    @Test
    public void withoutTheSettingsTheRepositoryCallsFail() throws Exception
    {
        // The path has no module folder, so no settings are found, and every repository call must
        // throw.
        session("alice", SSOTestInstall.folder.getPath());
        SSOServerImpl server = new SSOServerImpl();
        try
        {
            server.getUserCredentials("Mail", "work");
            fail("credentials without a repository");
        }
        catch (CATServiceException expected)
        {
        }
        try
        {
            server.exportUserCredentials(null);
            fail("an export without a repository");
        }
        catch (CATServiceException expected)
        {
        }
    }
}
