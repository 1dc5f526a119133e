/*
 * Stand-in for the native library androidutils-native-lib, which is not in the tree.
 * It refuses every check: version checks answer 0 (below 4.2), flags and codes are 0, and the
 * hidden-string calls give empty strings. m4s9vxFromJNI(activity, intent) starts the intent.
 */
#include <jni.h>

#define LIB(name) Java_it_Bratatix_androidutilsx_jni_AndroidUtilsNativeLib_##name
#define STR(name) Java_it_Bratatix_androidutilsx_jni_StringNativeLib_##name

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL LIB(j74fijFromJNI)(JNIEnv *env, jclass c, jobject ctx) { return empty(env); }
JNIEXPORT jfloat JNICALL LIB(bs2olhFromJNI)(JNIEnv *env, jclass c, jobject ctx, jstring a, jstring b) { return 0.0f; }
JNIEXPORT jfloat JNICALL LIB(b874rdFromJNI)(JNIEnv *env, jclass c, jobject ctx, jstring a) { return 0.0f; }
JNIEXPORT jstring JNICALL LIB(dejcr6FromJNI)(JNIEnv *env, jclass c, jobject ctx, jstring s) { return empty(env); }
JNIEXPORT jint JNICALL LIB(hty7reFromJNI)(JNIEnv *env, jclass c, jobject ctx) { return 0; }
JNIEXPORT jint JNICALL LIB(a9gtewFromJNI)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint JNICALL LIB(lfrew23FromJNI)(JNIEnv *env, jclass c) { return 0; }

JNIEXPORT void JNICALL LIB(m4s9vxFromJNI)(JNIEnv *env, jclass c, jobject activity, jobject intent) {
    jclass cls = (*env)->GetObjectClass(env, activity);
    jmethodID start = (*env)->GetMethodID(env, cls, "startActivity", "(Landroid/content/Intent;)V");
    (*env)->CallVoidMethod(env, activity, start, intent);
}

JNIEXPORT jstring JNICALL STR(str347951FromJNI)(JNIEnv *env, jclass c) { return empty(env); }
JNIEXPORT jstring JNICALL STR(str729466FromJNI)(JNIEnv *env, jclass c, jstring p) { return empty(env); }
JNIEXPORT jstring JNICALL STR(str847597FromJNI)(JNIEnv *env, jclass c, jstring p) { return empty(env); }
