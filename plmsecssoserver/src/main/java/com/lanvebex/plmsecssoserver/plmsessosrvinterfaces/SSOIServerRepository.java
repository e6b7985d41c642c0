/*
 * Declares the storage back end for the SSO server. It adds to DirectoryAccessInterface per-user
 * credential records, default instance names and lists of registered applications and users, all
 * keyed by SSO user id, application name and instance name.
 */
package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import com.lanvebex.catjsystem.catjsysso.DirectoryAccessException;
import com.lanvebex.catjsystem.catjsysso.DirectoryAccessInterface;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

public interface SSOIServerRepository extends DirectoryAccessInterface{

	/**
	 * This prepares the back end for the named server, the host that SSOServerImpl runs on.
	 */
	int init(String serverName) throws DirectoryAccessException;

	void setDefaultInstanceName(String ssoUserId, String applicationName,
			String instanceName /* default = null */) throws DirectoryAccessException;


	/**
	 * Takes no arguments, so it acts on state the implementation holds rather than on a single
	 * record.
	 */
	int save() throws DirectoryAccessException;


	int rollback() throws DirectoryAccessException;


	SSOCredential[] getUserCredentials(String ssoUserId, String applName,
			String instanceName /* default = null */) throws DirectoryAccessException;


	String getDefaultInstanceName(String ssoUserId, String applicationName) throws DirectoryAccessException;


	/**
	 * Stores a whole array of credentials for one user, application and instance. Unlike
	 * setDefaultInstanceName, it returns an int status.
	 */
	int setUserCredentials(String ssoUserId, String applicationName,
			String  instanceName, SSOCredential[] ssoDatas) throws DirectoryAccessException;


	void unsetUserCredentials(String ssoUserId, String applName,
			String instanceName) throws DirectoryAccessException;


	/**
	 * Not scoped to a user, unlike the lookups above, which take an SSO user id first.
	 */
	String[] getAllRegisteredApplication() throws DirectoryAccessException;


	SSOCredentialDescriptor[] getApplicationDescriptors(String applName) throws DirectoryAccessException;


        String[] getUserApplicationInstances(String ssoUserId, String applicationName) throws DirectoryAccessException;


        /**
         * Also takes no user id and covers every SSO user known to the back end.
         */
        String[] getAllSSOUsers() throws DirectoryAccessException;
}
