/*
 * Serves single sign-on requests by passing them to a directory repository obtained from
 * SSORepositoryFactory at construction, and to credential-set files found under the install path.
 * The constructor initializes the repository with the local host name and sets it to null on
 * failure, after which most methods throw CATServiceException. Each per-user public method first
 * resolves the caller through getAuthenticatedUsername, which may call a servlet over HTTP with
 * this object as both request writer and reply reader, and then calls the matching BySSOUsername
 * method. Two static caches hold application names and credential descriptors read from files,
 * shared by every instance. importCredentials and exportUserCredentials move whole credential sets
 * in and out as XML text.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATClientCookies;
import com.lanvebex.catjsystem.CATCookie;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.catjsystem.CATUtilities;
import com.lanvebex.catjsystem.catjsyhttp.HttpConnection;
import com.lanvebex.catjsystem.catjsyhttp.IDeserializable;
import com.lanvebex.catjsystem.catjsyhttp.ISerializable;
import com.lanvebex.catjsystem.catjsyhttp.TransportException;
import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.catjsystem.catjsysso.DirectoryAccessException;
import com.lanvebex.catjsystem.catjsysso.DirectoryAccessInterface;
import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.catjwsinfra.XmlElement;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;
import com.lanvebex.plmsecssoserver.SSORepositoryFactory;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.SSOIServer;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.SSOIServerAdmin;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.SSOIServerRepository;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Default Implementation in Java of the SSO Server
 */
public class SSOServerImpl implements SSOIServer, SSOIServerAdmin, ISerializable, IDeserializable
{
	/**
	 * Local host name passed to the repository's init call; empty when the host cannot be
	 * resolved.
	 */
	private String _serverName;
	private static CATIMonitor mon = CATMonitorManager.get("SSOServerImpl" );
	/**
	 * Null when the factory returned none or initialization failed; every repository-backed method
	 * checks it first, and most also require SSOIServerRepository before casting.
	 */
	private DirectoryAccessInterface _repo = null;
	/**
	 * Set by deserialize from the servlet reply and read by getAuthenticatedUsername right after
	 * the transport call, so it is per-instance state carried between those two steps; it keeps
	 * its last value when a reply does not update it.
	 */
	private String _currentUser = "";

	/**
	 * Filled on first use by getInternalRegisteredApplication and shared by all instances; nothing
	 * in this class resets it, so credentialSet files added afterwards are not picked up.
	 */
	private static String[] _internalRegisteredApplication = null;
	/**
	 * Maps an application type to its parsed descriptors; filled on first request per type and
	 * kept for all instances.
	 */
	private static Hashtable _internalCredentialDescrTable = new Hashtable();

	/**
	 * Application type that getUserCredentials answers from the session's LTPA token instead of a
	 * repository lookup.
	 */
	private static final String SSO_SERVER = "SSO_Server_Application";

     public SSOServerImpl()
	{
	   if(mon.isTracing(1))
	      mon.traceText("SSOServer Default Implementation Started");

	   // Install path comes from the session environment, with an empty string when the variable
	   // is unset, and is handed to the factory.
	   String installPath = CATSession.getCurrentSession().getEnv().getValue("CATInstallPath", "");

	   SSORepositoryFactory repoFactory = new SSORepositoryFactory(installPath);
	   _repo = repoFactory.getSSORepository();
	   // Only a repository that implements SSOIServerRepository is initialized; any other kind is
	   // kept without an init call.
	   if(_repo != null && _repo instanceof SSOIServerRepository)
	   {
	      _serverName = getHostInformation();
		  try 
		  {
			  // A non-zero init result counts as failure and discards the repository, the same as
			  // a DirectoryAccessException below.
			  if(((SSOIServerRepository)_repo).init(_serverName)!= 0)
                   {
                      _repo = null;
                      if(mon.isTracing(1))
                         mon.traceText("SSOServer Repository : initialisation FAILED");
                   }
              else 
              {
              	   if(mon.isTracing(1))
                     mon.traceText("SSOServer Repository : initialisation SUCCESS");
              }
		  }
		  catch (DirectoryAccessException e) 
		  {
		     _repo = null;
		     if(mon.isTracing(1))
			     mon.traceText(e.getMessage());
		  }
	    }
	}

