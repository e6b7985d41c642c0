package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

/**
 * This extends the user operations with admin and server-side calls; each *BySSOUsername method
 * acts on the named user instead of the session user. It adds export and import, credential
 * removal, and listing of all applications and users. Status results follow the convention 1 for
 * OK and 0 for error, as the method documentation states. A null instanceName selects the default
 * instance. Passing null descriptors to exportUserCredentials exports all credentials, and an
 * exported file is only meant for import into the same SSO deployment.
 */
public interface SSOIServerAdmin {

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
	 * Returns current user credentials for a given application and instance name
	 * @param String <b>applicationName</b> the application Name
	 * @param String <b>instanceName</b> the instance Name
	 * @return SSOCredential[] : the SSO Credentials
	 */
	SSOCredential[] getUserCredentials(String applicationName,
			String instanceName /* default = null */) throws CATServiceException;

	/**
	 * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
	 * Implementor then should inward this function by using the currently used user session resource id.  
	 * Returns current user credentials for a given application and instance name
	 * @param ssoUsername
	 * @param applicationName
	 * @param instanceName
	 * @throws CATServiceException
	 */
    SSOCredential[] getUserCredentialsBySSOUsername(String ssoUsername,
                                                        String applicationName, String instanceName /* default = null */) throws CATServiceException;

	
	/** 
	 * Returns the default instance name for a given application.
	 * @param String <b>applicationName</b> : the application Name
	 * @return String : the default instance name
	 */
	String getDefaultInstanceName(String applicationName) throws CATServiceException;

        /**
         * Set the default instance name for a given application.
         * @param String <b>applicationName</b> : the application Name
         * @param String <b>defaultInstanceName</b> : the default Instance Name
         * @return int : the status code, e.g. :
         *                CATUMS_STATUS_OK = 1
         *                CATUMS_STATUS_ERROR = 0
         */
        int setDefaultInstanceName(String applicationName,
                        String defaultInstanceName) throws CATServiceException;

	/**
	 * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
	 * Implementor then should inward this function by using the currently used user session resource id.  
	 * Returns the default instance name for a given application.
	 * @param domainUserName
	 * @param applicationName
	 * @throws CATServiceException
	 */
        String getDefaultInstanceNameBySSOUsername(String domainUserName,
                        String applicationName) throws CATServiceException;

        /**
     * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
     * Implementor then should inward this function by using the currently used user session resource id.
     * Sets the default instance name for a given application.
     * @param domainUserName
     * @param applicationName
     * @param defaultInstanceName
     * @throws CATServiceException
     */
        int setDefaultInstanceNameBySSOUsername(String domainUserName,
                        String applicationName, String defaultInstanceName) throws CATServiceException;

        /**
     * Sets application credentials for the user.
     * @param String <b>applicationName</b> : the application Name
         * @param String <b>instanceName</b> : the instance Name
         * @param SSOCredential[] <b> ssoCredentials</b> : the SSO Credentials
         * @param bool <b> update </b> : overwrite or not credentials if they exist
         * @return int : the status code, e.g. :
         *                CATUMS_STATUS_OK = 1 -> record successfully stored
         *                CATUMS_STATUS_ERROR = 0
     */
        int setUserCredentials(String applicationName, String instanceName,
                        SSOCredential[] ssoCredentials, boolean update) throws CATServiceException;

        /**
     * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
     * Implementor then should inward this function by using the currently used user session resource id.
     * Sets application credentials for the user.
     * @param domainUserName
     * @param applicationName
     * @param instanceName
     * @param ssoCredentials
         * @param update bool to overwrite or not existing credentials
     * @throws CATServiceException
     */
        int setUserCredentialsBySSOUsername(String domainUserName,
                        String applicationName, String instanceName,
                        SSOCredential[] ssoCredentials, boolean update) throws CATServiceException;

        /**
     * Remove credentials the user has given to an instance for an application; could also remove associated default instance name
     * @param userId
     * @param applicationName
     * @param instanceName
     * @return the status code, e.g. :
     *                CATUMS_STATUS_OK = 1 -> record successfully stored
     *                CATUMS_STATUS_ERROR = 0
     * @throws CATServiceException
     */
        int unsetUserCredentials(String userId, String applicationName, String instanceName) throws CATServiceException;

        /**
     * Extract the SSO Credentials for the designated applications and writes them into a ciphered file. The file is password protected
     * and has to be used on the same SSO deployment.
     * @param applicationDescriptors If it is null then it exports all the SSO Credentials. Else it restricts the export.
     * @return Filename of the saved file.
     * @throws CATServiceException
     */
        String exportUserCredentials(String[] applicationDescriptors) throws CATServiceException;

        /**
     * Import into the SSO Server the SSO Credentials from a ciphered file.
     * @param fileName the filename of the SSO exported content
     * @return  status code, e.g. :
     *                CATUMS_STATUS_OK = 1 -> All the SSO Credentials have been imported
     *                CATUMS_STATUS_ERROR = 0 -> nothing has been copied into the repository
     *                CATUMS_UMSSO_FILE_UNFOUND = "No file to import"
     *                CATUMS_UMSSO_NOT_ALLOWED = "Import is not allowed / done so far"
     */
        int importCredentials(String fileName) throws CATServiceException;

        /**
         * Returns the credential field descriptors defined for an application.
         */
        SSOCredentialDescriptor[] getApplicationDescriptors(String applicationName) throws CATServiceException;

    /**
     * Checks whether the given domain user is allowed to use SSO.
     */
    boolean isSSOUserAuthorized(String domainUserName) throws CATServiceException;

        /**
     * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
     * Implementor then should inward this function by using the currently used user session resource id.
     * @param ssoUsername
     * @param applicationName
     * @throws CATServiceException
     */
    public boolean isSSOUserAuthorizedBySSOUsername(String ssoUsername,
                                                        String applicationName)  throws CATServiceException;


        /**
         * Returns a token credential for the current session user.
         */
        SSOCredential getSSOToken() throws CATServiceException;


    /**
     * Lists the instances of an application for which the current user has credentials.
     */
    String[] getUserApplicationInstances(String applicationName) throws CATServiceException;


        /**
     * This version is for the server side use. Indeed, currently some of the SSOServer server APIs take user session resources id as input parameter.<br>
     * Implementor then should inward this function by using the currently used user session resource id.
     * @param domainUserName
     * @param applicationName
     * @throws CATServiceException
     */
        public String[] getUserApplicationInstancesBySSOUsername(String domainUserName,
                        String applicationName) throws CATServiceException;


        /**
         * Returns the user name of the current authenticated session.
         */
        String getAuthenticatedUsername() throws CATServiceException;


        /**
     * Returns all applications registered in the SSO environment
     * @return String[]
     * @throws CATServiceException
     */
    String[] getAllRegisteredApplication() throws CATServiceException;


        /**
     * Returns all SSOUsers users inside the SSO environment
     * @return String[]
     * @throws CATServiceException
     */
    String[] getAllSSOUsers() throws CATServiceException;
}
