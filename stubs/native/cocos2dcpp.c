/* Stand-in for the game's native library libcocos2dcpp.so (the cocos2d-x engine and the game's C++), not in this source:
 * it implements Hdl's native methods, logs each call with android.util.Log, and JniExitGame ends the game. */
#include <stdio.h>
#include <jni.h>

static void logCall(JNIEnv *env, const char *msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, msg));
}

JNIEXPORT void JNICALL Java_app_lantatra_hdl_Hdl_JniExitGame(JNIEnv *env, jobject activity)
{
	logCall(env, "JniExitGame");
	jmethodID finish = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, activity), "finish", "()V");
	(*env)->CallVoidMethod(env, activity, finish);
}

JNIEXPORT void JNICALL Java_app_lantatra_hdl_Hdl_buyEnd(JNIEnv *env, jobject activity, jint payId, jint payResult)
{
	char msg[64];
	snprintf(msg, sizeof msg, "buyEnd %d %d", payId, payResult);
	logCall(env, msg);
}