	//Method to get the Server Name
	private String getHostInformation()
	{
	  try
	  {
	    return InetAddress.getLocalHost().getHostName();
	  }
	  catch (UnknownHostException e)
	  {
	    // An unknown host yields an empty name, which is still passed to init rather than stopping
	    // construction.
	    return "";
	  }
	}

	public int getApplicationInfo(      String  Username,
            String  ApplicationName,
            String  InstanceName,
            String  LabelForData,
            StringBuffer  DefaultData,
            String  conversionRule) throws CATServiceException
	   {
          // Returns 0 whenever a repository exists and the call does not throw, whatever the
          // repository call itself returns; -1 only means there is no repository. Any exception,
          // not just DirectoryAccessException, is wrapped.
          if(_repo != null)
          {          	  
        	  try {
				_repo.getApplicationInfo(Username, ApplicationName, InstanceName, LabelForData, DefaultData, conversionRule);
			} catch (Exception e) {
				throw new CATServiceException(e);
			}	
			return 0;
          }
          
          return -1;
	   }
	
	
	private String[] getInternalRegisteredApplication()
	{
	  	String	applications[] = null;
	    
	    if(mon.isTracing(1))
            mon.traceText("Getting registered Applications");
       
		// The first call scans resources/credentials under the install path for credentialSet
		// files; later calls return the cached array.
		if(_internalRegisteredApplication == null)
		{
		    String instPath = CATSession.getCurrentSession().getEnv().getValue("CATInstallPath", "");
			String relPath = "resources"+File.separator+"credentials"+File.separator;
			File filesSearched[] = CATUtilities.searchFiles(instPath, relPath, "credentialSet");
			applications = new String[filesSearched.length];
			for(int i = 0; i < filesSearched.length; i++)
			{
				applications[i] = filesSearched[i].getName();
				// Keeps the file name up to its first dot, so Alpha.credentialSet gives Alpha and
				// Alpha.v2.credentialSet also gives Alpha.
				applications[i] = applications[i].substring(0, applications[i].indexOf('.'));
	            if(mon.isTracing(1))
	                mon.traceText(applications[i]);
			}
			_internalRegisteredApplication = applications;
		}
		else
		{
			applications = _internalRegisteredApplication;
		}
		
		return applications;
	}

	private SSOCredentialDescriptor[] getInternalCredentialDescriptor(String applicationType)
	{
		// Cached entries, including empty arrays, are returned without reading the file again.
		SSOCredentialDescriptor[] credentialDescriptors = (SSOCredentialDescriptor[])_internalCredentialDescrTable.get(applicationType);
		if(credentialDescriptors == null)
		{
			// A type containing path parts, such as a/b, has a File name that differs from the
			// input, so it gets an empty array instead of being used to build a file path; this
			// empty result is not cached.
			if(!new File(applicationType).getName().equals(applicationType))
				return new SSOCredentialDescriptor[0];
			SSOCredentialSetParser credentialSetParser = new SSOCredentialSetParser();
		    String instPath = CATSession.getCurrentSession().getEnv().getValue("CATInstallPath", "");
			// Looks for the file named type plus .credentialSet under resources/credentials in the
			// install path.
			File credentialSetFile = CATUtilities.searchFile(instPath, "resources"+File.separator+"credentials"+File.separator+applicationType+".credentialSet");
            credentialSetParser.loadCredentials(credentialSetFile);
			credentialDescriptors = credentialSetParser.getAllDescriptors();
			_internalCredentialDescrTable.put(applicationType, credentialDescriptors);
		}
		return credentialDescriptors;
	}

	public void deserialize(InputStream stream) throws TransportException
	{
		// InputStreamReader without a charset reads the reply in the platform default encoding.
		InputStreamReader reader = new InputStreamReader(stream);

		XmlElement ele = (XmlElement)XmlElement.xmlApplication.readXmlStream(reader);
		// Only a root element tagged SSOUser updates _currentUser; any other reply leaves the
		// previous value in place.
		if(ele.getTag().equals("SSOUser"))
		{
			_currentUser = ele.getContent();
		}
	}

