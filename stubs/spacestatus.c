/*
 * Stand-in for the host program's native status library; it is not the host's code. The host
 * loads a provider, calls registerCallbackDll("spacestatus", handle), and receives progress events
 * through the native method SpaceNative.providerStatus, which this library binds. It prints one
 * line per call, "status <handle> <event> <data>", with "null" for missing data.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL
Java_lantenia_space_SpaceNative_providerStatus(JNIEnv *env, jclass cls, jint handle, jint event,
                                               jstring data)
{
    const char *text = data ? (*env)->GetStringUTFChars(env, data, NULL) : NULL;

    printf("status %d %d %s\n", (int)handle, (int)event, text ? text : "null");
    fflush(stdout);
    if (text)
        (*env)->ReleaseStringUTFChars(env, data, text);
}
