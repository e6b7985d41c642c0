package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

/**
 * These are the client-side SSO operations for the current user; the admin variants take an
 * explicit user name instead.
 */
public interface SSOIServer {

	//=====================================================
	// SSO Server
	//=====================================================
	
	/**
	 * Returns the list of applications the user is authorized to access.<br>
	 * The application names list is sorted in alphabetical order.
	 * @return String[] : List of authorized applications or null if no applications are authorized.
	 */
	String[] getAuthorizedApplications() throws CATServiceException;


	/**
	 * A null instanceName means the default instance.
	 */
	SSOCredential[] getUserCredentials(String applicationName,
			String instanceName /* default = null */) throws CATServiceException;


	String getDefaultInstanceName(String applicationName) throws CATServiceException;


        /**
         * The result is a status code: 1 means OK and 0 means error.
         */
        int setDefaultInstanceName(String applicationName,
                        String defaultInstanceName) throws CATServiceException;


        /**
         * When update is false, existing credentials are not overwritten; the result is a status
         * code.
         */
        int setUserCredentials(String applicationName, String instanceName,
                        SSOCredential[] ssoCredentials, boolean update) throws CATServiceException;


        SSOCredentialDescriptor[] getApplicationDescriptors(String applicationName) throws CATServiceException;

        /**
         * Checks the given domain user name rather than the current session user.
         */
        public boolean isSSOUserAuthorized(String domainUserName) throws CATServiceException;


        /**
         * Returns a token credential for the current user.
         */
        SSOCredential getSSOToken() throws CATServiceException;


        /**
         * Lists the instance names the user has for the given application.
         */
        String[] getUserApplicationInstances(String applicationName) throws CATServiceException;


        String getAuthenticatedUsername() throws CATServiceException;

}
