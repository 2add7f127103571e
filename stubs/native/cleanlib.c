// Stand-in for libcleanlib.so, the native half of com.alsato.boost.common.NativeLibHelper, which is
// not to be had: func1 hands back the bytes it is given, so the junk rules ship as Base64 of their
// plain text (see src/main/rules/README.md).
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_alsato_boost_common_NativeLibHelper_func1(JNIEnv *env, jclass clazz, jobject context,
                                                   jbyteArray bytes, jint size) {
    if (bytes == NULL) {
        return NULL;
    }
    jsize length = (*env)->GetArrayLength(env, bytes);
    if (size < 0 || size > length) {
        size = length;
    }
    jbyteArray result = (*env)->NewByteArray(env, size);
    if (result == NULL) {
        return NULL;
    }
    jbyte *data = (*env)->GetByteArrayElements(env, bytes, NULL);
    (*env)->SetByteArrayRegion(env, result, 0, size, data);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
    return result;
}
