/*
 * Checks that SSORepositoryFactory looks through every entry of an install path for the shipped
 * settings, and gives null rather than failing when no entry has them.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvebex.plmsecssoserver.SSORepositoryFactory;

import java.io.File;

import org.junit.Test;

public class SSORepositoryFactoryTest
{
    @Test
    public void createsTheRepositoryAndLogWriterThatTheShippedSettingsName()
    {
        // the module folder is the install root that holds resources/sso/SSOServer.properties
        String installPath = System.getProperty("java.io.tmpdir") + File.pathSeparator + new File("").getAbsolutePath();
        // The temp directory comes first and has no settings, so passing depends on the factory
        // looking past it to the module folder.
        SSORepositoryFactory factory = new SSORepositoryFactory(installPath);

        assertTrue(factory.getSSORepository() instanceof SSORepository);
        assertTrue(factory.getLogWriter() instanceof SSOLogWriterImpl);
        // The repository name comes from the settings rather than from the code.
        assertEquals("SSOServer.credentials", factory.getSSORepositoryName());
    }

    @Test
    public void givesNeitherWithoutTheSettingsOnThePath()
    {
        // With only the temp directory on the path, both getters give null and nothing throws.
        SSORepositoryFactory factory = new SSORepositoryFactory(System.getProperty("java.io.tmpdir"));

        assertNull(factory.getSSORepository());
        assertNull(factory.getLogWriter());
    }
}
