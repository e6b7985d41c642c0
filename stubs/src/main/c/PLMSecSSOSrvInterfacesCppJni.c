/*
 * Stand-in for the maker's native library PLMSecSSOSrvInterfacesCppJni, the C++ side of the JNI
 * stubs SSOIServerJniStub and SSOIServerAdminJniStub. Each native method creates an SSOServerImpl
 * for the current session, as the host would, calls its method of the same name with the
 * arguments in the order they come, and hands back its result, or its exception, unchanged.
 */
#include <jni.h>
#include <string.h>

#define STRING      "Ljava/lang/String;"
#define STRINGS     "[Ljava/lang/String;"
#define CREDENTIAL  "Lcom/lanvebex/plmsecssobase/SSOCredential;"
#define CREDENTIALS "[Lcom/lanvebex/plmsecssobase/SSOCredential;"
#define DESCRIPTORS "[Lcom/lanvebex/plmsecssobase/SSOCredentialDescriptor;"

/* Calls the method of a new SSOServerImpl; a Java exception stays pending for the stub's caller. */
static jvalue call(JNIEnv *env, const char *name, const char *signature, const jvalue *args)
{
    jvalue result;
    jclass serverClass;
    jobject server;
    jmethodID method;

    result.j = 0;
    serverClass = (*env)->FindClass(env, "com/lanvebex/plmsecssoserver/plmsecssosrvimpl/SSOServerImpl");
    if (serverClass == NULL)
        return result;
    server = (*env)->NewObject(env, serverClass, (*env)->GetMethodID(env, serverClass, "<init>", "()V"));
    if (server == NULL)
        return result;
    method = (*env)->GetMethodID(env, serverClass, name, signature);
    if (method == NULL)
        return result;
    switch (strchr(signature, ')')[1])
    {
        case 'I': result.i = (*env)->CallIntMethodA(env, server, method, args); break;
        case 'Z': result.z = (*env)->CallBooleanMethodA(env, server, method, args); break;
        default:  result.l = (*env)->CallObjectMethodA(env, server, method, args); break;
    }
    return result;
}

/* A native method of a stub class; the first element of args only keeps the array from being empty. */
#define NATIVE(stubClass, type, field, name, signature, params, ...) \
    JNIEXPORT type JNICALL Java_com_lanvebex_plmsecssoserver_plmsessosrvinterfaces_##stubClass##_##name params \
    { \
        jvalue args[] = { { 0 }, __VA_ARGS__ }; \
        return call(env, #name, signature, args + 1).field; \
    }
#define ADMIN(...) NATIVE(SSOIServerAdminJniStub, __VA_ARGS__)
#define BOTH(...)  NATIVE(SSOIServerJniStub, __VA_ARGS__) NATIVE(SSOIServerAdminJniStub, __VA_ARGS__)

BOTH(jstring, l, getAuthenticatedUsername, "()" STRING, (JNIEnv *env, jobject stub))
BOTH(jobject, l, getSSOToken, "()" CREDENTIAL, (JNIEnv *env, jobject stub))
BOTH(jboolean, z, isSSOUserAuthorized, "(" STRING ")Z", (JNIEnv *env, jobject stub, jstring application),
     { .l = application })
BOTH(jobjectArray, l, getAuthorizedApplications, "()" STRINGS, (JNIEnv *env, jobject stub))
BOTH(jobjectArray, l, getUserApplicationInstances, "(" STRING ")" STRINGS,
     (JNIEnv *env, jobject stub, jstring application), { .l = application })
BOTH(jstring, l, getDefaultInstanceName, "(" STRING ")" STRING, (JNIEnv *env, jobject stub, jstring application),
     { .l = application })
BOTH(jint, i, setDefaultInstanceName, "(" STRING STRING ")I",
     (JNIEnv *env, jobject stub, jstring application, jstring instance), { .l = application }, { .l = instance })
BOTH(jobjectArray, l, getApplicationDescriptors, "(" STRING ")" DESCRIPTORS,
     (JNIEnv *env, jobject stub, jstring application), { .l = application })
BOTH(jobjectArray, l, getUserCredentials, "(" STRING STRING ")" CREDENTIALS,
     (JNIEnv *env, jobject stub, jstring application, jstring instance), { .l = application }, { .l = instance })
BOTH(jint, i, setUserCredentials, "(" STRING STRING CREDENTIALS "Z)I",
     (JNIEnv *env, jobject stub, jstring application, jstring instance, jobjectArray credentials, jboolean update),
     { .l = application }, { .l = instance }, { .l = credentials }, { .z = update })

ADMIN(jobjectArray, l, getAllSSOUsers, "()" STRINGS, (JNIEnv *env, jobject stub))
ADMIN(jobjectArray, l, getAllRegisteredApplication, "()" STRINGS, (JNIEnv *env, jobject stub))
ADMIN(jstring, l, exportUserCredentials, "(" STRINGS ")" STRING, (JNIEnv *env, jobject stub, jobjectArray users),
      { .l = users })
ADMIN(jint, i, importCredentials, "(" STRING ")I", (JNIEnv *env, jobject stub, jstring content), { .l = content })
ADMIN(jboolean, z, isSSOUserAuthorizedBySSOUsername, "(" STRING STRING ")Z",
      (JNIEnv *env, jobject stub, jstring user, jstring application), { .l = user }, { .l = application })
ADMIN(jobjectArray, l, getUserApplicationInstancesBySSOUsername, "(" STRING STRING ")" STRINGS,
      (JNIEnv *env, jobject stub, jstring user, jstring application), { .l = user }, { .l = application })
ADMIN(jstring, l, getDefaultInstanceNameBySSOUsername, "(" STRING STRING ")" STRING,
      (JNIEnv *env, jobject stub, jstring user, jstring application), { .l = user }, { .l = application })
ADMIN(jint, i, setDefaultInstanceNameBySSOUsername, "(" STRING STRING STRING ")I",
      (JNIEnv *env, jobject stub, jstring user, jstring application, jstring instance),
      { .l = user }, { .l = application }, { .l = instance })
ADMIN(jobjectArray, l, getUserCredentialsBySSOUsername, "(" STRING STRING STRING ")" CREDENTIALS,
      (JNIEnv *env, jobject stub, jstring user, jstring application, jstring instance),
      { .l = user }, { .l = application }, { .l = instance })
ADMIN(jint, i, setUserCredentialsBySSOUsername, "(" STRING STRING STRING CREDENTIALS "Z)I",
      (JNIEnv *env, jobject stub, jstring user, jstring application, jstring instance, jobjectArray credentials,
       jboolean update), { .l = user }, { .l = application }, { .l = instance }, { .l = credentials }, { .z = update })
ADMIN(jint, i, unsetUserCredentials, "(" STRING STRING STRING ")I",
      (JNIEnv *env, jobject stub, jstring user, jstring application, jstring instance),
      { .l = user }, { .l = application }, { .l = instance })