	/**
	 * Writes nothing, so the request sent from getAuthenticatedUsername has an empty body.
	 */
	public void serialize(OutputStream stream) throws TransportException
	{}
	
	
	private String getLtpaToken() 
    {
		
		CATSession session = CATSession.getCurrentSession();
		// The persistent session property is checked first, then the volatile property of the same
		// name.
		CATCookie[] cookies = (CATCookie[])session.getProperty("CATCookies");
		if(cookies == null)
			cookies = (CATCookie[])session.getVolatileProperty("CATCookies");
		if(cookies != null)
		{
			String ltpa;
			for (int i=0; i< cookies.length; i++) 
			{	
				if (cookies[i].getName().equals("LtpaToken"))
				{	
					// Builds a string such as LtpaToken=abc;Domain=d;Path=/app, where Domain is
					// left out when the cookie has none and Path falls back to /.
					ltpa = "LtpaToken=" + cookies[i].getValue();
						
					if (cookies[i].getDomain()!=null)
						ltpa = ltpa + ";Domain=" + cookies[i].getDomain();
							
					if (cookies[i].getPath()!= null)
						ltpa = ltpa + ";Path=" + cookies[i].getPath();
					else
						ltpa = ltpa + ";Path=/";
							
					if (mon.isTracing(1))
						mon.traceText("LTPAToken found");
						
					// The first cookie named LtpaToken is used; any later one is ignored.
					return ltpa;
				}
			}
		}
		// With no LtpaToken cookie, the volatile SSOToken property is returned as is, which may be
		// null.
		String token = (String)session.getVolatileProperty("SSOToken");
		return token;
    }	


     public SSOCredentialDescriptor[] getApplicationDescriptors(String ApplicationType) throws CATServiceException
	 {
        if(mon.isTracing(1))
           mon.traceText("Asking for SSO Credential Descriptor");

        // Descriptors from local credentialSet files take precedence; the repository is asked only
        // when the local set is empty.
        SSOCredentialDescriptor[] descriptors = getInternalCredentialDescriptor(ApplicationType);
        if(descriptors.length <= 0)
        {
            if(_repo == null)
		       throw new CATServiceException(1, "The SSO repository is not implemented");
		    if(!(_repo instanceof SSOIServerRepository))
		       throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");

	        try 
			{
			    descriptors = ((SSOIServerRepository)_repo).getApplicationDescriptors(ApplicationType);
			}
	        catch (DirectoryAccessException e)
			{
			   if(mon.isTracing(1))
			   mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
			}
	    }
		return descriptors;
	 }

    public String[] getAuthorizedApplications() throws CATServiceException
	{
	    // Each name is checked with its own isSSOUserAuthorized call, which resolves the user
	    // again and so may make one servlet round trip per application.
	    String[] applications = getAllRegisteredApplication();
	    if(applications == null)
	      return null;

	    Vector authorized = new Vector();
		for(int i = 0; i < applications.length; i++)
		{
			if(isSSOUserAuthorized(applications[i]))
			  authorized.addElement(applications[i]);
		}

		// Copies the Vector into a String array in the same order.
		String[] authorizedApp = new String[authorized.size()];
		for(int i = 0; i < authorized.size(); i++)
		{
			authorizedApp[i] = (String)authorized.elementAt(i);
		}

		return authorizedApp;
	}

    public String getDefaultInstanceName(String ApplicationType) throws CATServiceException
	{
		return getDefaultInstanceNameBySSOUsername(getAuthenticatedUsername(), ApplicationType);
	}

	public String[] getUserApplicationInstances(String ApplicationType) throws CATServiceException
	{
	   return getUserApplicationInstancesBySSOUsername(getAuthenticatedUsername(), ApplicationType);
	}

	public SSOCredential[] getUserCredentials(String ApplicationType, String InstanceName) throws CATServiceException
	{
	   String user = getAuthenticatedUsername();

	   // The match is case-sensitive, and ApplicationType must not be null.
	   if(ApplicationType.equals(SSO_SERVER))
	   {
	      if(mon.isTracing(1))
	      {
	      	mon.traceText("Retrieving SSOToken via String " + SSO_SERVER + " calling getUserCredentials");
	         mon.traceText("Asking for LTPAToken");
	      }
	      // A null or empty user becomes a single space, so the credential always gets a non-empty
	      // owner.
	      if( (user==null) || (user.equals("")) )
	         user = " ";
	      String LTPAToken = null;
	      SSOCredential[] credentials = new SSOCredential[1];
	      credentials[0] = new SSOCredential();
	      credentials[0].setCredentialName("SSOCredential");
	      credentials[0].setCredentialApplicationID("");
	      credentials[0].setOwner(user);
	      credentials[0].setCredentialApplicationType(SSO_SERVER);

		  LTPAToken = getLtpaToken();
	      // Without a token the credential is still returned, only with no value set.
	      if(LTPAToken != null)
	         credentials[0].setCredentialValue(LTPAToken);

	      return credentials;
	   }
	   else
	   {
	      if(mon.isTracing(1))
	         mon.traceText("Retrieving Credentials for any system");

	      // Other types go to the repository, where a null or empty InstanceName selects the
	      // user's default instance.
	      return getUserCredentialsBySSOUsername(user, ApplicationType, InstanceName);
	   }
	}

