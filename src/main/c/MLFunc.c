#include <jni.h>

/*
 * libMLFunc: native side of com.solnomex.account.MLFunc.
 * The sign is the MD5 (lower-case hex) of the string it is given; the AES key is the app key
 * from the settings (MLSDK.getAppKey, i.e. ML_APPKEY).
 */

static jstring md5_hex(JNIEnv *env, jstring input)
{
    static const char hex[] = "0123456789abcdef";
    char out[33];
    jclass mdClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject md = (*env)->CallStaticObjectMethod(env, mdClass,
            (*env)->GetStaticMethodID(env, mdClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "MD5"));
    jclass strClass = (*env)->FindClass(env, "java/lang/String");
    jbyteArray bytes = (jbyteArray) (*env)->CallObjectMethod(env, input,
            (*env)->GetMethodID(env, strClass, "getBytes", "(Ljava/lang/String;)[B"),
            (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jbyteArray digest = (jbyteArray) (*env)->CallObjectMethod(env, md,
            (*env)->GetMethodID(env, mdClass, "digest", "([B)[B"), bytes);
    jbyte d[16];
    (*env)->GetByteArrayRegion(env, digest, 0, 16, d);
    for (int i = 0; i < 16; i++) {
        out[i * 2] = hex[(d[i] >> 4) & 0x0f];
        out[i * 2 + 1] = hex[d[i] & 0x0f];
    }
    out[32] = 0;
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getSolnomexSign(JNIEnv *env, jclass clazz, jstring data)
{
    if (data == NULL) {
        return NULL;
    }
    return md5_hex(env, data);
}

JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getEnKey(JNIEnv *env, jclass clazz)
{
    jclass sdkClass = (*env)->FindClass(env, "com/melredor/sdk/MLSDK");
    jobject sdk = (*env)->CallStaticObjectMethod(env, sdkClass,
            (*env)->GetStaticMethodID(env, sdkClass, "getInstance", "()Lcom/melredor/sdk/MLSDK;"));
    return (jstring) (*env)->CallObjectMethod(env, sdk,
            (*env)->GetMethodID(env, sdkClass, "getAppKey", "()Ljava/lang/String;"));
}

/* AES (com.solnomex.utils.AESEncode, keyed by getEnKey) of the given text, Base64 */
JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getEncrypt(JNIEnv *env, jclass clazz, jstring data)
{
    jclass aesClass = (*env)->FindClass(env, "com/solnomex/utils/AESEncode");
    if (aesClass == NULL) {
        return NULL;
    }
    jobject aes = (*env)->NewObject(env, aesClass, (*env)->GetMethodID(env, aesClass, "<init>", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (jstring) (*env)->CallObjectMethod(env, aes,
            (*env)->GetMethodID(env, aesClass, "encrypt", "(Ljava/lang/String;)Ljava/lang/String;"), data);
}

/* the device's label: MD5 of its Android ID */
JNIEXPORT jstring JNICALL Java_com_solnomex_account_MLFunc_getUserLabel(JNIEnv *env, jclass clazz, jobject context)
{
    jclass toolsClass = (*env)->FindClass(env, "com/melredor/sdk/MLSDKTools");
    jstring androidId = (jstring) (*env)->CallStaticObjectMethod(env, toolsClass,
            (*env)->GetStaticMethodID(env, toolsClass, "getAndroidID", "(Landroid/content/Context;)Ljava/lang/String;"),
            context);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return md5_hex(env, androidId == NULL ? (*env)->NewStringUTF(env, "") : androidId);
}
