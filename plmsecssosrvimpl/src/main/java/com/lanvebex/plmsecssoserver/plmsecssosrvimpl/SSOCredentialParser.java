/*
 * Reads an SSO credential XML tree, from a string, a file or a reader, and turns each Credential
 * element that belongs to the requested user into an SSOCredential. The recursive walk carries
 * User, Application and ApplicationInstance context down to nested Credential nodes through
 * instance fields, so those fields only make sense in document order. Each credential takes its
 * descriptor from a per-application credentialSet file found under the install path. Parsed
 * descriptor sets are cached by path for the parser's lifetime, and default instance names read
 * from the tree are kept in a map keyed "user.applicationType".
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATUtilities;
import com.lanvebex.catjsystem.CATXMLNode;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SSOCredentialParser
{
    
    /**
     * Root directory passed to CATUtilities.searchFile when a descriptor file is looked up.
     */
    private String _installPath;
    /**
     * Cache of SSOCredentialSetParser objects keyed by relative descriptor path, so a found
     * credentialSet file is parsed once; a file that is not found is not cached and is searched
     * again for the next credential.
     */
    private Hashtable _credentialSetParser;
    /**
     * These four hold the name from the most recent User, Application and ApplicationInstance
     * nodes walked; nothing resets them when a subtree ends, so a Credential takes whatever was
     * seen last before it.
     */
    private String _currentApplicationType;
    private String _currentDescriptorFile;
    private String _currentApplicationID;
    private String _currentUsername;
    /**
     * Collects credentials across every load on this instance; it is never cleared, so a second
     * load also returns the earlier results.
     */
    private Vector _credentials;
    /**
     * Maps "user.applicationType" to the instance name marked default, e.g. user u1 and
     * application App1 give the key "u1.App1".
     */
    private Hashtable _defaultPerApplication;
    
    
    /**
     * Username that may read every user's credentials, not only its own.
     */
    public static final String SSO_ADMIN = "SSOAdmin";
    
    public static final String CREDENTIAL_LIST = "SSOCredentialList";
    public static final String USER = "User";
    public static final String APPLICATION = "Application";
    public static final String NAME = "name";
    public static final String FILE = "file";
    public static final String APPLICATION_INSTANCE = "ApplicationInstance";
    public static final String CREDENTIAL = "Credential";
    public static final String DEFAULT = "default";
    
    public SSOCredentialParser(String installPath)
    {
        _installPath = "";
        _credentialSetParser = new Hashtable();
        _currentApplicationType = null;
        _currentDescriptorFile = null;
        _currentApplicationID = null;
        _currentUsername = null;
        _credentials = new Vector();
        _defaultPerApplication = new Hashtable();
        _installPath = installPath;
    }

    public SSOCredential[] loadCredentialsFromXMLString(String credSetXMLString,
            String username)
    {
        // Any runtime exception from parsing reaches the caller, unlike in the File overload.
        return loadCredentials(new StringReader(credSetXMLString), username);
    }

    public SSOCredential[] loadCredentials(File credFile, String username)
    {
        try
        {
            // A null file gives an empty array and a warning instead of an exception; an
            // unreadable file is caught below and also yields an empty array.
            if(credFile != null)            
                return loadCredentials(new FileReader(credFile), username);
            System.out.println("Warning SSOCredential file does not exist !!!");
            return new SSOCredential[0];
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return new SSOCredential[0];
        }
    }

    public SSOCredential[] loadCredentials(Reader reader, String username)
    {
        try
        {
            // The finally block closes the reader whether or not parsing succeeds; a parse failure
            // then propagates and the array below is not built.
            CATXMLNode node = CATXMLNode.createNode(reader);
            getChildForNode(node, username);
        }
        finally
        {
            try
            {
                reader.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Copies the accumulated vector into a typed array in insertion order, which follows
        // document order.
        int size = _credentials.size();
        SSOCredential credentialList[] = new SSOCredential[size];
        for(int i = 0; i < size; i++)
            credentialList[i] = (SSOCredential)_credentials.elementAt(i);

        return credentialList;
    }

    public String getDefaultInstanceNameForApplication(String username, String applicationType)
    {
        // Returns null when no default was read or set for that user and application pair.
        return (String)_defaultPerApplication.get(username + "." + applicationType);
    }

    public void setDefaultInstanceNameForApplication(String username, String applicationType, String instanceName)
    {
        _defaultPerApplication.put(username + "." + applicationType, instanceName);
    }

    private void getChildForNode(CATXMLNode node, String username)
    {
        String tag = node.getTag();
        if(tag.equals(USER))
        {
            // A missing name attribute gives an empty username; the early return below drops the
            // whole subtree because children are only visited at the end of this method.
            _currentUsername = node.getAttr(NAME, "");
            // Other users' subtrees are skipped unless the admin is reading
            if(!_currentUsername.equals(username) && !SSO_ADMIN.equals(username))
                return;
        } else
        if(tag.equals(APPLICATION))
        {
            _currentApplicationType = node.getAttr(NAME, "");
            // A name holding a path separator is rejected so it cannot add directories to the
            // descriptor path; an Application named App1 maps to
            // resources/credentials/App1.credentialSet joined with the platform separator.
            if(isSingleFileName(_currentApplicationType))
                _currentDescriptorFile = File.separator + "resources" + File.separator + "credentials" + File.separator + _currentApplicationType + ".credentialSet";
            else
            {
                System.out.println("Warning : invalid application name " + _currentApplicationType);
                // With a null path, credentials under this application get an empty descriptor
                // parser and so no descriptor.
                _currentDescriptorFile = null;
            }
        } else
        if(tag.equals(APPLICATION_INSTANCE))
        {
            _currentApplicationID = node.getAttr(NAME, "");
            // Only the exact value "true" marks a default; a later default for the same user and
            // application overwrites an earlier one.
            if(node.getAttr(DEFAULT, "false").equals("true"))
                _defaultPerApplication.put(_currentUsername + "." + _currentApplicationType, _currentApplicationID);
        } else
        if(tag.equals(CREDENTIAL))
        {
            SSOCredential newCredential = new SSOCredential();
            String name = node.getAttr(NAME, "");
            newCredential.setCredentialName(name);
            newCredential.setCredentialApplicationID(_currentApplicationID);
            newCredential.setCredentialApplicationType(_currentApplicationType);
            newCredential.setOwner(_currentUsername);
            // The element's text content becomes the stored credential value.
            newCredential.setCredentialValue(node.getContent());            
            // With no valid descriptor path a fresh empty parser is used and the cache is
            // bypassed; otherwise a cache miss yields null and triggers the lookup below.
            SSOCredentialSetParser descParser = _currentDescriptorFile == null ? new SSOCredentialSetParser() : (SSOCredentialSetParser)_credentialSetParser.get(_currentDescriptorFile);
            if(descParser == null)
            {
                descParser = new SSOCredentialSetParser();
                File credDescFile = CATUtilities.searchFile(_installPath, _currentDescriptorFile);
                if(credDescFile != null)
                {
                    descParser.loadCredentials(credDescFile);
                    _credentialSetParser.put(_currentDescriptorFile, descParser);
                } 
                else
                {
                    System.out.println("Warning : " + _currentDescriptorFile + " not found in the runtime !!!!");
                }
            }
            // Null when the descriptor set has no entry of this name or its file was not found.
            SSOCredentialDescriptor descriptor = descParser.getDescriptor(name);
            newCredential.setDescriptor(descriptor);
            _credentials.addElement(newCredential);
        }
        // Children are walked after the current node so the context fields set above apply to
        // nested elements.
        for(Enumeration e = node.getChildren(); e.hasMoreElements();)
            getChildForNode((CATXMLNode)e.nextElement(), username);
    }

    private static boolean isSingleFileName(String name)
    {
        // Rejects forward slash, backslash and the platform separator, so "App1" passes and
        // "x/App1" fails.
        return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf(File.separatorChar) < 0;
    }

}
