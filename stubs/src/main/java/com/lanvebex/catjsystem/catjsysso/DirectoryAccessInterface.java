package com.lanvebex.catjsystem.catjsysso;

/**
 * Stand-in for the maker's framework interface DirectoryAccessInterface: the SSO directory that
 * the SSO server asks.
 */
public interface DirectoryAccessInterface
{
    /**
     * 0 when the user is authorised for the application.
     */
    int isAuthorised(String dn, String applicationName) throws DirectoryAccessException;

    /**
     * Appends to buffer the value of the credential named label of the user's instance.
     */
    int getApplicationInfo(String dn, String applicationName, String instanceName, String label,
                           StringBuffer buffer, String rule) throws DirectoryAccessException;
}
