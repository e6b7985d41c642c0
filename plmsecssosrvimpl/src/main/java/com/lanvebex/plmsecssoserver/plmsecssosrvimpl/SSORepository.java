/*
 * Keeps single sign-on credentials in one base64-encoded XML file under the install path. The file
 * is read in full and rewritten in full on each change. Each lookup goes through loadCredentials,
 * which parses the file into nested tables keyed by user, application, instance and credential
 * name, and also replaces _currentParser, the only source of default instance names. Writers load
 * the whole table under the admin name, change it in memory and hand it to writeCredentials, which
 * serializes every user back to the file. Because defaults come from the last parser built, the
 * methods that read defaults load first.
 */
package com.lanvebex.plmsecssoserver.plmsecssosrvimpl;

import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.catjsystem.CATUtilities;
import com.lanvebex.catjsystem.catjsymonitor.CATIMonitor;
import com.lanvebex.catjsystem.catjsymonitor.CATMonitorManager;
import com.lanvebex.catjsystem.catjsysso.DirectoryAccessException;
import com.lanvebex.catjsystem.catjsyxmlparser.Util;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;
import com.lanvebex.plmsecssoserver.plmsessosrvinterfaces.SSOIServerRepository;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SSORepository implements SSOIServerRepository
{

    /**
     * Static, so all instances share one monitor; every trace call is guarded by isTracing(1), so
     * messages are only built when tracing at that level is on.
     */
    private static CATIMonitor _pMon = CATMonitorManager.get("SSOServerRepository");
    private Hashtable          _credentialPerUser = null; //all credentials per user hashtable (username , hashtable(applicationName, instance)
    /**
     * Parser from the most recent loadCredentials call, replaced on every load; default-instance
     * lookups and updates go through it, so it reflects the file as last read.
     */
    private SSOCredentialParser _currentParser = null;

    public SSORepository()
    {

        super();
        _credentialPerUser = new Hashtable();
    }
    /**
     * Needs no setup and returns 0 whatever the server name.
     */
    public int init(String serverName) throws DirectoryAccessException
    {
        //directoryService is not used 
        return 0;
    }

    /**
     * Reads and parses the whole file on each call. With dn equal to SSO_ADMIN it returns the full
     * table user -> application -> instance -> credential name -> SSOCredential. For any other dn
     * it returns only that user's application table, or null if the user has no entries.
     */
    private Hashtable loadCredentials(String context,String dn) throws DirectoryAccessException
    {

        if (_pMon.isTracing(1))
        {
            _pMon.traceText("Loading Credentials");
        }
        Hashtable credentialsFound = new Hashtable();
        String InstallPath= CATSession.getCurrentSession().getEnv().getValue("CATInstallPath","");

        // When searchFile yields null, the fallback builds the path from the first install path
        // entry, which is also where writeCredentials stores the file.
        File credentialsFile = CATUtilities.searchFile(InstallPath, "resources" + File.separator + "credentials" + File.separator + "SSOServer.credentials" );

        if(credentialsFile==null){ credentialsFile = getFile(); }

        try
        {
            SSOCredentialParser parser = new SSOCredentialParser(InstallPath);
            // Stored before reading, so default lookups made after this call use the parser built
            // for this load.
            this._currentParser = parser;

            BufferedReader reader = new BufferedReader(new FileReader(credentialsFile));
            StringBuffer content = new StringBuffer();
            String currentLine = null;
            // Lines are joined without separators, so encoded text wrapped over several lines is
            // rejoined into one string before it is passed to Util.base64.
            while ((currentLine = reader.readLine()) != null)
                content.append(currentLine);
            reader.close();
            

            SSOCredential availableCredentials[] = parser.loadCredentialsFromXMLString(new String(Util.base64(content.toString())), dn);
            int numberOfEntries = availableCredentials.length;

            // Builds the nested tables level by level, creating each missing level; two
            // credentials with the same owner, application, instance and name keep only the later
            // one.
            for (int counter = 0; counter < numberOfEntries; counter++)
            {
                String KeyForApplications = availableCredentials[counter].getOwner();
                Hashtable applications = (Hashtable) credentialsFound.get(KeyForApplications);
                if (applications == null)
                {
                    applications = new Hashtable();
                    credentialsFound.put(KeyForApplications, applications);
                }

                String applicationName = availableCredentials[counter].getCredentialApplicationType();
                Hashtable instances = (Hashtable) applications.get(applicationName);
                if (instances == null)
                {
                    instances = new Hashtable();
                    applications.put(applicationName, instances);
                }

                String instanceName = availableCredentials[counter].getCredentialApplicationID();
                Hashtable credentials = (Hashtable) instances.get(instanceName);
                if (credentials == null)
                {
                    credentials = new Hashtable();
                    instances.put(instanceName, credentials);
                }
                credentials.put(availableCredentials[counter].getCredentialName(), availableCredentials[counter]);
            }

        }
        catch (Exception e)
        {
            // Any failure lands here, including a missing file that FileReader cannot open.
            if (_pMon.isTracing(1))
            {
                _pMon.traceException("Exception occured while loading credentials", e);
            }
            // Only a file not written yet holds no credentials; one that can't be read is a failure
            if (credentialsFile.exists())
                throw new DirectoryAccessException("The credentials file could not be read: " + e.getMessage());

            // A missing file means no credentials yet, so callers receive null and treat it as
            // empty.
            return null;
        }

        if (_pMon.isTracing(1))
        {
            _pMon.traceText("Credentials loaded");
        }

        // For example, with users alice and bob in the file, SSO_ADMIN gets both entries, dn alice
        // gets alice's application table, and dn carol gets null.
        if( dn.equals(SSOCredentialParser.SSO_ADMIN) ){
            return credentialsFound;
        }

        //Returns only the credentials for this user
        return (Hashtable) credentialsFound.get(dn);
    }


    /**
     * Changes are written as they happen in writeCredentials, so there is nothing to save or roll
     * back; both return 0.
     */
    public int save() throws DirectoryAccessException
    {
        return 0;
    }
    public int rollback() throws DirectoryAccessException
    {
        return 0;
    }
    public String getDefaultInstanceName(String dn, String applicationName) throws DirectoryAccessException
    {
        // The returned table is not used; the load only rebuilds _currentParser so the default is
        // read from the current file.
        loadCredentials("Server",dn);
        return this._currentParser.getDefaultInstanceNameForApplication(dn, applicationName);
    }
    public void setDefaultInstanceName(String dn, String applicationName, String instanceName) throws DirectoryAccessException
    {
            // Loading under the admin name gives the full table, so the rewrite keeps every other
            // user's entries. The new default lives only in the parser until writeCredentials
            // emits it as the default attribute.
            Hashtable SSOAdminInfo = loadCredentials("Server",SSOCredentialParser.SSO_ADMIN);
            this._currentParser.setDefaultInstanceNameForApplication(dn, applicationName, instanceName);
            writeCredentials(SSOAdminInfo);
    }
    public SSOCredential[] getUserCredentials(String dn, String applicationName, String instanceName) throws DirectoryAccessException
    {
        if (_pMon.isTracing(1))
        {
            _pMon.traceText("Asking for Classic Credentials");
        }
        // A null or empty instance name means the user's default instance for the application.
        if(instanceName==null){ instanceName=""; }
        SSOCredential returnValue[] = null;
        Hashtable selectedInstance = null;

        boolean isInstanceEmpty = instanceName.equals("");

        Hashtable userApplications = loadCredentials("server", dn);

        // For example, an empty name with a stored default of "Prod" selects "Prod"; with no
        // default the parser gives null and the result is an empty array.
        if(isInstanceEmpty){ instanceName = this._currentParser.getDefaultInstanceNameForApplication(dn, applicationName); }

        // An unknown user or application gives an empty table, and an unknown instance gives null;
        // both end as an empty array, never null.
        if(instanceName != null ){
            if( userApplications != null )
            {
                Hashtable instances = (Hashtable) userApplications.get(applicationName);
                if( instances != null ){ selectedInstance = (Hashtable) instances.get(instanceName);   }
                else                   { selectedInstance = new Hashtable();                            }
            }
            else
            {
                selectedInstance = new Hashtable();
            }
            if( selectedInstance == null ) {
                returnValue = new SSOCredential[0];
            } else {
                int numberOfObjects = selectedInstance.size();
                if (numberOfObjects < 1)
                {
                    returnValue = new SSOCredential[0];
                }
                else
                {
                    // Order follows the Hashtable's key enumeration, not the order in the file.
                    returnValue = new SSOCredential[numberOfObjects];
                    Enumeration credentials = selectedInstance.keys();
                    int i = 0;
                    while (credentials.hasMoreElements())
                    {
                        returnValue[i] = (SSOCredential) selectedInstance.get(credentials.nextElement());
                        i++;
                    }
                }
            }
        }
        else{
            returnValue = new SSOCredential[0];
        }
        return returnValue;
    }
    public int setUserCredentials(String dn, String applicationName, String instanceName, SSOCredential credentials[]) throws DirectoryAccessException
    {
        if (_pMon.isTracing(1))
        {
            if (credentials != null){
                _pMon.traceText("Entering setAllCredentials(" + applicationName + "," + instanceName);
                _pMon.traceText("where values = ");
                for (int i = 0; i < credentials.length; i++){
                    _pMon.traceText(credentials[i].toString());
                }
            }

            else{
                _pMon.traceText("Entering Repository to delete instance");
            }
        }

        // Null means the file does not exist yet, so the first save starts from an empty table.
        Hashtable allCredentialsInSSO = loadCredentials("Server" ,SSOCredentialParser.SSO_ADMIN);
        if(allCredentialsInSSO ==null){ allCredentialsInSSO = new Hashtable(); }

        // Each missing level is created so the credentials below always have a place in the tree.
        Hashtable selectedUser = (Hashtable) allCredentialsInSSO.get(dn);
        if(selectedUser==null){
            selectedUser = new Hashtable();
            allCredentialsInSSO.put(dn,selectedUser);
        }

        Hashtable selectedApplication = (Hashtable) selectedUser.get(applicationName);
        if(selectedApplication==null){
            selectedApplication = new Hashtable();
            selectedUser.put(applicationName,selectedApplication);
        }

        Hashtable selectedInstance = (Hashtable) selectedApplication.get(instanceName);
        if(selectedInstance==null){
            selectedInstance = new Hashtable();
            selectedApplication.put(instanceName,selectedInstance);
        }

        // Credentials are merged by name: existing ones with other names stay, and ones with the
        // same name are replaced. A null array deletes the whole instance instead; the user and
        // application tables created above remain, even if empty, and are written out.
        if( credentials != null ){
            for (int i = 0; i < credentials.length; i++)
            {
                selectedInstance.put(credentials[i].getCredentialName(),credentials[i]);
            }
        } else {
            selectedApplication.remove(instanceName);
        }

        // The whole table, for all users, is rewritten on every call.
        writeCredentials(allCredentialsInSSO);
        return 0;
    }
    public void unsetUserCredentials(String dn, String applicationName, String instanceName)  throws DirectoryAccessException
    {
        // A null array is the delete path of setUserCredentials, which removes the instance and
        // rewrites the file.
        setUserCredentials(dn,applicationName,instanceName, null);
    }
    /**
     * Returns 0 when the user has an instance table for the application, and 1 otherwise,
     * including when the user is unknown or the file is missing.
     */
    public int isAuthorised(String dn, String applicationName) throws DirectoryAccessException
    {
        Hashtable returntable = loadCredentials("",dn);
        if( returntable != null )
        {
            if( returntable.get(applicationName)== null ){ return 1; }
            return 0;
        } return 1;
    }
    /**
     * Performs no check and always reports 0.
     */
    public int check(String dn, String cred, String code) throws DirectoryAccessException
    {
        return 0;
    }
    public int getApplicationInfo(String dn, String applicationName, String instanceName, String label, StringBuffer buffer, String rule) throws DirectoryAccessException
    {

        // Instance selection, including the default for a null or empty name, is that of
        // getUserCredentials. Only the first credential named label is appended, so the buffer is
        // left untouched when none matches; the result is 0 either way.
        SSOCredential[] credentials = getUserCredentials(dn, applicationName, instanceName);
        for (int i = 0; i < credentials.length; i++)
        {
            if ( credentials[i].getCredentialName().equals(label) )
            {
                String cred = credentials[i].getCredentialValue();
                buffer.append(cred);
                break;
            }
        }

        return 0;
    }
    /**
     * There is no application registry here, so both lookups return empty arrays.
     */
    public String[] getAllRegisteredApplication()
    {
        return new String[0];
    }
    public SSOCredentialDescriptor[] getApplicationDescriptors(String applicationName)
    {
        return new SSOCredentialDescriptor[0];
    }

    /**
     * Builds the File without checking that it exists.
     */
    private File getFile(){
        String filename = getFilename();
        File credentialsFile = new File(filename);
        return credentialsFile;
    }

    /**
     * For example, CATInstallPath "/opt/a:/opt/b" on a Unix-like system gives
     * "/opt/a/resources/credentials/SSOServer.credentials".
     */
    private String getFilename()
    {
        String filename = File.separator + "resources" + File.separator +"credentials"+ File.separator+"SSOServer.credentials";
        String InstallPath= CATSession.getCurrentSession().getEnv().getValue("CATInstallPath","");
        // Only the first path-separated entry is used; nextToken throws NoSuchElementException
        // when the value holds no entries.
        StringTokenizer tok = new StringTokenizer(InstallPath,File.pathSeparator);
        String creds = tok.nextToken();
        filename =creds+filename;
        return filename;
    }

    /**
     * Replaces the five XML special characters so that names and values cannot break the
     * attributes or elements they are written into. For example, a<b & "c" becomes a&lt;b &amp;
     * &quot;c&quot;. A null value becomes the text "null" through String.valueOf.
     */
    static String escapeXml(String value)
    {
        String text = String.valueOf(value);
        StringBuffer out = new StringBuffer(text.length());
        for (int k = 0; k < text.length(); k++)
        {
            char c = text.charAt(k);
            switch (c)
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    // Serializes user -> application -> instance -> credential tables to XML and stores them base64-encoded
    private void writeCredentials(Hashtable SSOAdminInfo) throws DirectoryAccessException{
        if (_pMon.isTracing(1))
        {
            _pMon.traceText("Saving credentials changes");
        }
        // Always writes to the first install path entry, whatever location searchFile found on
        // load.
        String fileName = getFilename();

        try
        {
            StringWriter writer = new StringWriter();
            PrintWriter outFile = new PrintWriter(writer);
            // Nesting is SSOCredentialList > User > Application > ApplicationInstance >
            // Credential, matching the four table levels.
            outFile.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            outFile.println("<SSOCredentialList>");

            Enumeration applications;
            Enumeration instances;
            Enumeration credentialList;
            String dnName = null;
            String application = null;
            String instanceName = null;
            Enumeration dnNames = SSOAdminInfo.keys(); // get Enumeration of DN's name;
            while(dnNames.hasMoreElements()){
                dnName = (String) dnNames.nextElement(); //retrieve name;
                Hashtable Applications = (Hashtable) SSOAdminInfo.get(dnName);
                outFile.println("<User name=\""+escapeXml(dnName)+"\">");
                applications=Applications.keys();
                while(applications.hasMoreElements()){
                    application = (String) applications.nextElement();
                    // The file attribute comes from the application name alone; for example, CAD
                    // gives resources/credentials/CAD.credentialSet under a leading separator.
                    String credentialsSetFile = File.separator + "resources" + File.separator +"credentials"+ File.separator + application+".credentialSet";
                    // Read from _currentParser, so a default set through setDefaultInstanceName
                    // before this call is written out. A load must have run first so the parser
                    // exists.
                    String defaultInstanceName = _currentParser.getDefaultInstanceNameForApplication(dnName,application);
                    outFile.println("<Application name=\""+escapeXml(application)+"\" file=\""+escapeXml(credentialsSetFile)+"\">" );
                    Hashtable derivedInstances = (Hashtable) Applications.get(application);
                    instances=derivedInstances.keys();
                    while(instances.hasMoreElements()){
                        instanceName = (String) instances.nextElement();
                        // Only the instance that matches the default gets default="true"; with no
                        // default, none does.
                        if(defaultInstanceName!=null){
                            if(defaultInstanceName.equals(instanceName))
                            {
                                outFile.println("<ApplicationInstance name=\""+escapeXml(instanceName)+"\" default=\"true\">");
                            } else {
                                outFile.println("<ApplicationInstance name=\""+escapeXml(instanceName)+"\">");
                            }
                        }
                        else
                        {
                            outFile.println("<ApplicationInstance name=\""+escapeXml(instanceName)+"\">");
                        }
                        Hashtable creds = (Hashtable) derivedInstances.get(instanceName);
                        credentialList=creds.keys();
                        String credentialName = null;
                        while(credentialList.hasMoreElements()){
                            credentialName = (String) credentialList.nextElement();
                            SSOCredential credential = (SSOCredential) creds.get(credentialName);
                            outFile.println("<Credential name=\""+escapeXml(credentialName)+"\">"+escapeXml(credential.getCredentialValue())+"</Credential>");
                        }
                        outFile.println("</ApplicationInstance>");
                    }
                    outFile.println("</Application>");
                }
                outFile.println("</User>");
            }
            outFile.println("</SSOCredentialList>");
            outFile.println();

            // Taken before close; closing the StringWriter does not discard its buffer.
            StringBuffer credentialsInfo = writer.getBuffer();
            outFile.close();
            String credentialsFileInfo = Util.base64(credentialsInfo.toString().getBytes());
            // FileOutputStream replaces any previous content of the file.
            PrintWriter outStream = new PrintWriter(new FileOutputStream(fileName));
            outStream.print(credentialsFileInfo);
            outStream.close();
            // PrintWriter does not throw on I/O errors, so checkError is the only signal; the
            // catch below turns the IOException into a DirectoryAccessException.
            if (outStream.checkError())
                throw new IOException("write error on " + fileName);

            if (_pMon.isTracing(1))
            {
                _pMon.traceText("Saving credentials changes : done");
            }
        }
        catch (Exception e)
        {
            if (_pMon.isTracing(1))
            {
                _pMon.traceException("An exception as occured while saving credentials", e);
            }
            // Every failure, including the write error above, reaches callers as
            // DirectoryAccessException.
            throw new DirectoryAccessException("The credentials could not be saved: " + e.getMessage());
        }
    }
    /**
     * Returns the user's instance names for the application in Hashtable key order. The result is
     * empty when the user or application is unknown or there is no file.
     */
    public String[] getUserApplicationInstances(String dn, String applicationName) throws DirectoryAccessException
    {
        if (_pMon.isTracing(1))
        {
            _pMon.traceText("Getting registered Instances for Application : " + applicationName);
        }

        // Keys are copied into a second table and then into the array; since they come from one
        // table, the names are already distinct.
        Hashtable hashtableInstances = new Hashtable();
        Hashtable userApplications   = loadCredentials("Server",dn);

        if(userApplications != null)
        {
            Hashtable instances = ( Hashtable)userApplications.get(applicationName);
            if(instances != null){
                Enumeration listInstances = instances.keys();
                while(listInstances.hasMoreElements()) {
                    hashtableInstances.put(listInstances.nextElement(),"");
                }
            }
            int i=0;
            String[] instanceNames = new String[hashtableInstances.size()] ;
            Enumeration listInstances = hashtableInstances.keys();
            while(listInstances.hasMoreElements()) {
                instanceNames[i] = (String) listInstances.nextElement();
                if (_pMon.isTracing(1))
                {
                    _pMon.traceText(""+instanceNames[i]);
                }
                i++;
            }
            return instanceNames;
        } else
        {
            return new String[0];
        }
    }



    /**
    *This method is used to return a list of users that are set for SSO
     * @return an array of String
    */
    public String[] getAllSSOUsers() throws DirectoryAccessException {
        // When the file does not exist, the result is a one-element array holding an empty string,
        // not an empty array. Otherwise it holds one entry per user, in key order.
        Hashtable AllUsers = loadCredentials("Server",SSOCredentialParser.SSO_ADMIN);
        String[] users;
        if(AllUsers!=null){
            Enumeration SSOUsers = AllUsers.keys();
            Vector usersVector = new Vector();
            while(SSOUsers.hasMoreElements()){
                usersVector.addElement(SSOUsers.nextElement());
            }
            users = new String[usersVector.size()];
            for(int i=0; i< usersVector.size();i++){
                users[i] = (String) usersVector.elementAt(i);
            }
        } else {
            users = new String[1];
            users[0]="";
        }
        return users;
    }
}
