/*
 * A plain holder for one credential field, with no checks on what is set: any value, null
 * included, is kept as given, and the descriptor is kept by reference. The tests show the server
 * filling the instance name, the owner and the descriptor when it reads credentials back.
 */
package com.lanvebex.plmsecssobase;

/**
 * One field of a user's credentials for an application instance: its name and value, the
 * application type and instance (ID) it belongs to, its owner, and its descriptor from the
 * application's .credentialSet.
 */
public class SSOCredential
{
    private String _credentialName;
    /**
     * The application instance the field belongs to, e.g. "work" when it was stored under that
     * instance.
     */
    private String _credentialApplicationID;
    private String _credentialApplicationType;
    /**
     * The SSO user the credential was stored for, e.g. "bob" after a read by that user name.
     */
    private String _owner;
    /**
     * For the SSO token this is the whole cookie text, e.g.
     * "LtpaToken=t0k3n;Domain=example.com;Path=/app".
     */
    private String _credentialValue;
    /**
     * Attached on read-back from the application's credential set, so it is null on credentials
     * the caller builds.
     */
    private SSOCredentialDescriptor _descriptor;

    public String getCredentialName()
    {
        return _credentialName;
    }

    public void setCredentialName(String credentialName)
    {
        _credentialName = credentialName;
    }

    public String getCredentialApplicationID()
    {
        return _credentialApplicationID;
    }

    public void setCredentialApplicationID(String credentialApplicationID)
    {
        _credentialApplicationID = credentialApplicationID;
    }

    public String getCredentialApplicationType()
    {
        return _credentialApplicationType;
    }

    public void setCredentialApplicationType(String credentialApplicationType)
    {
        _credentialApplicationType = credentialApplicationType;
    }

    public String getOwner()
    {
        return _owner;
    }

    public void setOwner(String owner)
    {
        _owner = owner;
    }

    public String getCredentialValue()
    {
        return _credentialValue;
    }

    public void setCredentialValue(String credentialValue)
    {
        _credentialValue = credentialValue;
    }

    public SSOCredentialDescriptor getDescriptor()
    {
        return _descriptor;
    }

    public void setDescriptor(SSOCredentialDescriptor descriptor)
    {
        _descriptor = descriptor;
    }
}
