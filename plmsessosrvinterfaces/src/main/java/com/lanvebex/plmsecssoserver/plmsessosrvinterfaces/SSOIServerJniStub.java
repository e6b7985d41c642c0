/*
 * Binds the user-facing SSOIServer interface to the same native library as the admin stub, with a
 * smaller set of calls on per-application instances and credentials. The stub string goes to
 * JniStubBase, and the static block loads the library at class initialization, before any native
 * call can run.
 */
package com.lanvebex.plmsecssoserver.plmsessosrvinterfaces;

import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.catjwsinfra.jnibridge.JniStubBase;
import com.lanvebex.plmsecssobase.SSOCredential;
import com.lanvebex.plmsecssobase.SSOCredentialDescriptor;

public class SSOIServerJniStub extends JniStubBase implements SSOIServer {

  public SSOIServerJniStub(String stubString){
    super(stubString);
  }

  static {
	System.loadLibrary("PLMSecSSOSrvInterfacesCppJni");
  }

  public native String getAuthenticatedUsername() throws CATServiceException;

  public native SSOCredential getSSOToken() throws CATServiceException;

  public native boolean isSSOUserAuthorized(String ssoUserName) throws CATServiceException;

  public native String[] getAuthorizedApplications() throws CATServiceException;

  public native String[] getUserApplicationInstances(String applicationName) throws CATServiceException;

  public native String getDefaultInstanceName(String applicationName) throws CATServiceException;

  public native int setDefaultInstanceName(String applicationName, String instanceName) throws CATServiceException;

  public native SSOCredentialDescriptor[] getApplicationDescriptors(String applicationName) throws CATServiceException;

  public native SSOCredential[] getUserCredentials(String applicationName, String instanceName) throws CATServiceException;

  /**
   * savePassword is passed straight to native code together with the credential array, with no
   * checks on the Java side.
   */
  public native int setUserCredentials(String applicationName, String instanceName, SSOCredential[] data, boolean savePassword)
      throws CATServiceException;

  /**
   * Returns this stub's fixed identifier, which differs from the admin stub's.
   */
  protected String getIID() {
    return "b6f47e2a-efde-4481-9286-fc3b8af7b65d";//$NonNLS-1$
  }
}
