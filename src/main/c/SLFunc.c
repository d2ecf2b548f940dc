/* libSLFunc: native side of com.syvador.account.SLFunc.
 * getEnKey() returns the app key from the second stack's settings (SLSDK.getAppKey());
 * getSyvaDorSign(s) is the lower-case hex MD5 of s, through java.security.MessageDigest. */
#include <jni.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_syvador_account_SLFunc_getEnKey(JNIEnv *env, jclass clazz)
{
    jclass sdkClass = (*env)->FindClass(env, "com/lorrato/sdk/SLSDK");
    if (sdkClass == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, sdkClass, "getInstance", "()Lcom/lorrato/sdk/SLSDK;");
    jmethodID getAppKey = (*env)->GetMethodID(env, sdkClass, "getAppKey", "()Ljava/lang/String;");
    jobject sdk = (*env)->CallStaticObjectMethod(env, sdkClass, getInstance);
    if (sdk == NULL) return NULL;
    return (jstring) (*env)->CallObjectMethod(env, sdk, getAppKey);
}

JNIEXPORT jstring JNICALL Java_com_syvador_account_SLFunc_getSyvaDorSign(JNIEnv *env, jclass clazz, jstring data)
{
    static const char hex[] = "0123456789abcdef";
    char out[33];
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID getInst = (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jmethodID digest = (*env)->GetMethodID(env, mdClass, "digest", "([B)[B");
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jmethodID getBytes = (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass, getInst, (*env)->NewStringUTF(env, "MD5"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, data, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jbyteArray sum = (jbyteArray) (*env)->CallObjectMethod(env, md, digest, bytes);
    jbyte buf[16];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, buf);
    for (int i = 0; i < 16; i++) {
        out[i * 2] = hex[(buf[i] >> 4) & 0xf];
        out[i * 2 + 1] = hex[buf[i] & 0xf];
    }
    out[32] = 0;
    return (*env)->NewStringUTF(env, out);
}