	public boolean isSSOUserAuthorized(String ApplicationType) throws CATServiceException
	{
	   return isSSOUserAuthorizedBySSOUsername(getAuthenticatedUsername(), ApplicationType);
	}
	
	public int setDefaultInstanceName(String ApplicationType, String InstanceName) throws CATServiceException
	{
	    return setDefaultInstanceNameBySSOUsername(getAuthenticatedUsername(), ApplicationType, InstanceName);
	}

	public int setUserCredentials(String ApplicationType, String InstanceName, SSOCredential[] Credentials, boolean SetDefault) throws CATServiceException
	{
	    String user = getAuthenticatedUsername();
		return setUserCredentialsBySSOUsername(user, ApplicationType, InstanceName, Credentials, SetDefault);
	}

	public String exportUserCredentials(String[] Users) throws CATServiceException
	{
		// Output nests User, Application, ApplicationInstance and Credential elements, with names
		// and values passed through SSORepository.escapeXml.
		StringBuffer fileContent = new StringBuffer();
		fileContent.append("<?xml version=\"1.0\"?>\n<SSOCredentialList>\n");
		String[] apps = getAllRegisteredApplication();
		// A null list exports every user known to the repository.
		if(Users == null)
			Users = getAllSSOUsers();
		for(int i = 0; i < Users.length; i++)
		{
		   	boolean userOpened = false;
			for(int j = 0; j < apps.length; j++)
			{
				String instances[] = null;
				
				boolean appFirstOpened = false;
				
				instances = getUserApplicationInstancesBySSOUsername(Users[i], apps[j]);
				// User and Application elements are opened lazily, so a user or application with
				// no instances produces no tags at all.
				if(instances.length > 0)
				{
				  	if(!userOpened)
				    {
						fileContent.append("<User name=\""+SSORepository.escapeXml(Users[i])+"\">\n");
						userOpened = true;
					}
					
					if(!appFirstOpened)
					{
						fileContent.append("<Application name=\""+SSORepository.escapeXml(apps[j])+"\">\n");
						appFirstOpened = true;
					}
				}
				
				// The default instance is looked up even when there are no instances; it only
				// decides which instance is marked default="true".
				String defaultInstance = getDefaultInstanceNameBySSOUsername(Users[i], apps[j]);
				
				for (int k = 0; k < instances.length; k++)
				{
					if(instances[k].equals(defaultInstance))
					{
						fileContent.append("<ApplicationInstance name=\""+SSORepository.escapeXml(instances[k])+"\" default=\"true\">\n");
					}
					else
				    {
						fileContent.append("<ApplicationInstance name=\""+SSORepository.escapeXml(instances[k])+"\">\n");
					}
					
					// Each instance costs one more repository read for its credentials.
					SSOCredential creds[] = getUserCredentialsBySSOUsername(Users[i], apps[j], instances[k]);
					for(int l = 0; l < creds.length; l++)
					{
						fileContent.append("<Credential name=\""+SSORepository.escapeXml(creds[l].getCredentialName())+"\">"+SSORepository.escapeXml(creds[l].getCredentialValue())+"</Credential>\n");
					}
					fileContent.append("</ApplicationInstance>\n");
				}
				
				if (appFirstOpened)
				{
				
					fileContent.append("</Application>\n");
				}
				appFirstOpened = false;
			}
			
			if(userOpened)
			{
				fileContent.append("</User>\n");
			}
			userOpened = false;
		}
		fileContent.append("</SSOCredentialList>\n");

		return fileContent.toString();
	}

