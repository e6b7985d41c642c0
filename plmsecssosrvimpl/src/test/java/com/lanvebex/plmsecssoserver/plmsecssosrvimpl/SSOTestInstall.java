package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.plmsecssobase.SSOCredential;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part for the tests: a writable install folder with the Mail and Bank credential sets,
 * and current sessions whose CATInstallPath is that folder, then the module's shipped settings.
 */
class SSOTestInstall
{
    static File folder;

    static void create() throws IOException
    {
        // A fresh temp folder per run keeps credentials stored by earlier runs out of the tests.
        folder = Files.createTempDirectory("sso").toFile();
        File credentials = new File(folder, "resources/credentials");
        credentials.mkdirs();
        write(new File(credentials, "Mail.credentialSet"), "<SSOCredentialSet applicationType=\"Mail\">"
            + "<SSOCredentialDescriptor name=\"user\" type=\"string\"/>"
            + "<SSOCredentialDescriptor name=\"password\" type=\"string\" validator=\"len&gt;8\" password=\"true\" hidden=\"false\" defaultValue=\"changeit\"/>"
            + "</SSOCredentialSet>");
        write(new File(credentials, "Bank.credentialSet"), "<SSOCredentialSet applicationType=\"Bank\">"
            + "<SSOCredentialDescriptor name=\"pin\" type=\"number\" password=\"true\" hidden=\"true\"/>"
            + "</SSOCredentialSet>");
    }

    static void clearCredentials()
    {
        // When the file is already absent, delete returns false, and this is ignored.
        new File(folder, "resources/credentials/SSOServer.credentials").delete();
    }

    /**
     * Makes current a session of user over the install folder and the shipped settings.
     */
    static CATSession session(String user)
    {
        // The install folder comes first, which is where the stored credentials file is looked
        // for; the module folder after it supplies the shipped settings.
        return session(user, folder.getPath() + File.pathSeparator + new File("").getAbsolutePath());
    }

    static CATSession session(String user, String installPath)
    {
        CATSession session = new CATSession(user);
        session.getEnv().setValue("CATInstallPath", installPath);
        session.makeCurrent();
        return session;
    }

    static SSOCredential credential(String name, String value)
    {
        SSOCredential credential = new SSOCredential();
        credential.setCredentialName(name);
        credential.setCredentialValue(value);
        return credential;
    }

    private static void write(File file, String text) throws IOException
    {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
