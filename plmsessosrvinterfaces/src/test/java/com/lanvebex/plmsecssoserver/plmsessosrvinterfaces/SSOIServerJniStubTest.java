/*
 * Checks that a server failure reaches the caller of SSOIServerJniStub as CATServiceException.
 */
package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import static org.junit.Assert.fail;

import com.lanvebex.catjwsinfra.CATServiceException;

import org.junit.Test;

public class SSOIServerJniStubTest
{
    @Test
    public void aCallThatTheServerRefusesArrivesAsCATServiceException() throws Exception
    {
        // The install path is only the temp directory, so no settings and no repository are found.
        SSOIServerAdminJniStubTest.session("bob", System.getProperty("java.io.tmpdir"));
        try
        {
            new SSOIServerJniStub("SSOIServer").getDefaultInstanceName("Mail");
            fail("no repository, yet an answer");
        }
        catch (CATServiceException expected)
        {
        }
    }
}