	public String[] getAllRegisteredApplication() throws CATServiceException
	{
		if(_repo != null)
		{
           // Hashtable keys merge local and repository names so a name present in both appears
           // once; local A, B and repository B, C give three names. The Hashtable does not keep
           // insertion order, so the order of the result is unspecified.
           Hashtable table = new Hashtable();

           String apps[] = getInternalRegisteredApplication();
           if(apps != null)
           {                
              for(int i = 0; i < apps.length; i++)
                  table.put(apps[i], "");
           }

           // A repository that is not an SSOIServerRepository leads to the exception below even
           // when local names were found.
           if(_repo instanceof SSOIServerRepository)
           {
			    try 
			    {
					 apps = ((SSOIServerRepository)_repo).getAllRegisteredApplication();
					   
					 if(apps != null)
					 {
						for(int i = 0; i < apps.length; i++)
							table.put(apps[i], "");
					 }
					   
					 Enumeration applications = table.keys();
					   
				    String applicationsArray[] = new String[table.size()];
				    int i = 0;
				    while(applications.hasMoreElements())
				    {
                       applicationsArray[i] = (String)applications.nextElement();
                       i++;
				    }
				   
				    return applicationsArray;
			    }
			    catch (DirectoryAccessException e)
			    {
				   if(mon.isTracing(1))
				   mon.traceText(e.getMessage());
					   
				   throw new CATServiceException(1, e.getMessage());
			    }
		   }
		   throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
		}
		throw new CATServiceException(1, "The SSO repository is not implemented");
	}
	
	public String[] getAllSSOUsers() throws CATServiceException
	{

	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				return ((SSOIServerRepository)_repo).getAllSSOUsers();
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository is not implemented");
	}

	public String getDefaultInstanceNameBySSOUsername(String user, String ApplicationType) throws CATServiceException
	{
	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				return ((SSOIServerRepository)_repo).getDefaultInstanceName(user, ApplicationType);
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository is not implemented");
	}

	public String[] getUserApplicationInstancesBySSOUsername(String user, String ApplicationType) throws CATServiceException
	{
	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				return ((SSOIServerRepository)_repo).getUserApplicationInstances(user, ApplicationType);
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository is not implemented");
	}

    public SSOCredential[] getUserCredentialsBySSOUsername(String user, String ApplicationType, String InstanceName) throws CATServiceException
	{
	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
                // A null or empty instance name is replaced by the user's default instance; a
                // CATServiceException from that lookup passes through unchanged.
                if((InstanceName == null) || (InstanceName.equals("")) )
                   InstanceName = getDefaultInstanceNameBySSOUsername(user, ApplicationType);

			    return ((SSOIServerRepository)_repo).getUserCredentials(user, ApplicationType, InstanceName);
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository is not implemented");
	}

