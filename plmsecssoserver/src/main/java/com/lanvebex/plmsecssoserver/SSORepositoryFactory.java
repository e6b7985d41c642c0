/*
 * Reads SSOServer.properties from under a resource path given by the caller, once, in the
 * constructor, and keeps three settings from it. The getters turn the configured class names into
 * new objects by reflection. If the file cannot be found or read, the fields keep their defaults.
 * The two getters that build objects then print the problem to standard output and return null
 * instead of throwing.
 */
package com.lanvebex.plmsecssoserver;

import com.lanvebex.catjsystem.CATUtilities;
import com.lanvebex.catjsystem.catjsysso.DirectoryAccessInterface;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.ISSOLogContentWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class SSORepositoryFactory 
{

    /**
     * Relative path handed to CATUtilities.searchFile together with the caller's resource path.
     */
    private static final String _ssoClientFileLocation = "resources/sso/SSOServer.properties";
        
	// Properties structure of file _ssoClientFileLocation
    private Properties ssoProp = new Properties();
    /**
     * Keys read from the file. If a key is missing, getProperty returns null, so the matching
     * field becomes null rather than empty.
     */
    public static final String REPOSITORY_CLASSNAME = "SSORepositoryClassname";
    public static final String REPOSITORY_NAME = "SSORepositoryName";
    public static final String LOG_WRITER_CLASSNAME = "SSOLogWriter";

    /**
     * Start empty, so a failed lookup leaves known values. Class.forName("") throws, so the
     * getters then return null.
     */
    private String _classname             = "";
    private String _repositoryName        = "";
    private String _logWriterClassname    = "";

    public SSORepositoryFactory(String resourcePath) 
    {
        FileInputStream is;
        File myfile;

        try 
        {
            // resourcePath is the resource path given by the application itself
            System.out.println("SSO ressourcePath=" + resourcePath);
            // If searchFile yields null, getPath throws a NullPointerException. The catch below
            // treats that as not found, and the constructor returns with nothing loaded.
            myfile = CATUtilities.searchFile(resourcePath,_ssoClientFileLocation);
            System.out.println("SSO myfile Path=" + myfile.getPath());
            is = new FileInputStream(myfile);
        }catch(Exception e) 
        {
            System.out.println(_ssoClientFileLocation + " was not found in resourcepath! The SSO Repository can not be instanciate ");
            return;
        }
        
        try 
        {
            // If load throws, no getProperty call runs, and all three fields stay empty.
            ssoProp.load(is);
            _classname      = ssoProp.getProperty(REPOSITORY_CLASSNAME);
            _repositoryName = ssoProp.getProperty(REPOSITORY_NAME);

            _logWriterClassname = ssoProp.getProperty(LOG_WRITER_CLASSNAME);
        } catch (IOException e) 
        {
            System.out.println("The following file could not be loaded " + _ssoClientFileLocation 
            + ". The SSO Repository could not be initialized.");
        	e.printStackTrace();
        } finally
        {
            try
            {
                // The stream is always open here, because the first block returns whenever opening
                // fails.
                is.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public DirectoryAccessInterface getSSORepository() 
    {

        DirectoryAccessInterface directoryAccessImpl = null;

        // default directoryImpl is set to null
        try 
        {
            // A missing key makes _classname null, which throws a NullPointerException. Both that
            // and a ClassNotFoundException are caught below.
            Class<?> ssoRepositoryImplClass = Class.forName(_classname);

            // Needs a public no-argument constructor. A class that does not implement
            // DirectoryAccessInterface throws a ClassCastException, which is also caught. Each
            // call builds a new object.
            directoryAccessImpl = (DirectoryAccessInterface)ssoRepositoryImplClass.getConstructor().newInstance();
            
        } catch (Exception e) 
        {
            System.out.println("SSO Server : "+_classname+" not found");
        }

        return directoryAccessImpl;
    }

    public String getSSORepositoryName() {
        // Empty if the file was not found or could not be loaded, and null if the key is absent.
        return this._repositoryName;
    }


    public ISSOLogContentWriter getLogWriter() {

        ISSOLogContentWriter ret = null;

        try {
            // Same pattern as getSSORepository: a missing setting or an unknown class makes this
            // return null.
            Class<?> ssoLogWriterClass = Class.forName(this._logWriterClassname);
            ret = (ISSOLogContentWriter)ssoLogWriterClass.getConstructor().newInstance();
        }catch(Exception e) {

            System.out.println("SSO Server : "+_logWriterClassname+" class not found");
        }

        return ret;
    }
}
