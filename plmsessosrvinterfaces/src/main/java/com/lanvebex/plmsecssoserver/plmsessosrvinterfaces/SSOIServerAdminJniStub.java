/*
 * Exposes the SSO server administration interface to Java by binding each method of
 * SSOIServerAdmin to native code in the PLMSecSSOSrvInterfacesCppJni library. A caller builds the
 * stub from a string that is handed to JniStubBase, then calls the native methods, each of which
 * can throw CATServiceException. Class initialization loads the library, so the library must be on
 * the library path before first use. getIID gives the fixed identifier that tells this stub apart
 * from SSOIServerJniStub.
 */
package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.catjwsinfra.jnibridge.JniStubBase;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

public class SSOIServerAdminJniStub
extends JniStubBase
implements SSOIServerAdmin
{
  /**
   * The stub string is passed unchanged to JniStubBase; this class keeps no other state.
   */
  public SSOIServerAdminJniStub(String stubString)
  {
    super(stubString);
  }
  
  /**
   * Runs once when the class is initialized, before any native method can be called; if the
   * library cannot be found, loading fails with an UnsatisfiedLinkError and the class cannot be
   * used.
   */
  static
  {
    System.loadLibrary("PLMSecSSOSrvInterfacesCppJni");
  }
  
  /**
   * Every method from here on has no Java body: the call goes straight into the native library,
   * and failures surface as CATServiceException.
   */
  public native String[] getAllSSOUsers()
  throws CATServiceException;
  
  public native String exportUserCredentials(String[] ssoUserNames)
  throws CATServiceException;
  
  public native int importCredentials(String importCredData)
  throws CATServiceException;
  
  public native String getAuthenticatedUsername()
  throws CATServiceException;
  
  public native SSOCredential getSSOToken()
  throws CATServiceException;
  
  public native boolean isSSOUserAuthorized(String ssoUserName)
  throws CATServiceException;
  
  public native String[] getAuthorizedApplications()
  throws CATServiceException;
  
  public native boolean isSSOUserAuthorizedBySSOUsername(String ssoUserName, String applicationName)
  throws CATServiceException;
  
  public native String[] getUserApplicationInstances(String applicationName)
  throws CATServiceException;
  
  public native String[] getUserApplicationInstancesBySSOUsername(String ssoUserName, String applicationName)
  throws CATServiceException;
  
  public native String getDefaultInstanceName(String applicationName)
  throws CATServiceException;
  
  public native String getDefaultInstanceNameBySSOUsername(String ssoUserName, String applicationName)
  throws CATServiceException;
  
  public native int setDefaultInstanceName(String applicationName, String instanceName)
  throws CATServiceException;
  
  public native int setDefaultInstanceNameBySSOUsername(String ssoUserName, String applicationName, String instanceName)
  throws CATServiceException;
  
  public native String[] getAllRegisteredApplication()
  throws CATServiceException;
  
  public native SSOCredentialDescriptor[] getApplicationDescriptors(String applicationName)
  throws CATServiceException;
  
  public native SSOCredential[] getUserCredentials(String applicationName, String instanceName)
  throws CATServiceException;
  
  public native SSOCredential[] getUserCredentialsBySSOUsername(String ssoUserName, String applicationName, String instanceName)
  throws CATServiceException;
  
  public native int setUserCredentials(String applicationName, String instanceName, SSOCredential[] data, boolean savePassword)
  throws CATServiceException;
  
  public native int setUserCredentialsBySSOUsername(String ssoUserName, String applicationName, String instanceName, SSOCredential[] data, boolean savePassword)
  throws CATServiceException;
  
  public native int unsetUserCredentials(String ssoUserName, String applicationName, String instanceName)
  throws CATServiceException;
  
  /**
   * Fixed identifier for this interface, distinct from the one returned by SSOIServerJniStub.
   */
  protected String getIID()
  {
    return "5fc30732-efd2-44e9-817b-adf0fc5b265d";
  }
}