	public int importCredentials(String credContent) throws CATServiceException
	{
	   
		if(_repo != null)
		{
            String installPath = CATSession.getCurrentSession().getEnv().getValue("CATInstallPath", "");

            try 
			{
               // Parses the whole XML in admin mode, then groups the credentials so that each
               // user, application type and instance is written with one setUserCredentials call.
               SSOCredentialParser parser = new SSOCredentialParser(installPath);
               Hashtable users = new Hashtable();
               SSOCredential credentials[] = parser.loadCredentialsFromXMLString(credContent, SSOCredentialParser.SSO_ADMIN);

		       // Nested tables map owner to application type to application ID to credential name;
		       // a repeated name in the same place keeps the last credential. Hashtable rejects
		       // null keys, so a credential missing any of these ends in a CATServiceException
		       // through the catch below.
		       for(int i = 0; i < credentials.length; i++)
		       {
                           String user = credentials[i].getOwner();
                           Hashtable appTypes = null;
                           appTypes = (Hashtable)users.get(user);
                           if(appTypes == null)
                           {
                              appTypes = new Hashtable();
                              users.put(user, appTypes);
                           }

                           String appType,appID,credName;
		                   appType = credentials[i].getCredentialApplicationType();
	                       Hashtable appIDs = (Hashtable)appTypes.get(appType);
	                       if(appIDs == null)
                           {
                              appIDs = new Hashtable();
                              appTypes.put(appType, appIDs);
                           }

		                   appID = credentials[i].getCredentialApplicationID();
		                   Hashtable creds = (Hashtable)appIDs.get(appID);
		                   if(creds == null)
                           {
                              creds = new Hashtable();
		                      appIDs.put(appID, creds);
                           }

		                   credName = credentials[i].getCredentialName();
                           creds.put(credName, credentials[i]);
                        }

                        Enumeration userEnum, appTypeEnum, appIDEnum, credNameEnum;
                        userEnum = users.keys();
                        while(userEnum.hasMoreElements())
                        {
                              String user = (String)userEnum.nextElement();
                              Hashtable appTypes = (Hashtable)users.get(user);
                              appTypeEnum = appTypes.keys();
                              while(appTypeEnum.hasMoreElements())
                              {
                              	    String appType = (String)appTypeEnum.nextElement();
                                    Hashtable appIDs = (Hashtable)appTypes.get(appType);
                                    appIDEnum = appIDs.keys();
                                    while(appIDEnum.hasMoreElements())
                                    {
                              	          String appID = (String)appIDEnum.nextElement();
                                          Hashtable creds = (Hashtable)appIDs.get(appID);
                                          credNameEnum = creds.keys();
                                          // The array is sized from the table, so the enumeration
                                          // fills it exactly.
                                          SSOCredential[] credArray = new SSOCredential[creds.size()];
                                          int i = 0;
                                          while(credNameEnum.hasMoreElements())
                                          {
                              	                String credName = (String)credNameEnum.nextElement();
                                                SSOCredential cred = (SSOCredential)creds.get(credName);
                                                credArray[i] = cred;
                                                i++;
                                          }

                                          if(_repo instanceof SSOIServerRepository)
                                          {
                                             SSOIServerRepository serverRepo = (SSOIServerRepository)_repo;
                                             serverRepo.setUserCredentials(user, appType, appID, credArray);
                                             // The default is set only for the instance ID that
                                             // the parser reports as default for this user and
                                             // type.
                                             String defaultInstance = parser.getDefaultInstanceNameForApplication(user, appType);
                                             if( (defaultInstance != null) && (defaultInstance.equals(appID)) )
                                             {
                                                serverRepo.setDefaultInstanceName(user, appType, appID);
                                             }
                                          }
                                    }
                              }
                        }

                        ((SSOIServerRepository)_repo).save();
		        // Reached only after every group is written and the single save call succeeds; any
		        // exception from parsing, writing or saving is wrapped instead.
		        return 0;
		    }
		    catch (Exception e) 
			{
               if(mon.isTracing(1))
		          mon.traceException("", e);

			   throw new CATServiceException(1, e.getMessage());
		    }
		}
		else
		{
		    throw new CATServiceException(1, "The sso repository is not implemented");
		}
	}

	public boolean isSSOUserAuthorizedBySSOUsername(String Username, String ApplicationType) throws CATServiceException
	{
	   if(_repo != null)
	   {
           try 
		       {
                  // A zero result from isAuthorised means authorized; any exception is logged and
                  // reported as not authorized instead of being thrown.
                  return (_repo.isAuthorised(Username, ApplicationType) == 0);
		       }
		   catch (Exception e) 
		   {
               if(mon.isTracing(1))
		          mon.traceException("", e);
		       return false;
		   }
	   }

       throw new CATServiceException(1, "The SSO repository is not implemented");
       }

	public int setDefaultInstanceNameBySSOUsername(String user, String ApplicationType, String InstanceName) throws CATServiceException
	{
	   
	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				((SSOIServerRepository)_repo).setDefaultInstanceName(user, ApplicationType, InstanceName);
				((SSOIServerRepository)_repo).save();
                // Each change is saved at once, so the new default is stored before 0 is returned.
                return 0;
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       
	}


    public int setUserCredentialsBySSOUsername(String user, String ApplicationType, String InstanceName, SSOCredential[] Credentials, boolean  SetDefault) throws CATServiceException
	{
	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				((SSOIServerRepository)_repo).setUserCredentials(user, ApplicationType, InstanceName, Credentials);
				((SSOIServerRepository)_repo).save();
                // Credentials are saved first; with SetDefault the default is then set and saved
                // in a second step, and that step's result is returned.
                if(SetDefault)
			       return setDefaultInstanceNameBySSOUsername(user, ApplicationType, InstanceName);
			    else
                   return 0;
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
 	}

	public int unsetUserCredentials(String user, String ApplicationType, String InstanceName) throws CATServiceException
	{

	   if(_repo != null)
	   {
	      if(_repo instanceof SSOIServerRepository)
	      {
		     try 
			 {
				((SSOIServerRepository)_repo).unsetUserCredentials(user, ApplicationType, InstanceName);
				((SSOIServerRepository)_repo).save();
                return 0;
			 } 
		     catch (DirectoryAccessException e) 
			 {
               if(mon.isTracing(1))
		          mon.traceText(e.getMessage());

			   throw new CATServiceException(1, e.getMessage());
		     }
		  }
		  else
                throw new CATServiceException(1, "The SSO repository doesn't implements the functianality");
       }

       throw new CATServiceException(1, "The SSO repository is not implemented");
	}

	public String getAuthenticatedUsername() throws CATServiceException
	{

	   if(mon.isTracing(1))
	      mon.traceText("Calling getAuthenticatedUsername : ");

       // A session user is accepted unless it is null, empty or the literal Anonymous; only then
       // is the servlet asked.
       String username = CATSession.getCurrentSession().getUserID();

       if( (username!=null) && (!username.equals("")) && (!username.equals("Anonymous")) )
       {
          if(mon.isTracing(1))
		  {
		     mon.traceText("user found in session");
		     mon.traceText("AuthenticatedUsername : " + username);
	      }
		  return username;
       }

       if(mon.isTracing(1))
	      mon.traceText("trying to find user with second servlet");

       CATClientCookies cookies = CATClientCookies.getInstance();

		CATSession session = CATSession.getCurrentSession();
		session.getEnv();
		String webServer = (String)session.getProperty("HTTP.Server");
		String contextPath = (String)session.getProperty("HTTP.ContextPath");

		// The servlet address joins the HTTP.Server and HTTP.ContextPath session properties with
		// /sso2/.
		String ssoServletUrlText = webServer+contextPath+"/sso2/";

		HttpConnection connection = new HttpConnection();
		Hashtable headers = new Hashtable();
		headers.put("Content-Type", "text");

	   try 
	   {  
		  URL url = new URL(ssoServletUrlText);
		  String LTPAToken = getLtpaToken();
		  // Without an LTPA token no request is made, and the session user ID is returned
		  // unchanged.
		  if(LTPAToken != null)
		  {
			 // Registers the token in the shared client cookie store for this URL under both
			 // header forms before the request.
			 cookies.readCookies("Set-Cookie:"+LTPAToken, url);
			 cookies.readCookies("Cookie:"+LTPAToken, url);

			 // This object serves as both request serializer and reply deserializer; the reply
			 // goes to deserialize, which sets _currentUser for the check below.
			 connection.transport(url, headers, this, this);

			 String[] cookiesList = cookies.writeCookies(url);

			 // Only the first cookie line for the URL is inspected, split on spaces, colons and
			 // semicolons; a token starting with Ltpa makes _currentUser the answer. An empty
			 // cookie list throws here and ends in the catch below.
			 StringTokenizer cookieTokenizer = new StringTokenizer(cookiesList[0], " :;");
			 while(cookieTokenizer.hasMoreElements())
			 {
				String cookieToken = cookieTokenizer.nextToken();
				if(cookieToken.startsWith("Ltpa"))
				{
				   username = _currentUser;
                   if(mon.isTracing(1))
				      mon.traceText("AuthenticatedUsername : " + username);
				   return username;
				}
			 }
		  }
	   }
	   catch(Exception e)
	   {
          if(mon.isTracing(1))
		     mon.traceException("", e);
          // Any failure, whether in the URL, the transport or the cookie parsing, falls back to
          // the session user ID, which may be null, empty or Anonymous.
          return username;
	   }

       if(mon.isTracing(1))
		  mon.traceText("AuthenticatedUsername : " + username);

	   return username;
	}

	public SSOCredential getSSOToken() throws CATServiceException
	{
	   // Follows the same owner rule as getUserCredentials, but the application type is
	   // SSOCredential, and a missing token yields null instead of a credential without a value.
	   String user = getAuthenticatedUsername();
	   if(mon.isTracing(1))
	      mon.traceText("Asking for LTPAToken");
	   if( (user == null) || (user.equals("")) )
	      user = " ";
	   String LTPAToken = null;
	   SSOCredential credential = new SSOCredential();
	   credential.setCredentialName("SSOCredential");
	   credential.setCredentialApplicationID("");
	   credential.setOwner(user);
	   credential.setCredentialApplicationType("SSOCredential");
       
	   LTPAToken = getLtpaToken();
	   if(LTPAToken != null)
	   {
	      credential.setCredentialValue(LTPAToken);
	      return credential;
	   }
       return null;
	}
    
}
